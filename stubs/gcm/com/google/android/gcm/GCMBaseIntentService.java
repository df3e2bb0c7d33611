// Stand-in for GCMBaseIntentService of Google's GCM client helper library (gcm.jar), which can't be had here.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(this, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			if (intent.hasExtra("registration_id")) {
				onRegistered(this, intent.getStringExtra("registration_id"));
			} else if (intent.hasExtra("unregistered")) {
				onUnregistered(this, intent.getStringExtra("unregistered"));
			} else if (intent.hasExtra("error")) {
				// Every error goes straight to onError here, while the GCM library first offers
				// SERVICE_NOT_AVAILABLE to onRecoverableError and retries with backoff.
				onError(this, intent.getStringExtra("error"));
			}
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);
}
