/*
 * Logs the action of each non-null broadcast intent, then calls HeartHolder.startService()
 * unconditionally.
 */
package com.gz.gzumandroid.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HeartReceiver extends BroadcastReceiver {
	private static final String TAG = "---> HeartReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Log.d(TAG, "onReceive() action: " + intent.getAction());
		}

		// 启动Service
		HeartHolder.startService();
	}

}
