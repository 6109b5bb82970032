// Stand-in for the Umeng push SDK's UmengNotifyClickActivity, the activity a tapped push opens
// (the vendor channels' notifications carry the message JSON in the "body" extra). A plain
// Activity whose onCreate hands such an intent to onMessage(Intent).
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    /** Extra of a push-tap intent holding the message JSON. */
    public static final String EXTRA_BODY = "body";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_BODY)) {
            onMessage(intent);
        }
    }

    public void onMessage(Intent intent) {
    }
}
