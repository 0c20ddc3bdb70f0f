package com.google.android.libraries.cast.companionlibrary.cast;

/**
 * Stand-in for the cast library's consumer of a data channel: told of each message that the
 * receiver app sends on the channel's namespace.
 */
public interface DataCastConsumer {
    void onMessageReceived(String namespace, String message);
}
