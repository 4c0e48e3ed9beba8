/*
 * Hosts the HTTP server in an Android started service: the first start command builds a WebServer
 * on port 8080, gives it this service as its Context and starts it listening, and destroying the
 * service stops it.
 */
package com.dravelor.recorder.webShare;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.IOException;

public class MyService extends Service {

    private WebServer server;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        Log.i("WebShare", "onStartCommand ");
        // Later start commands find the server already set and leave it alone, so one service
        // holds at most one server.
        if (server == null) {
        server = new WebServer(8080);
        try {
            server.setContext(this);
            server.start();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i("WebShare", "onDestroy ");
        if (server != null) server.stop();
        super.onDestroy();
    }
}
