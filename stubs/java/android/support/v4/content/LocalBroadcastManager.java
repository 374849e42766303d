// Stand-in for the Android support library's android.support.v4.content.LocalBroadcastManager.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {

    private static final String TAG = "LocalBroadcastManager";
    private static LocalBroadcastManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> mRegistrations = new ArrayList<>();

    private static class Registration {
        final BroadcastReceiver mReceiver;
        final IntentFilter mFilter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            mReceiver = receiver;
            mFilter = filter;
        }
    }

    private LocalBroadcastManager(Context context) {
        mContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // Replaces the instance when the application context differs, which drops every
        // registration; the library creates one instance and keeps it.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mRegistrations) {
            mRegistrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mRegistrations) {
            for (int i = mRegistrations.size() - 1; i >= 0; i--) {
                if (mRegistrations.get(i).mReceiver == receiver) {
                    mRegistrations.remove(i);
                }
            }
        }
    }

    public boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        synchronized (mRegistrations) {
            for (final Registration registration : mRegistrations) {
                if (registration.mFilter.match(mContext.getContentResolver(), intent, false, TAG) < 0) {
                    continue;
                }
                matched = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mRegistrations) {
                            if (!mRegistrations.contains(registration)) {
                                return;
                            }
                        }
                        registration.mReceiver.onReceive(mContext, intent);
                    }
                });
            }
        }
        return matched;
    }
}
