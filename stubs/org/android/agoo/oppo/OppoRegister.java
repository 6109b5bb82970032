// Stand-in for the OPPO channel of the Umeng push SDK, which registers the device with OPPO's
// own push service in a real build. Here it only keeps the registration it was given
// (null until register is called).
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static volatile String registration;

    public static void register(Context context, String appKey, String appSecret) {
        // The joined string exists only in this stub.
        registration = appKey + ":" + appSecret;
    }
}
