package cognizant.pace.PerfInsightAnalysisEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies the generic rules to a document processed by PaceProcessor and adds their
 * recommendations to it.
 */
public class PaceAnalysisEngine {

	/**
	 * Puts the array "Recommendations" into parsedData and returns parsedData. Each entry holds
	 * Rule, Message and Resources. Rules listed in excludedGenericRules are not applied.
	 */
	public static JSONObject applyGenericRules(JSONObject parsedData, Map<String, Object> clientConfig) {
		JSONArray recommendations = new JSONArray();
		List<String> excluded = new ArrayList<String>();
		Object excludedRules = clientConfig.get("excludedGenericRules");
		if(excludedRules != null){
			for (String rule : excludedRules.toString().split(",")){
				excluded.add(rule.trim().toLowerCase());
			}
		}

		// domCount: too many DOM elements slow down parsing, styling and scripts.
		if(!excluded.contains("domcount") && parsedData.has("domElementCount")){
			long domCount = parsedData.getLong("domElementCount");
			long threshold = Long.parseLong(clientConfig.get("domCountThreshold").toString().trim());
			if(domCount > threshold){
				recommendations.put(recommendation("domCount", "The page has " + domCount
						+ " DOM elements, above the threshold of " + threshold + ". Reduce the number of DOM elements.",
						new JSONArray()));
			}
		}

		// compression: a static text resource whose encoded size equals its decoded size was sent uncompressed.
		if(!excluded.contains("compression") && parsedData.has("Resources")){
			JSONArray uncompressed = new JSONArray();
			JSONArray resources = parsedData.getJSONArray("Resources");
			for(int j = 0; j < resources.length(); j++){
				JSONObject res = resources.getJSONObject(j);
				long decoded = res.getLong("decodedBodySize");
				if(res.getBoolean("IsStaticResrc") && !res.getBoolean("IsImage")
						&& decoded > 0 && res.getLong("encodedBodySize") == decoded){
					uncompressed.put(res.getString("name"));
				}
			}
			if(uncompressed.length() > 0){
				recommendations.put(recommendation("compression", uncompressed.length()
						+ " static resources are served uncompressed. Serve them compressed (gzip or brotli).",
						uncompressed));
			}
		}

		parsedData.put("Recommendations", recommendations);
		return parsedData;
	}

	private static JSONObject recommendation(String rule, String message, JSONArray resources) {
		JSONObject recommendation = new JSONObject();
		recommendation.put("Rule", rule);
		recommendation.put("Message", message);
		recommendation.put("Resources", resources);
		return recommendation;
	}
}
