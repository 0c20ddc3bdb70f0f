package com.zentazo.drawcast;

import android.app.Application;
import android.content.Context;

import com.google.android.libraries.cast.companionlibrary.cast.DataCastManager;

public class CastPadApplication extends Application {

    /**
     * The channel on which this app and its receiver app exchange messages.
     */
    public static final String NAMESPACE = "urn:x-cast:com.zentazo.drawcast";

    private DataCastManager mCastManager;

    /**
     * The one cast manager of the application, made on first use.
     */
    public static DataCastManager getCastManager(Context context) {
        // This holds only while the application object is a CastPadApplication; otherwise the cast
        // throws.
        CastPadApplication application = (CastPadApplication) context.getApplicationContext();
        // Made once, so every activity shares one manager and one session.
        if (application.mCastManager == null) {
            application.mCastManager = new DataCastManager(application, NAMESPACE);
        }
        return application.mCastManager;
    }
}
