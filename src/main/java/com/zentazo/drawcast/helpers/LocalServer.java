package com.zentazo.drawcast.helpers;

import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.zentazo.drawcast.utils.Utils;

/**
 * Serves the temp file over HTTP on port 1337, whatever the path and query, so the receiver can
 * load the image that this device chose as its background.
 */
public class LocalServer {

    public static final int PORT = 1337;

    private static AsyncHttpServer sServer;

    /**
     * Does nothing while the server is already running.
     */
    public static synchronized void startServer() {
        if (sServer != null) return;
        sServer = new AsyncHttpServer();
        sServer.get(".*", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                response.sendFile(Utils.getTempFile());
            }
        });
        sServer.listen(PORT);
    }

    public static synchronized void destroy() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }
}
