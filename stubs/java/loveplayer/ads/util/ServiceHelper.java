// Plain stand-in for the ads SDK's service helper: it starts, stops and binds the service it is given.
package loveplayer.ads.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceHelper {

    private static Class<?> serviceClass;

    /**
     * A connection that keeps nothing.
     */
    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Starts the service and remembers its class.
     */
    public static void startService(Context context, Class<?> cls) {
        serviceClass = cls;
        context.startService(new Intent(context, cls));
    }

    /**
     * Stops the remembered service; nothing happens before startService.
     */
    public static void stopService(Context context) {
        if (serviceClass != null) {
            context.stopService(new Intent(context, serviceClass));
        }
    }

    /**
     * Binds the remembered service through the application context; nothing happens before startService.
     */
    public static void bindService(Context context) {
        if (serviceClass != null) {
            Context app = context.getApplicationContext();
            app.bindService(new Intent(app, serviceClass), CONNECTION, Context.BIND_AUTO_CREATE);
        }
    }
}
