// Stand-in for Google Play Billing 1.x (com.android.billingclient.api.BillingClient): the store
// service is not rebuilt. It answers unpaid: nobody owns anything and a purchase flow ends without
// payment (USER_CANCELED). Only a test's own call may pay for the next flow of a product
// (payNextFlow) or list a product for querySkuDetailsAsync (listProduct). Listeners are called on the
// main thread, as the service does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** What the store account holds, shared by every client as on a device: sku to {orderId, signature}. */
    private static final Map<String, String[]> paidFlows = new ConcurrentHashMap<>();
    private static final Map<String, Purchase> owned = new ConcurrentHashMap<>();
    private static final List<SkuDetails> listed = new CopyOnWriteArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A test's own call: the next billing flow for this sku is paid, with this order id and signature. */
    public static void payNextFlow(String sku, String orderId, String signature) {
        paidFlows.put(sku, new String[]{orderId, signature});
    }

    /** A test's own call: puts a product (its JSON holds "productId" and "type") on sale. */
    public static void listProduct(String skuDetailsJson) throws JSONException {
        listed.add(new SkuDetails(skuDetailsJson));
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Setup always reports OK here; the real client can report other codes, such as
     * BILLING_UNAVAILABLE.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (skuType.equals(purchase.skuType)) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        final int code = owned.remove(purchaseToken) != null ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : listed) {
            if (params.getSkusList().contains(details.getSku()) && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen appears, unlike the real client, which shows
     * one from it.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String[] payment = paidFlows.remove(params.getSku());
        final int code;
        final List<Purchase> purchases;
        if (payment == null) {
            code = BillingResponse.USER_CANCELED;
            purchases = null;
        } else {
            Map<String, String> data = new LinkedHashMap<>();
            data.put("orderId", payment[0]);
            data.put("packageName", context.getPackageName());
            data.put("productId", params.getSku());
            data.put("purchaseToken", UUID.randomUUID().toString());
            Purchase purchase = new Purchase(new JSONObject(data).toString(), payment[1], params.getSkuType());
            owned.put(purchase.getPurchaseToken(), purchase);
            code = BillingResponse.OK;
            purchases = new ArrayList<>();
            purchases.add(purchase);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, purchases);
            }
        });
        return BillingResponse.OK;
    }
}
