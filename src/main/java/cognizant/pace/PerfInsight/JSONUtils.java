package cognizant.pace.PerfInsight;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts org.json values into the mutable maps and lists the collectors work on.
 */
public class JSONUtils {

    public static Map<String, Object> toMap(JSONObject object) {
        return object.toMap();
    }

    public static List<Object> toList(JSONArray array) {
        return array.toList();
    }
}
