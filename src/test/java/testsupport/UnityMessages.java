package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the "callCB" messages that the Unity stand-in received. */
public final class UnityMessages {

    private UnityMessages() {
    }

    public static void clear() {
        UnityPlayer.messages.clear();
    }

    /** Every callCB payload received so far under this callback name, oldest first. */
    public static List<JSONObject> all(String cbName) {
        List<JSONObject> found = new ArrayList<>();
        // The list's lock is held while iterating, so additions made under that lock cannot
        // interleave.
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // message[0] is the receiving object, [1] the method, and [2] the payload.
                if (!"XLNNativeController".equals(message[0]) || !"callCB".equals(message[1])) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(message[2]);
                    if (cbName.equals(json.optString("cbName"))) {
                        found.add(json);
                    }
                } catch (JSONException e) {
                    // not a callCB payload: skip it
                }
            }
        }
        return found;
    }

    /**
     * Waits (idling the main looper, up to ten seconds) for a callCB under this name and returns
     * its parameters as strings; fails with an AssertionError if none comes.
     */
    public static List<String> await(String cbName) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper each pass delivers callbacks posted to the main thread, such
            // as the billing listeners. Without it they would never run under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            List<JSONObject> found = all(cbName);
            if (!found.isEmpty()) {
                // The newest match is returned. Older matches from earlier steps stay unless
                // clear() is called.
                return params(found.get(found.size() - 1));
            }
            // The deadline is checked after a look, so at least one look always happens.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Unity heard nothing on " + cbName + "; it heard " + UnityPlayer.messages.size() + " messages");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The cbParams of a payload as strings, after checking that types has one entry a param. */
    public static List<String> params(JSONObject payload) {
        JSONArray values = payload.optJSONArray("cbParams");
        JSONArray types = payload.optJSONArray("types");
        // cbParams and types must both exist and have equal length.
        if (values == null || types == null || values.length() != types.length()) {
            throw new AssertionError("malformed callCB payload: " + payload);
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < values.length(); i++) {
            // optString turns each value into its string form.
            list.add(values.optString(i));
        }
        return list;
    }
}
