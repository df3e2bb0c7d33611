/*
 * Handles the GCM callbacks for the app. It logs errors and unregistrations, and sends each new
 * registration id to a SOAP web service. For every incoming message it writes a flag file on
 * external storage and then posts a status-bar notification that reopens the main activity.
 * onRegistered posts the envelope over HttpURLConnection and reads the reply only to log it. The
 * static count and APP_ID are shared by all callbacks, and APP_ID appears in both the registration
 * request and the flag file's directory.
 */
package com.zalrifen.IRB_Junior_World_Championship;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Static, so it lasts only as long as the process. Each notification takes the current value
	 * and then increments it, so the first message shows 0 and the second shows 1.
	 */
	private static int count = 0;
	/**
	 * Sent as app_id in the registration request and also used as a folder name in the flag path,
	 * so changing it affects both.
	 */
	private static String APP_ID = "YOUR_APP_ID";

//-------------------SERVICE ERROR---------------------------------------------------------------//
	@Override
	protected void onError(Context context, String errorId) {
		if(BuildConfig.DEBUG) Log.d("GCMIntentService", "onError: "+errorId);
	}
//-------------------REGISTRATION RESPONCE-------------------------------------------------------//
	@Override
	protected void onRegistered(Context context, String regId) {
		if(BuildConfig.DEBUG) Log.d("GCMIntentService", "onRegistered: "+regId);

		// Declared before the try so the catch block can read the response code and error stream
		// of the same connection.
		HttpURLConnection httpConn = null;
		try {
			// The endpoint comes from the system property portal.url when it is set, and otherwise
			// from the default given here.
			URL url = new URL(System.getProperty("portal.url", "https://portal.example/API/api.php?t=WebservicesPortalMobileApp&wsdl"));	//API URL
			httpConn = (HttpURLConnection)url.openConnection();	//create connection (post)
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Content-Type", "text/xml; charset:ISO-8859-1;");	//HTTP Headers
			httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible )");
			httpConn.setRequestProperty("Accept", "*/*");
			httpConn.setUseCaches(false);	//reset caching
			httpConn.setDoInput(true);		//read responce
			httpConn.setDoOutput(true);	//writing data
			httpConn.connect();
if(BuildConfig.DEBUG) Log.d("GCMIntentService", "onRegistered: connected");
	//INPUT - pass soap- xml array to the input stream of the connection
			OutputStreamWriter writer = new OutputStreamWriter(httpConn.getOutputStream());
			// APP_ID and regId are inserted as-is as the text of the app_id and device_token
			// elements.
			writer.write(	"<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"+
							"<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:WebservicesPortalMobileApp\">"+
						     "<soapenv:Header/>"+
						     "<soapenv:Body>"+
						        "<urn:WebservicesPortalMobileApp.registerAppDevice soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
						           "<return xsi:type=\"urn:registerAppDeviceRequest\">"+
						              "<app_id xsi:type=\"xsd:string\">"+APP_ID+"</app_id>"+
						              "<device_token xsi:type=\"xsd:string\">"+regId+"</device_token>"+
						           "</return>"+		
						       "</urn:WebservicesPortalMobileApp.registerAppDevice>"+
						    "</soapenv:Body>"+
						 "</soapenv:Envelope>");
			// The body has to be written before getInputStream is called, because reading the
			// input completes the request and switches the connection to the response.
			writer.flush();	//send data to server (flush)
			writer.close();
	//OUTPUT - read server responce in buffer
			BufferedInputStream bin = new BufferedInputStream(httpConn.getInputStream());
			byte[] contents = new byte[1024];
			int bytesRead = 0;
			String strFileContents = "";
if(BuildConfig.DEBUG) Log.d("GCMIntentService", "onRegistered: read responce");
			// Each pass replaces strFileContents with the bytes just read, decoded with the
			// platform default charset. The loop ends when read returns -1 at the end of the
			// stream.
			while((bytesRead = bin.read(contents)) != -1) {	//read from buffer
				strFileContents = new String(contents, 0, bytesRead);
			}
if(BuildConfig.DEBUG) Log.d("GCMIntentService", "REGISTRATION RESPONCE: "+strFileContents);
		}
		catch(IOException e)
		{
			try {	// catch error
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];

				// After a failed request this gives the HTTP status, for example 500.
				// getErrorStream then holds the server's error body for such codes.
				int respCode 		= httpConn.getResponseCode();
				InputStream es		= httpConn.getErrorStream();
				if (es != null) {	// there may be no error body
					int ret;
					// The copy stops when read returns 0 or -1.
					while ( (ret = es.read(buf)) > 0) {
						os.write(buf, 0, ret);
					}
					es.close();
				}
				if(BuildConfig.DEBUG) Log.d("GCMIntentService", "onRegistered: Error response "+respCode+": "+new String( os.toByteArray()));
			}
			catch(IOException ex) {
				// A second IOException, for example when no response is available at all, is only
				// logged, so onRegistered never throws.
				if(BuildConfig.DEBUG) Log.d("GCMIntentService", "onRegistered: "+ex);
			}
		}
	}
//-------------------UNREGISTRATION RESPONCE-----------------------------------------------------//
	@Override
	protected void onUnregistered(Context context, String regId) {
		if(BuildConfig.DEBUG) Log.d("GCMIntentService", "onUnregistered: "+regId);
	}
//-------------------MESSAGE RESPONCE------------------------------------------------------------//
@SuppressWarnings("deprecation")
@Override
protected void onMessage(Context context, Intent intent) {
	if(BuildConfig.DEBUG) Log.d("GCMIntentService", "onMessage");
	
	// The flag file is written before the notification is built. Any exception is printed, and the
	// notification is still posted.
	try {
		writeFlagToFile();
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	// The text comes from the "message" extra, and getStringExtra returns null if that extra is
	// absent.
	String message = intent.getStringExtra("message");	// message to display
	NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	Notification note = new Notification(R.drawable.icon,"IRB_Junior_World_Championship",System.currentTimeMillis());

	Intent notificationIntent = new Intent(context, IRB_Junior_World_Championship.class);	// reopen activity
	// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the activity to the front
	// instead of stacking a new copy.
	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	// With request code 0 and flags 0, a matching PendingIntent that already exists is returned
	// rather than a new one.
	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);

	note.setLatestEventInfo(context, "IRB_Junior_World_Championship", message, pendingIntent);
	note.number = count ++;
	note.defaults |= Notification.DEFAULT_SOUND;	// notification action 
	note.defaults |= Notification.DEFAULT_VIBRATE;	// notification action
	note.defaults |= Notification.DEFAULT_LIGHTS;  	// notification action
	note.flags |= Notification.FLAG_AUTO_CANCEL;	// notification action
	// The fixed id 0 makes each message replace the previous notification, while the number field
	// shows the running count. FLAG_AUTO_CANCEL removes the notification when it is tapped.
	notificationManager.notify( 0, note);
}

/**
 * Returns true after the byte is written, and false when the file can't be opened or written.
 * Failing to create the directory is only logged, and the write that follows then reports false.
 */
private Boolean writeFlagToFile() {
    
    File root = Environment.getExternalStorageDirectory();
    
    File vDir = new File(root.getAbsolutePath() + "/download/eMags/" + APP_ID + "/");
    // The directory is created only when it is missing and the storage root is writable. mkdirs
    // also creates any missing parent folders.
    if (!vDir.exists()) {
    	if(root.canWrite()){
    		if(BuildConfig.DEBUG) Log.d("GCMIntentService", "EXTERNAL STORAGE DIR: " + root.getAbsolutePath());
    		if(vDir.mkdirs()){
    			if(BuildConfig.DEBUG) Log.d("GCMIntentService", "directory " + vDir.getAbsolutePath() + " created");
    		}else{
    			if(BuildConfig.DEBUG) Log.d("GCMIntentService", "directory " + vDir.getAbsolutePath() + " was not created");
    		}
    	}else{
    		if(BuildConfig.DEBUG) Log.d("GCMIntentService", "CAN'T WRITE TO ROOT");
    	}
    }
    
    File vFile = new File(vDir.getAbsolutePath(), "rss.flag");
    try {
        FileOutputStream vOutput = new FileOutputStream(vFile);
        // FileOutputStream truncates any earlier content, so after a successful write the file
        // holds exactly one byte.
        vOutput.write("+".getBytes(), 0, 1);
        vOutput.close();
    } catch (FileNotFoundException e) {
    	if(BuildConfig.DEBUG) Log.d("GCMIntentService", "File Not Found: " + e);
    	return false;
    } catch (IOException e) {
    	if(BuildConfig.DEBUG) Log.d("GCMIntentService", "Error: " + e);
    	return false;
    }
    return true;
}
}
