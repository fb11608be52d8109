/*
 * Parses text into a JSONObject and throws JSONException when the text is not a JSON object.
 */
package weldefen.android.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	public static JSONObject build(String text) throws JSONException {
		return new JSONObject(text);
	}
}
