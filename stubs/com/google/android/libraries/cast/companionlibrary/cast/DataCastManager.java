package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the cast library's data cast manager and the Chromecast device behind it. The
 * device and its receiver app are not rebuilt: the messages sent on a namespace are kept in order,
 * and onMessageReceived is the call through which a receiver's message arrives, as the library
 * delivers it to its consumers.
 */
public class DataCastManager {

    private final Context mContext;
    private final String mNamespace;
    private final List<DataCastConsumer> mConsumers = new ArrayList<>();
    private final List<String> mSentMessages = new ArrayList<>();

    public DataCastManager(Context context, String namespace) {
        mContext = context;
        mNamespace = namespace;
    }

    /**
     * A tap on a joined button picks the stand-in device.
     */
    public void addMediaRouterButton(MediaRouteButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "Casting to the stand-in receiver on " + mNamespace, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void addDataCastConsumer(DataCastConsumer consumer) {
        mConsumers.add(consumer);
    }

    public void removeDataCastConsumer(DataCastConsumer consumer) {
        mConsumers.remove(consumer);
    }

    public void sendDataMessage(String message, String namespace) {
        // The message is recorded whether or not a device is connected, where the library's
        // manager throws. Other namespaces are dropped silently.
        if (namespace.equals(mNamespace)) {
            mSentMessages.add(message);
        }
    }

    /**
     * The messages that reached the receiver, oldest first.
     */
    public List<String> getSentMessages() {
        return mSentMessages;
    }

    public void onMessageReceived(String namespace, String message) {
        for (DataCastConsumer consumer : new ArrayList<>(mConsumers)) {
            consumer.onMessageReceived(namespace, message);
        }
    }
}
