/*
 * Passes Unity script calls on to the shared GZGPPay purchase object and returns each result by
 * sending a JSON string, built by XLNUnityUtil.createLuaCallBackJsonString, to the "callCB" method
 * of the "XLNNativeController" Unity object. The two purchase calls store the caller's callback
 * name on the single shared instance, and their delegates read it back only when a result arrives.
 * A product-detail query keeps the name it was given instead. setUrl only forwards the two URLs to
 * GZGPPay.
 */
package oceania.solomon.makira;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import oceania.solomon.makira.newGZ.GZGPPay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GZGPPayUnity {
    /**
     * Callback name for purchase results. Both purchase methods share this one slot and each call
     * overwrites it, so a result that arrives after a newer call is sent to the newer name.
     */
    private String purchasesOverCBName;
    /**
     * volatile so the double-checked locking in sharedInstance never hands another thread a partly
     * built object.
     */
    private static volatile GZGPPayUnity instance;

    public GZGPPayUnity()
    {}

    public String getPurchasesOverCBName() {
        return purchasesOverCBName;
    }

    public void setPurchasesOverCBName(String purchasesOverCBName) {
        this.purchasesOverCBName = purchasesOverCBName;
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each building one.
     */
    public static GZGPPayUnity sharedInstance() {
        if (instance == null){
            synchronized(GZGPPayUnity.class){
                if (instance == null) {
                    instance = new GZGPPayUnity();
                }
            }
        }
        return instance;
    }

    public static void purchaseProduct(String productId,String subId,String developerPayload,int quantity,String callback)
    {
        // Stored before the request starts, because the delegate looks the name up on the shared
        // instance rather than keeping the callback argument.
        GZGPPayUnity.sharedInstance().setPurchasesOverCBName(callback);
        GZGPPay.sharedInstance().purchaseProduct(productId,subId,developerPayload,quantity,new GZGPPay.GZPurchasesDelegate() {
            @Override
            public void onPurchasesOver(int responseCode) {
                ArrayList<XLNCallBackParam> array = new ArrayList<XLNCallBackParam>();
                // The response code goes out as its decimal text with tag 1, so a code of 7 is
                // sent as "7".
                array.add(new XLNCallBackParam(String.valueOf(responseCode),1));
                UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(GZGPPayUnity.sharedInstance().getPurchasesOverCBName(),array));
            }
        });
    }

    /**
     * Same flow as purchaseProduct but with no developer payload. It writes the same stored name,
     * so whichever of the two was called last decides where a pending result goes.
     */
    public static void consoleGamePaymentProduct(String productId,String subId,int quantity,String callback)
    {
        GZGPPayUnity.sharedInstance().setPurchasesOverCBName(callback);
        GZGPPay.sharedInstance().consoleGamePaymentProduct(productId,subId,quantity,new GZGPPay.GZPurchasesDelegate() {
            @Override
            public void onPurchasesOver(int responseCode) {
                ArrayList<XLNCallBackParam> array = new ArrayList<XLNCallBackParam>();
                array.add(new XLNCallBackParam(String.valueOf(responseCode),1));
                UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(GZGPPayUnity.sharedInstance().getPurchasesOverCBName(),array));
            }
        });
    }

    public static void setUrl(String orderUrl,String verifyUrl)
    {
        GZGPPay.sharedInstance().setOrderUrl(orderUrl);
        GZGPPay.sharedInstance().setVerifyUrl(verifyUrl);
    }


    /**
     * productIdList must be a JSON array string: ["a","b"] becomes the list [a, b]. If parsing
     * fails, the error is only printed and the query still runs with the ids read before the
     * failure, which may be none.
     */
    public static void queryProductDetails(String productIdList,String subId,String callback)
    {
        List<String> array = new ArrayList<String>();
        try {
            JSONArray dataArray = new JSONArray(productIdList);
            for (int i=0;i<dataArray.length();i++)
            {
                array.add( dataArray.getString(i));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        GZGPPay.sharedInstance().queryProductDetails(array,subId,new GZGPPay.GZQueryProductDetailsDelegate() {
            @Override
            public void onDetailsResponse(int responseCode, List skuDetailsList) {
                String detailsJsonString = "";
                // Only an OK response builds the details object. Any other code sends "" as the
                // second parameter.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    JSONObject skuDetailsListObj =  new JSONObject();
                    JSONArray listArray = new JSONArray();
                    try {
                        for (SkuDetails skuDetails : (List<SkuDetails>) skuDetailsList) {
                            // Each SkuDetails text has its "SkuDetails: " prefix removed and is
                            // parsed as JSON. A JSONException ends the loop but keeps the entries
                            // already added.
                            String skuDetailsStr = skuDetails.toString().replace("SkuDetails: ", "");
                            JSONObject skuObj = new JSONObject(skuDetailsStr);
                            listArray.put(skuObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Result shape is {"skuDetailsList":[ ... ]}, and the array may be empty.
                        skuDetailsListObj.put("skuDetailsList",listArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    detailsJsonString = skuDetailsListObj.toString();
                }
                ArrayList<XLNCallBackParam> array = new ArrayList<XLNCallBackParam>();
                array.add(new XLNCallBackParam(String.valueOf(responseCode),1));
                array.add(new XLNCallBackParam(detailsJsonString,2));
                // Uses the callback argument captured by this delegate, not a shared field, so
                // overlapping queries each answer to their own name.
                UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(callback,array));
            }
        });
    }
}
