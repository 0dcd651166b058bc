// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (GCM, not served
// on Maven Central): the base service that receives push messages. deliver() hands one message to a
// listener service as GCM would: it creates the service on the given context, runs onCreate, passes
// the message to onMessageReceived and ends with onDestroy (here on the calling thread).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Called for each push message; from is the sender, data the message's key/value pairs. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Delivers one push message from sender {@code from} to a new instance of {@code listener}. */
    public static void deliver(Context context, Class<? extends GcmListenerService> listener, String from, Bundle data) {
        GcmListenerService service;
        try {
            service = listener.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + listener.getName(), e);
        }
        Context app = context.getApplicationContext();
        service.attachBaseContext(app != null ? app : context);
        service.onCreate();
        try {
            service.onMessageReceived(from, data);
        } finally {
            service.onDestroy();
        }
    }
}
