/*
 * Builds the JSON text of a callback message: the name goes under cbName, and each parameter's
 * value and type go into two parallel arrays under cbParams and types, in list order.
 */
package com.zaltetor.gztimunity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GZTIMUnityUtil {

    /**
     * 创建一个lua回调参数的json字符串
     *
     * @param funcName lua函数名
     * @param params   lua参数列表
     * @return 返回一个json字符串
     */
    public static String createLuaCallBackJsonString(String funcName, ArrayList<GZTIMCallBackParam> params) {
        JSONObject json = new JSONObject();
        try {
            json.put("cbName", funcName);

            JSONArray paramContent = new JSONArray();
            JSONArray typeContent = new JSONArray();
            if (params.size() > 0) {
                for (int i = 0; i < params.size(); i++) {
                    // Index i of cbParams and index i of types describe the same parameter; for
                    // example, one parameter with value "a" and type 2 gives cbParams ["a"] and
                    // types [2].
                    paramContent.put(params.get(i).getValue());
                    typeContent.put(params.get(i).getType());
                }
            }
            json.put("cbParams", paramContent);
            json.put("types", typeContent);

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure returns an empty string instead of throwing.
            return "";
        }
        return json.toString();
    }
}
