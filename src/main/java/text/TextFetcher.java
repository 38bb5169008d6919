/*
 * Sends a GET through HttpTask.send, checks the status and decodes the whole body with the
 * configured charset into one string.
 */
package text;

import http.HttpTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches a text document whole, on the calling thread.
 */
public class TextFetcher {
    private final TextFetchConfig config;

    public TextFetcher(TextFetchConfig config) {
        this.config = config;
    }

    /**
     * Returns the body's lines joined with "\n". A status other than 200 throws IOException.
     */
    public String fetch(String url) throws IOException {
        HttpResponse response = HttpTask.send(new HttpGet(url));
        int status = response.getStatusLine().getStatusCode();
        // Only 200 counts; any other code, other 2xx codes included, throws.
        if (status != HttpStatus.SC_OK) {
            throw new IOException("HTTP " + status + " for " + url);
        }
        StringBuilder text = new StringBuilder();
        // The charset comes from the config and never from the response headers.
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent(), config.getEncoding()));
        try {
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                // Joining with "\n" turns "\r\n" and "\r" line ends into "\n" and drops a trailing
                // newline; e.g. "a\r\nb\n" becomes "a\nb".
                if (!first) {
                    text.append('\n');
                }
                text.append(line);
                first = false;
            }
        } finally {
            // Closing the reader also closes the entity stream, even when reading fails.
            reader.close();
        }
        return text.toString();
    }
}
