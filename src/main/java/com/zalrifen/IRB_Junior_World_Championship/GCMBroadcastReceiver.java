package com.zalrifen.IRB_Junior_World_Championship;

import android.content.Context;

public class GCMBroadcastReceiver
    extends com.google.android.gcm.GCMBroadcastReceiver {
    /**
     * Gets the class name of the intent service that will handle GCM messages.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // The GCM library starts the handling service by this name, so it must match
        // GCMIntentService in this package.
        return "com.zalrifen.IRB_Junior_World_Championship.GCMIntentService";
    }
}
