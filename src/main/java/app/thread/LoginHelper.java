/*
 * Starts a login on the app's login queue and reports the outcome through a LoginCallback, either
 * as the new session string or as a localized failure message. login gives LoginLoader the app key
 * and the application's secret key, while loginPlain gives SimpleLoginLoader only the server and
 * the current session.
 */
package app.thread;

import app.bbs.request.LoginLoader;
import app.bbs.request.SimpleLoginLoader;

import app.thread.cache.AppServices;

import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;

import jp.emprise.android.x2chGear.R;

public class LoginHelper
{
    /**
     * Receives the result of either login method. onSuccess gets the session string as the loader
     * delivered it, and onError gets the text of R.string.text_failed_to_login_maru, because the
     * loaders' onFailure carries no detail of its own.
     */
    public static interface LoginCallback
    {
        public void onSuccess(String newSid);

        public void onError(String errorMessage);
    }

    protected final AppServices app;

    public void login(ServerConfig server,
            String talkSid, final LoginCallback callback)
    {
        LoginLoader task = new LoginLoader(server,
                talkSid,
                "YOUR_APP_KEY",
                this.app.getApplication().getSecretKey(),
                new LoginLoader.LoginListener()
                {
                    @Override
                    public void onFailure()
                    {
                        callback.onError(LoginHelper.this.app.getContext().getString(R.string.text_failed_to_login_maru));
                    }

                    @Override
                    public void onSessionReceived(String talkSession)
                    {
                        callback.onSuccess(talkSession);
                    }
                });

        this.app.getLoginQueue().enqueue(task);
    }

    public void loginPlain(ServerConfig server, String talkSid, final LoginCallback callback)
    {
        // Follows the same flow as login, but the loader receives no app key or secret key.
        SimpleLoginLoader task = new SimpleLoginLoader(
                server,
                talkSid,
                new SimpleLoginLoader.LoginListener()
                {
                    @Override
                    public void onFailure()
                    {
                        callback.onError(LoginHelper.this.app.getContext().getString(R.string.text_failed_to_login_maru));
                    }

                    @Override
                    public void onSessionReceived(String talkSession)
                    {
                        callback.onSuccess(talkSession);
                    }

                });

        this.app.getLoginQueue().enqueue(task);
    }

    public LoginHelper(AppServices app)
    {
        this.app = app;
    }
}
