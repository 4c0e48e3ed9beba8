/*
 * Adapts NanoHTTPD to the app: ResponseFactory turns each incoming request into a response, using
 * the Context given through setContext before start.
 */
package com.dravelor.recorder.webShare;

import android.content.Context;

import com.dravelor.recorder.http.ResponseFactory;

import fi.iki.elonen.NanoHTTPD;

public class WebServer extends NanoHTTPD {

    private Context context;

    public WebServer(int port) {
        super(port);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        return ResponseFactory.create(session, context).getResponse();
    }
}
