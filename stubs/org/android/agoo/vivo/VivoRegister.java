// Stand-in for the vivo channel of the Umeng push SDK, which registers the device with vivo's
// own push service in a real build. Here it only keeps the registration it was given
// (null until register is called).
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static volatile String registration;

    public static void register(Context context) {
        // Stores an empty string; the real SDK registers with vivo.
        registration = "";
    }
}
