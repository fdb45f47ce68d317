/*
 * Started service whose creation calls MainActivity.callApi once per service instance. Binding is
 * not supported and throws.
 */
package com.lorvodex.diamondludoking.Helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorvodex.diamondludoking.MainActivity;

public class MyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MainActivity.callApi();
    }

}
