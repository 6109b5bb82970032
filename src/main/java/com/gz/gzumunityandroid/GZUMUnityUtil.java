/*
 * Encodes a callback name plus an ordered GZUMCallBackParam list into the JSON string that
 * GZUMUnityAndroid passes to Unity's callCB.
 */
package com.gz.gzumunityandroid;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GZUMUnityUtil {
    public static String createLuaCallBackJsonString(String cbName, ArrayList<GZUMCallBackParam> params) {
        JSONObject returnJsonObject = new JSONObject();
        try {
            returnJsonObject.put("cbName", cbName);
            JSONArray cbParamsJsonArray = new JSONArray();
            JSONArray cbParamsTypeJsonArray = new JSONArray();
            // Values and types fill two parallel arrays in list order, so params A, B give
            // cbParams [A value, B value] and types [A type, B type]; an empty list gives two
            // empty arrays.
            if (params.size() > 0) {
                for (int i = 0; i < params.size(); i++) {
                    GZUMCallBackParam param = params.get(i);
                    cbParamsJsonArray.put(param.getValue());
                    cbParamsTypeJsonArray.put(param.getType());
                }
            }
            returnJsonObject.put("cbParams", cbParamsJsonArray);
            returnJsonObject.put("types", cbParamsTypeJsonArray);
            return returnJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when a put throws JSONException.
        return "";
    }
}
