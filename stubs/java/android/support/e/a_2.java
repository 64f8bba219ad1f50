// Plain stand-in for an obfuscated start-up hook that the application calls first in onCreate:
// it does nothing.
package android.support.e;

import android.content.Context;

public class a_2 {

    /**
     * Does nothing.
     */
    public static void a(Context context) {
    }
}
