/*
 * Turns a callback name and a list of GZWebGameCallBackParam into the JSON text that
 * GZWebgameUtilUnityAndroid passes to Unity: the name under cbName, values under cbParams and
 * types under types, each array in list order.
 */
package com.zaltetor.gzwebgameutilunityandroid;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GZWebgameUnityAndroidUtil {

    /**
     * 创建一个lua回调参数的json字符串
     *
     * @param funcName lua函数名
     * @param params   lua参数列表
     * @return 返回一个json字符串
     */
    public static String createLuaCallBackJsonString(String funcName, ArrayList<GZWebGameCallBackParam> params) {
        JSONObject json = new JSONObject();
        try {
            json.put("cbName", funcName);

            JSONArray paramContent = new JSONArray();
            JSONArray typeContent = new JSONArray();
            // An empty list still yields cbParams [] and types []; a null list throws a
            // NullPointerException, which the catch below does not handle.
            if (params.size() > 0) {
                for (int i = 0; i < params.size(); i++) {
                    paramContent.put(params.get(i).getValue());
                    typeContent.put(params.get(i).getType());
                }
            }
            json.put("cbParams", paramContent);
            json.put("types", typeContent);

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }
}
