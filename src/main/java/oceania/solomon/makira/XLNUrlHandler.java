/*
 * Turns incoming launch intents into a URL, a path and a JSON string of parameters, for both
 * custom-scheme links and Facebook app links read through the Bolts AppLinks helper. Each handled
 * link is kept as the last one, readable through the getters, and is passed to the delegate when
 * one is set. registerApp must set the scheme before handleURLScheme accepts anything.
 */
package oceania.solomon.makira;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Set;

import bolts.AppLinks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XLNUrlHandler {

    private static XLNUrlHandler instance = null;

    private String scheme = null;

    private XLNUrlHandlerDelegate delegate = null;

    /**
     * Empty until a link is handled; each handled link replaces all three together.
     */
    private String lastUrl = "";
    private String lastPath = "";
    private String lastParams = "";

    public static XLNUrlHandler sharedInstance() {
        if (instance == null)
            instance = new XLNUrlHandler();
        return instance;
    }

    public void registerApp(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Ignores intents with no scheme, another scheme or no data. Each query key becomes a string
     * member of the JSON; for a repeated key getQueryParameter gives the first value, so ?a=1&a=2
     * yields {"a":"1"}.
     */
    public void handleURLScheme(Intent intent) {
        if (intent.getScheme() == null) {
            return;
        }

        if (intent.getScheme().equals(scheme)) {
            Uri uri = intent.getData();
            if (uri != null) {
                JSONObject jObj = new JSONObject();
                Set<String> args = uri.getQueryParameterNames();
                for (String key : args) {
                    String value = uri.getQueryParameter(key);
                    try {
                        jObj.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                lastUrl = uri.toString();
                lastPath = uri.getPath();
                lastParams = jObj.toString();

                if (delegate != null) {
                    delegate.handleURL(uri.toString(), uri.getPath(), jObj.toString());
                }
            }

        }

    }

    /**
     * Updates state only when the intent has app-link data and a target URL; the parameters then
     * come from that data, not from the URL's query.
     */
    public void handleFacebookAppLink(Intent intent) {
        Bundle bundle = AppLinks.getAppLinkData(intent);

        JSONObject jObj = new JSONObject();
        if (bundle != null) {
            jObj = createMessageJson(bundle);
        }
        // Only a Facebook app link (one with app-link data) is handled here: for a plain link
        // getTargetUrl falls back to the intent's data, which handleURLScheme has handled already.
        Uri uri = AppLinks.getTargetUrl(intent);
        if (bundle != null && uri != null) {
            lastUrl = uri.toString();
            lastPath = uri.getPath();
            lastParams = jObj.toString();

            if (delegate != null) {
                delegate.handleURL(uri.toString(), uri.getPath(), jObj.toString());
            }
        }
    }

    /**
     * Copies a Bundle into JSON recursively: nested Bundles become objects, String arrays become
     * JSON arrays and other values go in as they are. Example: a Bundle with k holding a Bundle
     * {x:"1"} and t holding ["a","b"] gives {"k":{"x":"1"},"t":["a","b"]}. A JSONException stops
     * the copy and keeps the members added so far.
     */
    private JSONObject createMessageJson(Bundle bundle) {
        JSONObject jObj = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Bundle) {
                    jObj.put(key, createMessageJson((Bundle) value));
                } else if (value instanceof String[]) {
                    JSONArray jsonarray = new JSONArray();
                    for (String item : (String[]) value) {
                        jsonarray.put(item);
                    }
                    jObj.put(key, jsonarray);
                } else {
                    jObj.put(key, bundle.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    public XLNUrlHandlerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(XLNUrlHandlerDelegate delegate) {
        this.delegate = delegate;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    public String getLastPath() {
        return lastPath;
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    public String getLastParams() {
        return lastParams;
    }

    public void setLastParams(String lastParams) {
        this.lastParams = lastParams;
    }
}
