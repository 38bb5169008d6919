/*
 * Builds a LoginLoader that passes the app key and the signing key as empty strings and keeps the
 * server, talkSid and listener.
 */
package app.bbs.request;

import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;

/**
 * A login without the app key or the signing key: KY and HB go out empty.
 */
public class SimpleLoginLoader extends LoginLoader {

    public SimpleLoginLoader(ServerConfig server, String talkSid, LoginListener listener) {
        super(server, talkSid, "", "", listener);
    }
}
