/*
 * Immutable login and posting settings plus one mutable host. The constructor decides validity
 * from the secure flag and the credentials, and it blanks the stored credentials when they are not
 * valid. It forces enabled to false unless both bbs input strings are non-empty. The host starts
 * as a fixed default, and because it is volatile, a change made by one thread is visible to
 * others.
 */
package info.zalmenex.android.tuboroid.core.data.common;

/**
 * valid requires secure plus non-empty loginId and password. Otherwise both are stored as "". A
 * null string throws NullPointerException here.
 */
public class ServerConfig {
    public final boolean valid;
    public final boolean enabled;
    public final String loginId;
    public final String password;

    public volatile String host;

    public ServerConfig(boolean secure, boolean enabled, String loginId, String password, String bbsInputName,
                        String bbsInputSummary) {
        // For example, with secure true, loginId "a" and password "", valid is false and both
        // fields are stored as "".
        if (!secure || loginId.length() <= 0 || password.length() <= 0) {
            this.valid = false;
        } else {
            this.valid = true;
        }
        if (this.valid) {
            this.loginId = loginId;
            this.password = password;
        } else {
            this.loginId = "";
            this.password = "";
        }
        // For example, enabled true with an empty bbsInputSummary gives enabled false. The two bbs
        // input strings are only checked and are never stored.
        if (bbsInputName.length() <= 0 || bbsInputSummary.length() <= 0) {
            this.enabled = false;
        } else {
            this.enabled = enabled;
        }

        // host is the only field that can change after construction.
        this.host = "p2.5ch.net";
    }
}
