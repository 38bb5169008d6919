/*
 * Mutable holder for a TextFetcher's charset, built only through create.
 */
package text;

/**
 * Settings of a TextFetcher: the charset the body is decoded in (UTF-8 unless set).
 */
public class TextFetchConfig {
    private String encoding = "UTF-8";

    private TextFetchConfig() {
    }

    public static TextFetchConfig create() {
        return new TextFetchConfig();
    }

    public void setEncoding(String encoding) {
        // The name is stored as given; an unknown charset fails only when a fetch builds its
        // reader.
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }
}
