/*
 * Changes only the request type of HttpTask to POST; sending, status checks and reading the
 * response work as in HttpTask.
 */
package http;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * An HttpTask whose request is a POST; subclasses set the entity in prepareRequest.
 */
public abstract class HttpPostTask extends HttpTask {

    public HttpPostTask(String url) {
        super(url);
    }

    @Override
    protected HttpRequestBase createRequest(String url) {
        return new HttpPost(url);
    }
}
