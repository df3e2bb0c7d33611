/*
 * Starts push registration: when the activity is created, it asks GCM to register this device
 * under the fixed sender ID.
 */
package com.zalrifen.IRB_Junior_World_Championship;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

public class IRB_Junior_World_Championship extends Activity {

	private static String SENDER_ID = "YOUR_SENDER_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GCMRegistrar.register(this, SENDER_ID);	// ask GCM to register this device
	}
}
