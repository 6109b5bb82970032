// Stand-in for the Huawei channel of the Umeng push SDK, which registers the device with Huawei's
// own push service in a real build. Here it only keeps the registration it was given
// (null until register is called).
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static volatile String registration;

    public static void register(Application application) {
        // Stores an empty string; the real SDK registers with Huawei.
        registration = "";
    }
}
