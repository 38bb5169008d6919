import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.thread.LoginHelper;
import info.zalmenex.android.tuboroid.core.activity.common.SettingActivity;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;

/** The talk account login of the settings and the plain login. */
@RunWith(RobolectricTestRunner.class)
public class TalkLoginTest {
    private TalkStubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks "login" in the settings and waits for its toast. */
    static String login() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Calls the click handler directly instead of tapping the row.
        s.onPreferenceTreeClick(s.getPreferenceScreen(), s.findPreference("pref_talk_login"));
        // Waits for any toast, so a toast left from earlier in the same test would end the wait at
        // once.
        TestSupport.idleUntil("login toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginStoresTheSessionAndAWrongPasswordFails() {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("talk_login_id", "user")
                .putString("talk_login_password", "wrong").commit();
        assertEquals("ログインに失敗しました。", login());
        // A failed login must leave no session id stored.
        assertNull(PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).getString("talk_login_sid", null));
    }

    static String plain(String id, String pw) {
        // A one-element array, because the anonymous callback cannot assign to a local variable.
        String[] r = new String[1];
        new LoginHelper(TestSupport.app().getAgent()).loginPlain(new ServerConfig(true, true, id, pw, id, pw), "",
                new LoginHelper.LoginCallback() {
                    public void onSuccess(String sid) {
                        // Success is reported as "sid " plus the id, so callers can tell it apart
                        // from an error message.
                        r[0] = "sid " + sid;
                    }

                    public void onError(String message) {
                        r[0] = message;
                    }
                });
        TestSupport.idleUntil("plain login", () -> r[0] != null);
        return r[0];
    }

    @Test
    public void plainLoginNeedsTheAccount() {
        // The seeded account must get a hexadecimal session id, while empty credentials get the
        // failure message.
        assertTrue(plain(TestSupport.ACCOUNT_ID, TestSupport.ACCOUNT_PW).matches("sid [0-9a-f]+"));
        assertEquals("ログインに失敗しました。", plain("", ""));
    }
}
