// Stand-in for the Meizu channel of the Umeng push SDK, which registers the device with Meizu's
// own push service in a real build. Here it only keeps the registration it was given
// (null until register is called).
package org.android.agoo.meizu;

import android.content.Context;

public class MeizuRegister {
    public static volatile String registration;

    public static void register(Context context, String appId, String appKey) {
        // The joined string exists only in this stub.
        registration = appId + ":" + appKey;
    }
}
