package com.cymevo.marksix;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Fetches a GCM token, passes it to the app server and broadcasts REGISTRATION_SUCCESS or
 * REGISTRATION_ERROR within the app. IntentService runs this on a worker thread, so the blocking
 * token call is allowed here.
 */
public class AppRegistrationIntentService extends IntentService {

    private static String TAG = "AppRegIntentService";

    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    public AppRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The sent_token_to_server flag records whether the last attempt reached the server, so a
        // later run can decide whether to register again.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Intent registrationComplete;

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String senderId = getString(R.string.gcm_id);
            String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token received");

            // The server is called before the flag is set, so any exception it throws leaves the
            // flag false and sends the error broadcast.
            sendRegistrationToServer(token);

            //Mark in the sharedPreferences that the token is sent to the server
            sharedPreferences.edit().putBoolean("sent_token_to_server",true).apply();

            //Notify that registration has completed
            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);

            //Mark in the sharedPreferences that the token is not sent to the server
            sharedPreferences.edit().putBoolean("sent_token_to_server",false).apply();

            //Notify that registration has failed
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }

        //Broadcast the registration result
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token with the package name and version to the app server.
     *
     * @param token The new token
     */
    private void sendRegistrationToServer(String token) {
        String packageName = this.getPackageName();
        // An empty version is sent when the package info cannot be read, so registration still
        // goes ahead.
        String version = "";

        try {
            version = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;
        } catch (Exception e) {
            Log.d(TAG, "Failed to get package version", e);
        }

        AppServer appServer = new AppServer(this);
        appServer.sendRegistrationIdToServer(token, packageName, version);
    }

}
