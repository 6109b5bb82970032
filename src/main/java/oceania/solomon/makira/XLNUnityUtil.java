/*
 * Packs a callback name and its parameters into one JSON string for the Unity side.
 */
package oceania.solomon.makira;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XLNUnityUtil {

    /**
     * Output has the form {"cbName":name,"cbParams":[values],"types":[types]}, with the two arrays
     * in matching order; with no params both arrays are empty, and a JSONException yields "".
     */
    public static String createLuaCallBackJsonString(String cbName,ArrayList<XLNCallBackParam> params) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("cbName", cbName);
            JSONArray jArray = new JSONArray();
            JSONArray jTypes = new JSONArray();
            if (params.size() > 0) {
                for (int i = 0; i < params.size(); i++) {
                    jArray.put(params.get(i).getValue());
                    jTypes.put(params.get(i).getType());
                }
            }
            jobj.put("cbParams", jArray);
            jobj.put("types", jTypes);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jobj.toString();
    }
}
