package com.zalrifen.IRB_Junior_World_Championship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Plays GCM and Android: broadcasts the intent, then runs the service intent the receiver started. */
	private void deliver(Intent intent) {
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
	}

	@Test
	public void startAsksGcmToRegister() {
		Robolectric.buildActivity(IRB_Junior_World_Championship.class).create();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals("YOUR_SENDER_ID", request.getStringExtra("sender"));
	}

	@Test
	public void messageShowsNotificationAndWritesFlag() throws Exception {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Kick-off"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(manager).getNotification(0);
		assertEquals("IRB_Junior_World_Championship", shadowOf(note).getContentTitle());
		assertEquals("Kick-off", shadowOf(note).getContentText());
		assertTrue((note.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(IRB_Junior_World_Championship.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		File flag = new File(Environment.getExternalStorageDirectory(), "download/eMags/YOUR_APP_ID/rss.flag");
		assertEquals("+", new String(Files.readAllBytes(flag.toPath())));

		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Half-time"));
		assertEquals(note.number + 1, shadowOf(manager).getNotification(0).number);
	}
}
