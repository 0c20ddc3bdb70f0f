package com.zentazo.drawcast.helpers;

import com.koushikdutta.async.AsyncServer;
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

    /**
     * The server's own network thread, apart from the one that Ion loads images on, so that
     * stopping it closes the port at once.
     */
    private static AsyncServer sAsyncServer;

    /**
     * Does nothing while the server is already running.
     */
    public static synchronized void startServer() {
        if (sAsyncServer != null) return;
        sAsyncServer = new AsyncServer();
        AsyncHttpServer server = new AsyncHttpServer();
        // Matches every path, so "/", "/any/path?rand=1" and a bare query all get the same file.
        server.get(".*", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                // The file is read on each request, so a newly copied image is served without a
                // restart.
                response.sendFile(Utils.getTempFile());
            }
        });
        server.listen(sAsyncServer, PORT);
    }

    public static synchronized void destroy() {
        if (sAsyncServer != null) {
            sAsyncServer.stop();
            // Cleared so that a later startServer builds a fresh server on the same port.
            sAsyncServer = null;
        }
    }
}
