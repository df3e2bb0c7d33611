// Stand-in for GCMBroadcastReceiver of Google's GCM client helper library (gcm.jar), which can't be had here.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	/**
	 * Abstract here, though the library supplies a default.
	 */
	protected abstract String getGCMIntentServiceClassName(Context context);
}
