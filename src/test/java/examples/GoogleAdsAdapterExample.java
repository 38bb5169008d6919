/*
 * Checks the adapters in the gad package that turn Google Mobile Ads callbacks into the SDK's own
 * AdListener, AdFullScreenContentCallback and AdCallback. Each target is a dynamic proxy that logs
 * every call it gets. One ordered list therefore shows which method each event reaches, and that
 * errors arrive as their code and message only, without the domain.
 */
package examples;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.socdm.d.adgeneration.extra.gad.Ad;
import com.socdm.d.adgeneration.extra.gad.AdCallback;
import com.socdm.d.adgeneration.extra.gad.AdFullScreenContentCallback;
import com.socdm.d.adgeneration.extra.gad.AdListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Google-ads callbacks adapted to the SDK's own listeners, errors as code and message. */
public class GoogleAdsAdapterExample {
    private final List<String> calls = new ArrayList<>();

    /** A listener that records each call as "method [args]". */
    private <T> T recorder(Class<T> type) {
        // Arrays.toString renders arguments such as "[3, no fill]"; calls with no arguments get
        // the bare method name because the args array is then null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> calls.add(m.getName() + (a == null ? "" : " " + Arrays.toString(a)))));
    }

    @Test
    public void adaptersPassEventsOn() {
        // Code 3 with message "no fill"; the domain string must not appear in the recorded
        // arguments.
        LoadAdError noFill = new LoadAdError(3, "no fill", "com.google.android.gms.ads");
        com.google.android.gms.ads.AdListener banner = Ad.createAdListener(recorder(AdListener.class));
        banner.onAdLoaded();
        banner.onAdFailedToLoad(noFill);
        banner.onAdClicked();
        Ad.createFullScreenContentCallback(recorder(AdFullScreenContentCallback.class))
                .onAdFailedToShowFullScreenContent(new AdError(1, "not ready", "d"));
        Ad.createAdCallback(recorder(AdCallback.class)).onAdFailedToLoad(noFill);
        // Banner and full-screen load failures reach the same two-argument form, so both show as
        // "onAdFailedToLoad [3, no fill]".
        assertEquals(List.of("onAdLoaded", "onAdFailedToLoad [3, no fill]", "onAdClicked",
                "onAdFailedToShowFullScreenContent [1, not ready]", "onAdFailedToLoad [3, no fill]"), calls);
    }
}
