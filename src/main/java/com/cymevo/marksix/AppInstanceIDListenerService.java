/*
 * Responds to an instance ID token refresh by starting AppRegistrationIntentService. The empty
 * constructor gives the system a no-argument constructor.
 */
package com.cymevo.marksix;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class AppInstanceIDListenerService extends InstanceIDListenerService {
    public AppInstanceIDListenerService() {
    }

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, AppRegistrationIntentService.class);
        startService(intent);
    }
}
