package com.ixdedor.vanemmia.reciever;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's own idle service that the ads stand-in's ServiceHelper starts, stops and binds.
 */
public class RedmineBroadcast extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
