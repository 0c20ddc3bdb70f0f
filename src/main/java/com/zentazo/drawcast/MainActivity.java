/*
 * Connects the draw fragment to the receiver through the application's single DataCastManager.
 * Each listener callback from the fragment ends in send, which turns the message into a JSON tree,
 * tags it and sends it on NAMESPACE. Incoming text goes the other way: onMessageReceived parses
 * it, picks the class by its tag and calls the matching remote method on the fragment. The
 * activity is registered as a consumer from onCreate until onDestroy, and mDrawFragment must be
 * set before that registration. purchase records premium in Preferences before telling the
 * receiver.
 */
package com.zentazo.drawcast;

import android.os.Bundle;

import com.android.vending.billing.BillingService;
import com.google.android.libraries.cast.companionlibrary.cast.DataCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.DataCastManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentazo.drawcast.fragments.DrawFragment;
import com.zentazo.drawcast.messages.BackgoundColorMessage;
import com.zentazo.drawcast.messages.ClearMessage;
import com.zentazo.drawcast.messages.DrawDotMessage;
import com.zentazo.drawcast.messages.DrawLineMessage;
import com.zentazo.drawcast.messages.DrawOvalMessage;
import com.zentazo.drawcast.messages.DrawRectMessage;
import com.zentazo.drawcast.messages.EraseMessage;
import com.zentazo.drawcast.messages.LoadImageMessage;
import com.zentazo.drawcast.messages.LockCanvasMessage;
import com.zentazo.drawcast.messages.PremiumPurchasedMessage;
import com.zentazo.drawcast.messages.RegisterMessage;
import com.zentazo.drawcast.messages.UndoMessage;

/**
 * Hosts the draw screen and joins it to the receiver app: every message of the fragment is sent as
 * JSON with a "type" field holding the message class's simple name, and the receiver's messages
 * come back in the same form.
 */
public class MainActivity extends CastPadActivity implements DrawFragment.DrawFragmentListener, DataCastConsumer {

    /**
     * The size of the receiver app's window on a Chromecast.
     */
    private static final int CLIENT_WINDOW_WIDTH = 1280;
    private static final int CLIENT_WINDOW_HEIGHT = 720;
    /**
     * Product id handed to BillingService for the premium purchase.
     */
    private static final String PREMIUM_SKU = "premium";

    /**
     * One Gson serves both directions, so the field names written by send are the ones fromJson
     * reads back in onMessageReceived.
     */
    private final Gson mGson = new Gson();
    /**
     * Taken from the Application, so it outlives this activity and is the same instance that
     * getCastManager returns elsewhere.
     */
    private DataCastManager mCastManager;
    private DrawFragment mDrawFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCastManager = CastPadApplication.getCastManager(this);
        // A fresh start adds a new fragment under TAG. After recreation the fragment manager has
        // already restored it, so it is looked up by that tag rather than added a second time.
        if (savedInstanceState == null) {
            mDrawFragment = DrawFragment.newInstance(CLIENT_WINDOW_WIDTH, CLIENT_WINDOW_HEIGHT);
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, mDrawFragment, DrawFragment.TAG)
                    .commit();
        } else {
            mDrawFragment = (DrawFragment) getFragmentManager().findFragmentByTag(DrawFragment.TAG);
        }
        // Registered only after mDrawFragment is set, because onMessageReceived dereferences it.
        mCastManager.addDataCastConsumer(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super so that the shared manager, which outlives this activity, stops
        // calling into a destroyed one.
        mCastManager.removeDataCastConsumer(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // DrawingTest shows what follows: the fragment hides the navigation bar again once focus
        // has been back for two seconds.
        mDrawFragment.focusChanged(hasFocus);
    }

    private void send(Object message) {
        // The message must serialize to a JSON object, because getAsJsonObject is called on the
        // tree.
        JsonObject json = mGson.toJsonTree(message).getAsJsonObject();
        // The tag is the bare class name, so renaming a message class changes what goes over the
        // wire and breaks the string cases below.
        json.addProperty("type", message.getClass().getSimpleName());
        mCastManager.sendDataMessage(json.toString(), CastPadApplication.NAMESPACE);
    }

    /**
     * Hands a message from the receiver to the draw screen. Types it does not know are ignored.
     */
    @Override
    public void onMessageReceived(String namespace, String message) {
        // The text must be a JSON object with a string "type" field, because the switch reads that
        // field at once.
        JsonObject json = new JsonParser().parse(message).getAsJsonObject();
        switch (json.get("type").getAsString()) {
            case "DrawLineMessage":
                // The five drawing types all go to remoteDraw. Java picks the overload from the
                // static class that fromJson was given.
                mDrawFragment.remoteDraw(mGson.fromJson(json, DrawLineMessage.class));
                break;
            case "DrawDotMessage":
                mDrawFragment.remoteDraw(mGson.fromJson(json, DrawDotMessage.class));
                break;
            case "DrawRectMessage":
                mDrawFragment.remoteDraw(mGson.fromJson(json, DrawRectMessage.class));
                break;
            case "DrawOvalMessage":
                mDrawFragment.remoteDraw(mGson.fromJson(json, DrawOvalMessage.class));
                break;
            case "EraseMessage":
                mDrawFragment.remoteDraw(mGson.fromJson(json, EraseMessage.class));
                break;
            case "ClearMessage":
                mDrawFragment.remoteClear(mGson.fromJson(json, ClearMessage.class));
                break;
            case "UndoMessage":
                // Unlike the other draw actions, undo is taken as a method name rather than a
                // remote variant.
                mDrawFragment.undo(mGson.fromJson(json, UndoMessage.class));
                break;
            case "BackgoundColorMessage":
                mDrawFragment.remoteBackgroundColor(mGson.fromJson(json, BackgoundColorMessage.class));
                break;
            case "LoadImageMessage":
                mDrawFragment.remoteLoadImage(mGson.fromJson(json, LoadImageMessage.class));
                break;
            case "LockCanvasMessage":
                mDrawFragment.remoteLockCanvas(mGson.fromJson(json, LockCanvasMessage.class));
                break;
            default:
                break;
        }
    }

    /**
     * Buys premium. Once it is paid for, premium is stored and the receiver is told.
     */
    public void purchase() {
        new BillingService().purchase(this, PREMIUM_SKU, new BillingService.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(boolean purchased) {
                // A false result changes nothing: nothing is stored and nothing is sent.
                if (purchased) {
                    // Stored first, so that getHasPremium reports true from here on.
                    Preferences.setHasPremium(MainActivity.this, true);
                    send(new PremiumPurchasedMessage());
                }
            }
        });
    }

    @Override
    public void onDrawMessage(DrawLineMessage drawMessage) {
        send(drawMessage);
    }

    @Override
    public void onDrawMessage(DrawOvalMessage drawOvalMessage) {
        send(drawOvalMessage);
    }

    @Override
    public void onDrawMessage(DrawRectMessage drawRectMessage) {
        send(drawRectMessage);
    }

    @Override
    public void onDrawMessage(DrawDotMessage drawDotMessage) {
        send(drawDotMessage);
    }

    @Override
    public void onDrawMessage(EraseMessage eraseMessage) {
        send(eraseMessage);
    }

    @Override
    public void onBackgroundColorMessage(BackgoundColorMessage backgoundColorMessage) {
        send(backgoundColorMessage);
    }

    @Override
    public void onClear(ClearMessage clearMessage) {
        send(clearMessage);
    }

    @Override
    public void onUndo() {
        // The fragment passes no data for undo, so the message is built here with no fields.
        send(new UndoMessage());
    }

    @Override
    public void onRegisterMessage(RegisterMessage registerMessage) {
        send(registerMessage);
    }

    @Override
    public void onImageSelected(String imageUrl) {
        // ImageFilesTest shows that this URL points at LocalServer on port 1337 and carries a rand
        // query.
        send(new LoadImageMessage(imageUrl));
    }

    @Override
    public void onLockCanvas(LockCanvasMessage lockCanvasMessage) {
        send(lockCanvasMessage);
    }
}
