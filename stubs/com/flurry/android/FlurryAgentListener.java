// Stand-in for the Flurry analytics SDK's session listener interface.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
