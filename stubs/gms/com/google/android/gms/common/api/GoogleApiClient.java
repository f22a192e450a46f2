package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services, which no registry here serves: only the types that OneSignal's
 * classes load. OneSignal finds no Play Services at run time and goes on without location.
 */
public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener {
    }
}
