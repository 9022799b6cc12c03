/*
 * Checks applyGenericRules on small processed documents: which rules fire, in what order, where
 * the domCount threshold boundary lies, and how excluded rule names are matched.
 */
package cognizant.pace.PerfInsightAnalysisEngine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PaceAnalysisEngineTest {

    private static JSONObject resource(String name, boolean isStatic, boolean isImage, long encoded, long decoded) {
        return new JSONObject().put("name", name).put("IsStaticResrc", isStatic).put("IsImage", isImage)
                .put("encodedBodySize", encoded).put("decodedBodySize", decoded);
    }

    private static JSONObject processed(long domElementCount) {
        // site.css has equal sizes and is the only uncompressed text resource. app.js is
        // compressed (300 of 900) and logo.png is an image, so the compression rule lists only
        // site.css.
        return new JSONObject().put("TransactionName", "Home").put("domElementCount", domElementCount)
                .put("Resources", new JSONArray().put(resource("http://a/site.css", true, false, 900, 900))
                        .put(resource("http://a/app.js", true, false, 300, 900))
                        .put(resource("http://a/logo.png", true, true, 500, 500)));
    }

    private static Map<String, Object> config(String excluded) {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("excludedGenericRules", excluded);
        // The threshold is a string, as a property value would be; the engine parses it.
        config.put("domCountThreshold", "1500");
        return config;
    }

    @Test
    void bothRulesApply() {
        // 1501 is just above 1500, so domCount fires and comes first, ahead of compression. A null
        // exclusion list leaves both rules active.
        JSONObject doc = PaceAnalysisEngine.applyGenericRules(processed(1501), config(null));
        assertEquals("Home", doc.getString("TransactionName"));
        JSONArray recommendations = doc.getJSONArray("Recommendations");
        assertEquals(2, recommendations.length());
        assertEquals("domCount", recommendations.getJSONObject(0).getString("Rule"));
        JSONObject compression = recommendations.getJSONObject(1);
        assertEquals("compression", compression.getString("Rule"));
        assertEquals(new JSONArray().put("http://a/site.css").toString(), compression.getJSONArray("Resources").toString());
    }

    @Test
    void thresholdAndExclusion() {
        // 1500 equals the threshold and the rule needs strictly more, so only compression remains.
        // An empty exclusion string excludes nothing.
        JSONArray atThreshold = PaceAnalysisEngine.applyGenericRules(processed(1500), config("")).getJSONArray("Recommendations");
        assertEquals(1, atThreshold.length());
        assertEquals("compression", atThreshold.getJSONObject(0).getString("Rule"));
        // " DOMCOUNT " is trimmed and lower-cased to domcount, so even 5000 elements give no
        // domCount entry.
        JSONArray excluded = PaceAnalysisEngine.applyGenericRules(processed(5000), config(" DOMCOUNT ")).getJSONArray("Recommendations");
        assertEquals(1, excluded.length());
        assertEquals("compression", excluded.getJSONObject(0).getString("Rule"));
    }

    @Test
    void documentWithoutCountOrResourcesGivesNoRecommendations() {
        // With neither domElementCount nor Resources, no rule runs, yet Recommendations is still
        // set, as an empty array.
        JSONObject doc = PaceAnalysisEngine.applyGenericRules(new JSONObject().put("source", "Spritz"), config(null));
        assertEquals(0, doc.getJSONArray("Recommendations").length());
    }
}
