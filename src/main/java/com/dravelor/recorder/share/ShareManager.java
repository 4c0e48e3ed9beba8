/*
 * A lazily created singleton that passes the network-change receiver from where it is registered
 * to the screens that need it, and reports the fixed server port.
 */
package com.dravelor.recorder.share;

import com.dravelor.recorder.webShare.broadcast.NetWorkChangedReceiver;

/**
 * Shared state of the Wi-Fi transfer: the network receiver MainActivity registers (the web share
 * screen listens to it) and the port the web server listens on.
 */
public class ShareManager {
    /** The port of webShare.MyService's server. */
    private static final int PORT = 8080;

    private static ShareManager instance;

    /**
     * Null until setReceiver is called; a later call replaces the receiver.
     */
    private NetWorkChangedReceiver networkReceiver;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void setReceiver(NetWorkChangedReceiver receiver) {
        this.networkReceiver = receiver;
    }

    public NetWorkChangedReceiver getNetworkReceiver() {
        return networkReceiver;
    }

    /**
     * Always returns the constant 8080.
     */
    public int getPort() {
        return PORT;
    }
}
