/*
 * Exercises the ADG ad library and the app's ad views. One test points ADG at a loopback server
 * that answers 500 and records both the request and the error the listener gets. The other builds
 * the layout ad views and checks each holds one ADG of the expected size. The server handler
 * thread and the ad listener write to one shared event list, and tearDown clears the ad server URL
 * set in ADGSettings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.ADGSettings;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import info.zalmenex.android.tuboroid.core.view.AdAdgView;
import info.zalmenex.android.tuboroid.core.view.AdAps2AdgView;
import jp.emprise.android.x2chGear.R;

/** The ad path: ADG against a loopback ad server that answers with an error, and the layout ad views. */
@RunWith(RobolectricTestRunner.class)
public class LibAdPathTest {
    private HttpServer server;
    /**
     * Written from the HTTP server's handler thread as well as from the listener, hence the
     * copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        ADGSettings.setAdServerUrl(null);
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Starts an ADG for the given location id with a listener that records "received" or the name
     * of the failure code.
     */
    private ADG startAdg(String locationId) {
        ADG adg = new ADG(TestSupport.app());
        adg.setLocationId(locationId);
        adg.setAdListener(new ADGListener() {
            @Override public void onReceiveAd() { events.add("received"); }
            @Override public void onFailedToReceiveAd(ADGErrorCode code) { events.add(code.name()); }
        });
        adg.start();
        return adg;
    }

    @Test
    public void serverErrorEndsInCommunicationError() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            events.add("GET " + ex.getRequestURI());
            // Status 500 with length -1 sends no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        ADGSettings.setAdServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/broken");
        startAdg("48547");
        TestSupport.idleUntil("error", () -> events.size() == 2);
        // The request carries the location id and an empty url parameter, and the failure reaches
        // the listener as COMMUNICATION_ERROR.
        assertEquals(List.of("GET /broken?id=48547&url=", "COMMUNICATION_ERROR"), events);
    }

    @Test
    public void layoutAdViewLoadsOneAdg() {
        AdAps2AdgView view = new AdAps2AdgView(TestSupport.app(), null);
        view.load();
        // Runs the main-looper work the load posted before the children are checked.
        shadowOf(Looper.getMainLooper()).idle();
        view.load(); // a second load replaces the ADG
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) view.getChildAt(0);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof ADG);
        float density = TestSupport.app().getResources().getDisplayMetrics().density;
        // The default container is 320 dp wide in pixels, for example 640 at density 2.0.
        assertEquals((int) (320 * density), container.getLayoutParams().width);
        // the plain ADG view: a second load also leaves one ADG
        AdAdgView plain = new AdAdgView(TestSupport.app(), null);
        plain.load();
        plain.load();
        // Each load of the plain view also replaces its ADG, leaving one child.
        assertEquals(1, ((ViewGroup) plain.getChildAt(0)).getChildCount());

        // declared with attributes: a rect box, and the location id reaches the ADG, which asks for an ad
        AdAps2AdgView rect = new AdAps2AdgView(TestSupport.app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adSize, "rect").addAttribute(R.attr.locationId, "48547")
                .addAttribute(R.attr.unitId, "u1").addAttribute(R.attr.enableAutoRefresh, "false").build());
        // The rect size gives a container 250 dp tall, for example 500 pixels at density 2.0.
        assertEquals((int) (250 * density), rect.getChildAt(0).getLayoutParams().height);
        rect.load();
        // The NO_AD failure log shows the location id reached an ADG that asked for an ad.
        TestSupport.idleUntil("no ad", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("onFailedToReceiveAd NO_AD")));
    }
}
