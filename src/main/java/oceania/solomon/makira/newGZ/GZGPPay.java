/*
 * Runs Google Play in-app purchases against a payment backend through one shared instance.
 * connectToGP must run first: it creates the BillingClient that every later call uses and consumes
 * any purchases still owned. A purchase first asks the backend for an order, signing the query
 * with an uppercased MD5 of the parameters followed by appSecret. If that succeeds, the Play
 * billing flow is launched, and Play's reply arrives in onPurchasesUpdated, which consumes each
 * purchase and posts it to the verify URL. The purchase delegate and backend order id are held in
 * fields, so they belong to the most recent purchase call, and every outcome reaches that delegate
 * as a single int.
 */
package oceania.solomon.makira.newGZ;

import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDataDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class GZGPPay implements PurchasesUpdatedListener {
    public interface GZQueryProductDetailsDelegate {
        /**
         * Receives Play's response code and the raw list of product details, unchanged.
         */
        public void onDetailsResponse(int responseCode, List skuDetails);
    }
    public interface GZPurchasesDelegate {
        /**
         * This one int carries Play billing codes, backend ErrCode values and connection errors; 0
         * from verification means the backend confirmed the purchase.
         */
        public void onPurchasesOver(int error);
    }
    public interface GZGPPayConnectDelegate {
        public void onBillingSetup(int responseCode);
        public void onBillingDisconnected();
    }

    /**
     * Created anew by each connectToGP call and null until then, so querying or purchasing earlier
     * throws NullPointerException.
     */
    private BillingClient mBillingClient;
    private String purchasingProductSkuId = null;

    private static final String GZ_GP_PAY_ORDER_URL = "https://payment.gamepay.example/umf_pay/service/google_pay.php";
    private static final String GZ_GP_PAY_VERIFY_URL = "http://192.168.9.18:8800/umf_pay/notify/google_pay_verify.php";
    private String orderUrl = GZ_GP_PAY_ORDER_URL;
    private String verifyUrl = GZ_GP_PAY_VERIFY_URL;
    private String appId;
    private String appSecret;

    /**
     * Set by each purchase request and read by the billing and verification callbacks, which carry
     * no delegate of their own.
     */
    private GZPurchasesDelegate purchasesDelegate;

    /**
     * Order id returned by the latest successful order request; verification signs it and sends it
     * with each purchase.
     */
    private String backStageOrderId;

    private static volatile GZGPPay instance;
    public static GZGPPay sharedInstance() {
        if (instance == null) {
            synchronized (GZGPPay.class) {
                if (instance == null) {
                    instance = new GZGPPay();
                }
            }
        }

        return instance;
    }

    public void connectToGP(final GZGPPayConnectDelegate delegate) {
        // Registers this object as the PurchasesUpdatedListener, so purchase results come back to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(XLNUnityAndroidLib.getActivity()).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Purchases still owned are consumed so the same products can be bought again.
                // Consume results are only printed, and none of these purchases is verified with
                // the backend.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    if (purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            ConsumeResponseListener listener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken) {
                                    System.out.println("responseCode:" + responseCode + ", purchaseToken:" + purchaseToken);
                                }
                            };
                            mBillingClient.consumeAsync(purchase.getPurchaseToken(), listener);
                        }
                    }
                }

                // The delegate gets the setup code once the consume requests have started, not
                // after they finish.
                if (delegate != null) {
                    delegate.onBillingSetup(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (delegate != null) {
                    delegate.onBillingDisconnected();
                }
            }
        });
    }

    public void queryProductDetails(List<String> skuIdList, String type, final GZQueryProductDetailsDelegate delegate) {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuIdList).setType(type);
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List skuDetails) {
                        // 处理查询结果
                        if (delegate != null) {
                            delegate.onDetailsResponse(responseCode, skuDetails);
                        }
                    }
                });
    }

    public void purchaseProduct(String sku, String type, String gameOrderId, int money, final GZPurchasesDelegate delegate) {
        gpPaymentWithProduct(sku, type, gameOrderId, money, true, delegate);
    }

    /**
     * Offline variant: sends an empty game order id and is_online=0.
     */
    public void consoleGamePaymentProduct(String sku, String type, int money, final GZPurchasesDelegate delegate) {
        gpPaymentWithProduct(sku, type, "", money, false, delegate);
    }

    private void gpPaymentWithProduct(final String sku, final String type, String gameOrderId, int money, boolean isOnline, final GZPurchasesDelegate delegate) {
        purchasingProductSkuId = sku;
        purchasesDelegate = delegate;

        String moneyString = String.valueOf(money);
        // Example: appId A, order G1, money 600, online gives
        // app_id=A&cp_order_id=G1&fee=600&is_online=1. The MD5 of that string followed by
        // appSecret, uppercased, is appended as sign.
        String str = "app_id=" + this.appId + "&cp_order_id=" + gameOrderId + "&fee=" + moneyString + "&is_online=" + (isOnline ? "1" : "0");
        String sign = XLNUtil.encryptMD5(str + this.appSecret);
        String urlStr = this.orderUrl + "?" + str + "&sign=" + sign.toUpperCase();

        XLNConnection connection = new XLNConnection();
        connection.setResponseNeedDecrypt(false);
        connection.connectionDataWithUrl(urlStr, null, null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String der) {
                try {
                    JSONObject jsonObject = new JSONObject(der);
                    int errCode = jsonObject.getInt("ErrCode");
                    // A non-zero ErrCode stops here before Play is contacted and is handed to the
                    // delegate unchanged.
                    if (errCode != 0) {
                        if (delegate != null) {
                            delegate.onPurchasesOver(errCode);
                        }
                        return;
                    }

                    // The order id must be stored before the billing flow starts, because
                    // verifying the resulting purchase reads it from this field.
                    backStageOrderId = jsonObject.getString("OrderID");
                    purchaseProductGP(sku, type);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (delegate != null) {
                        // 30002 is the fixed code this class reports when a backend reply is not
                        // JSON or lacks an expected key.
                        delegate.onPurchasesOver(30002);
                    }
                    return;
                }
            }

            @Override
            public void onConnectionOverError(int error) {
                if (delegate != null) {
                    delegate.onPurchasesOver(error);
                }
            }
        });
    }

    private void purchaseProductGP(String sku, String type) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(type)
                .build();
        // launchBillingFlow returns at once. OK only means the Play purchase screen started; the
        // purchase result arrives later in onPurchasesUpdated.
        int responseCode = mBillingClient.launchBillingFlow(XLNUnityAndroidLib.getActivity(), flowParams);
        if (responseCode != BillingClient.BillingResponse.OK) {
            if (purchasesDelegate != null) {
                purchasesDelegate.onPurchasesOver(responseCode);
            }
        }
    }

    private void verifyProduct(final Purchase purchase) {
        verifyProduct(purchase,0);
    }

    private void verifyProduct(final Purchase purchase, final int verifyProductReconnectIndex) {
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken) {
                System.out.println("consument response: " + responseCode + ", purchaseToken:" + purchaseToken);
            }
        };
        // Consumption is requested before backend verification and does not wait for it, and each
        // retry below requests another consume for the same token.
        mBillingClient.consumeAsync(purchase.getPurchaseToken(), listener);
        String signature = purchase.getSignature();
        String purchase_data = purchase.getOriginalJson();

        // The MD5 covers the raw values in this fixed key order, while the body below carries
        // data_signature and purchase_data URL-encoded as UTF-8.
        String str = "app_id=" + this.appId + "&data_signature=" + signature + "&order_id=" + this.backStageOrderId + "&purchase_data=" + purchase_data;
        String sign = XLNUtil.encryptMD5(str + this.appSecret);
        String signUpper = sign.toUpperCase();

        String postData = null;
        try {
            postData = "app_id=" + this.appId + "&data_signature=" + URLEncoder.encode(signature, "UTF-8") + "&order_id=" + this.backStageOrderId +
                    "&purchase_data=" + URLEncoder.encode(purchase_data, "UTF-8") + "&sign=" + signUpper;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this catch is not reached in practice; if
            // it were, postData would stay null.
            e.printStackTrace();
        }

        XLNConnection connection = new XLNConnection();
        connection.setResponseNeedDecrypt(false);
        // The verify URL is read through the getter on each attempt, so a new value set with
        // setVerifyUrl applies to retries.
        connection.connectionDataWithUrl(getVerifyUrl(), postData, null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String der) {
                try {
                    JSONObject jsonObject = new JSONObject(der);
                    int errCode = jsonObject.getInt("ErrCode");
                    if (errCode != 0) {
                        if (purchasesDelegate != null) {
                            purchasesDelegate.onPurchasesOver(errCode);
                        }
                        return;
                    }

                    // ErrCode 0 reaches the delegate as 0, which signals a verified purchase.
                    if (purchasesDelegate != null) {
                        purchasesDelegate.onPurchasesOver(errCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (purchasesDelegate != null) {
                        purchasesDelegate.onPurchasesOver(30002);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int error) {
                // retry verification up to three extra times before reporting the error
                if (verifyProductReconnectIndex > 2) {
                    if (purchasesDelegate != null) {
                        purchasesDelegate.onPurchasesOver(error);
                    }
                    return;
                }

                verifyProduct(purchase, verifyProductReconnectIndex + 1);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, @Nullable List<Purchase> purchases) {
        System.out.println("Google play billing onPurchasesUpdated: " + responseCode);
        // Each purchase in the list is verified on its own, so the delegate can be called once per
        // purchase.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                verifyProduct(purchase);
            }
            return;
        }
        // Every other case, including a user cancel or OK with a null list, passes Play's response
        // code straight to the delegate.
        if (purchasesDelegate != null) {
            purchasesDelegate.onPurchasesOver(responseCode);
        }
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    /**
     * Replaces the default order endpoint; it is read directly when the next order URL is built.
     */
    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public void setVerifyUrl(String verifyUrl) {
        this.verifyUrl = verifyUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * appId and appSecret must be set before purchasing because both feed every signature. The
     * secret is only hashed and never sent in a request.
     */
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
