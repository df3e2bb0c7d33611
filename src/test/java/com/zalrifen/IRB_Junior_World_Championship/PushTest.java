/*
 * Robolectric tests of the push flow: the activity's register request, and how GCMIntentService
 * handles messages, registration ids, and unregister or error answers. The deliver helper plays
 * GCM and Android, broadcasting a c2dm intent and running the started service until every looper
 * is idle. Registration reaches an in-process Portal server through the portal.url system
 * property; other outcomes are read back from the service's log.
 */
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

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Plays GCM and Android: broadcasts the intent, then runs the service intent the receiver started. */
	private void deliver(Intent intent) {
		// The category carries the package name, as GCM broadcasts do.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		// Idling the main looper delivers the broadcast, so the receiver's service start is queued
		// before the next line reads it.
		shadowOf(Looper.getMainLooper()).idle();
		// startCommand only queues the intent on the IntentService's worker looper; onHandleIntent
		// runs when the next line idles it.
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
	}

	private static Intent gcm(String action, String extra, String value) {
		return new Intent("com.google.android.c2dm.intent." + action).putExtra(extra, value);
	}

	/** The messages GCMIntentService logged that start with the prefix. */
	private static String logged(String prefix) {
		// All matching messages are joined in log order; no match gives an empty string, which
		// fails the callers' contains and equals checks.
		return ShadowLog.getLogsForTag("GCMIntentService").stream().map(log -> log.msg)
				.filter(msg -> msg.startsWith(prefix)).reduce("", String::concat);
	}

	@Test
	public void startAsksGcmToRegister() {
		// create() runs onCreate, and registering only starts a service, so the request is taken
		// from the started-service queue.
		Robolectric.buildActivity(IRB_Junior_World_Championship.class).create();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals("YOUR_SENDER_ID", request.getStringExtra("sender"));
	}

	@Test
	public void messageShowsNotificationAndWritesFlag() throws Exception {
		deliver(gcm("RECEIVE", "message", "Kick-off"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(manager).getNotification(0);
		assertEquals("IRB_Junior_World_Championship", shadowOf(note).getContentTitle());
		assertEquals("Kick-off", shadowOf(note).getContentText());
		assertTrue((note.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(IRB_Junior_World_Championship.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		File flag = new File(Environment.getExternalStorageDirectory(), "download/eMags/YOUR_APP_ID/rss.flag");
		assertEquals("+", new String(Files.readAllBytes(flag.toPath())));

		deliver(gcm("RECEIVE", "message", "Half-time"));
		// A second message keeps notification id 0 and raises its number by one.
		assertEquals(note.number + 1, shadowOf(manager).getNotification(0).number);
	}

	@Test
	public void registrationReachesPortal() throws Exception {
		// Port 0 lets the system choose a free port; the URL is built from the port actually
		// bound.
		HttpServer server = Portal.start(0);
		System.setProperty("portal.url", "http://localhost:" + server.getAddress().getPort() + "/API/api.php");
		try {
			deliver(gcm("REGISTRATION", "registration_id", "device-1"));
			assertEquals("YOUR_APP_ID", Portal.devices.get("device-1"));
			assertTrue(logged("REGISTRATION RESPONCE: ").contains("registered device device-1 for app YOUR_APP_ID"));

			// An empty id still counts as present, so onRegistered runs and Portal answers 500
			// without storing it.
			deliver(gcm("REGISTRATION", "registration_id", ""));
			assertTrue(logged("onRegistered: Error response 500: ").contains("device_token is missing or empty"));
			assertEquals(1, Portal.devices.size());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void otherAnswersAreLogged() {
		deliver(gcm("REGISTRATION", "unregistered", "com.zalrifen.IRB_Junior_World_Championship"));
		deliver(gcm("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("onUnregistered: com.zalrifen.IRB_Junior_World_Championship", logged("onUnregistered: "));
		assertEquals("onError: SERVICE_NOT_AVAILABLE", logged("onError: "));
	}
}
