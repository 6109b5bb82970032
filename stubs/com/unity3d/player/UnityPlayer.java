// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which the engine
// itself provides in a real build. It is a plain FrameLayout: its lifecycle methods do nothing the
// code can see, injected input is counted, and UnitySendMessage prints one line and keeps the
// message so that tests and the start example can read what Unity would have received.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to Unity, as {gameObject, method, message}, oldest first. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public final List<InputEvent> injectedEvents = new ArrayList<>();
    public final List<String> lifecycle = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + "): " + message);
        messages.add(new String[]{gameObject, method, message});
    }

    /**
     * Only records the call; the real player's quit also ends the app's process.
     */
    public void quit() {
        lifecycle.add("quit");
    }

    public void pause() {
        lifecycle.add("pause");
    }

    public void resume() {
        lifecycle.add("resume");
    }

    public void lowMemory() {
        lifecycle.add("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        lifecycle.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        lifecycle.add("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        injectedEvents.add(event);
        return true;
    }
}
