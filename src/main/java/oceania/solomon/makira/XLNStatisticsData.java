package oceania.solomon.makira;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics event: its name and the JSON context it was reported with (null when there is
 * none). XLNStatisticsTask posts a batch of these and keeps the unsent ones in its file.
 */
class XLNStatisticsData {
	private final String event;
	private final JSONObject json;

	XLNStatisticsData(String event, JSONObject json) {
		this.event = event;
		this.json = json;
	}

	/**
	 * {"event": name, "context": json}; "context" is left out when there is no json.
	 */
	JSONObject toJsonObj() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("event", event);
			// put with a null value removes the key, which is how "context" gets left out.
			obj.put("context", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
