package com.google.android.gms.location;

/**
 * Stand-in for Google Play Services' location listener, a type that OneSignal's classes load.
 */
public interface LocationListener {
}
