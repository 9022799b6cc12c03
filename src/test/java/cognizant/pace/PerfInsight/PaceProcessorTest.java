/*
 * Tests PaceProcessor.processRawData on a hand-built raw document, and PaceProcessor.truncate on
 * fixed numbers. Each test builds its input anew through rawData and config, so when errorPaths
 * removes a config key or a resource field, the other tests are not affected. The expected values
 * are worked out from the fixture's fixed timestamps.
 */
package cognizant.pace.PerfInsight;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PaceProcessorTest {

    /**
     * The extension lists are comma-separated strings. .png appears in both lists, so a PNG counts
     * as static and as an image. Each call returns a new HashMap that the caller may change.
     */
    private static Map<String, Object> config() {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("staticExtension", ".js,.css,.png");
        config.put("imageExtension", ".png,.jpg");
        return config;
    }

    private static JSONObject resource(String name) {
        JSONObject res = new JSONObject();
        // Every timing field is 10.0, so no resource's timings differ from another's; the tests
        // check only how resources are classified, not their durations.
        for (String key : new String[] {"startTime", "redirectStart", "redirectEnd", "fetchStart", "domainLookupStart",
                "domainLookupEnd", "connectStart", "connectEnd", "requestStart", "responseStart", "responseEnd", "duration"}) {
            res.put(key, 10.0);
        }
        return res.put("name", name).put("entryType", "resource").put("initiatorType", "link");
    }

    /** A raw document of the shape MetricsCollector.persistData writes. */
    private static StringBuilder rawData() {
        JSONObject navtime = new JSONObject();
        for (String key : new String[] {"domainLookupStart", "domainLookupEnd", "domComplete", "domLoading", "domInteractive",
                "fetchStart", "loadEventStart", "requestStart", "responseEnd", "responseStart", "unloadEventEnd",
                "unloadEventStart", "domContentLoadedEventEnd", "domContentLoadedEventStart"}) {
            navtime.put(key, 1100L);
        }
        // navigationStart 1000 and loadEventEnd 4000 are 3000 ms apart, and connectEnd 1200 less
        // secureConnectionStart 1150 is 50; these match the totalPageLoadTime and tcpConnectTime
        // expected below. redirectEnd 1050 lies before redirectStart 1100, yet redirectTime is
        // expected as 0.
        navtime.put("navigationStart", 1000L).put("loadEventEnd", 4000L).put("redirectStart", 1100L).put("redirectEnd", 1050L)
                .put("connectStart", 0L).put("connectEnd", 1200L).put("secureConnectionStart", 1150L);
        JSONObject memory = new JSONObject().put("jsHeapSizeLimit", 5000000L).put("totalJSHeapSize", 5000000L)
                .put("usedJSHeapSize", 5000000L).put("currentPageUsage", 5000000L);
        JSONObject raw = new JSONObject()
                .put("details", new JSONObject().put("transactionName", "Home").put("url", "https://shop.example.com/"))
                .put("host", new JSONObject().put("name", "runner"))
                .put("platform", new JSONObject().put("UserAgent", "Chrome").put("Platform", "Linux x86_64"))
                .put("navtime", navtime).put("memory", memory)
                .put("others", new JSONObject().put("domElementCount", 42L).put("dom", "<html></html>"))
                .put("resources", new JSONArray().put(resource("https://cdn.example.com/img/logo.PNG?v=1"))
                        .put(resource("https://cdn.example.com/site.css")));
        return new StringBuilder(raw.toString());
    }

    @Test
    void pageTimingsAndMemory() throws Exception {
        JSONObject doc = PaceProcessor.processRawData(rawData(), config());
        assertEquals("Home", doc.getString("TransactionName"));
        assertEquals(3000.0, doc.getDouble("totalPageLoadTime"));
        assertEquals(0.0, doc.getDouble("redirectTime"));
        assertEquals(50.0, doc.getDouble("tcpConnectTime"));
        // A navigationStart of 1000 ms after the epoch is expected as one second past midnight on
        // the epoch day, in UTC with millisecond precision.
        assertEquals("19700101T000001.000+0000", doc.getString("StartTime"));
        // The raw usedJSHeapSize of 5000000 is expected back as 4, not as the raw value.
        assertEquals(4, doc.getLong("usedJSHeapSize"));
        assertEquals(42, doc.getLong("domElementCount"));
    }

    @Test
    void resourcesAreClassified() throws Exception {
        JSONArray resources = PaceProcessor.processRawData(rawData(), config()).getJSONArray("Resources");
        JSONObject image = resources.getJSONObject(0);
        assertTrue(image.getBoolean("IsImage"));
        assertTrue(image.getBoolean("IsStaticResrc"));
        assertEquals(".png", image.getString("ResourceType"));
        assertEquals("cdn.example.com", image.getString("HostName"));
        JSONObject css = resources.getJSONObject(1);
        assertFalse(css.getBoolean("IsImage"));
        assertTrue(css.getBoolean("IsStaticResrc"));
        assertEquals(".css", css.getString("ResourceType"));
    }

    @Test
    void errorPaths() throws Exception {
        Map<String, Object> noStatic = config();
        noStatic.remove("staticExtension");
        // Without staticExtension, processing fails with a NullPointerException rather than a
        // JSONException.
        assertThrows(NullPointerException.class, () -> PaceProcessor.processRawData(rawData(), noStatic));
        assertThrows(JSONException.class, () -> PaceProcessor.processRawData(new StringBuilder("not json"), config()));
        JSONObject raw = new JSONObject(rawData().toString());
        // Removing duration from one resource is enough to make the whole document fail with a
        // JSONException.
        raw.getJSONArray("resources").getJSONObject(1).remove("duration");
        assertThrows(JSONException.class, () -> PaceProcessor.processRawData(new StringBuilder(raw.toString()), config()));
    }

    @Test
    void truncate() {
        assertEquals(3.14, PaceProcessor.truncate(3.14159, 2));
        // -2.567 to one place gives -2.5, so digits are dropped toward zero. Rounding or flooring
        // would both give -2.6.
        assertEquals(-2.5, PaceProcessor.truncate(-2.567, 1));
        assertThrows(IllegalArgumentException.class, () -> PaceProcessor.truncate(1.0, -1));
    }
}
