// Stand-in for the Firebase Analytics SDK (play-services-measurement).
package com.google.android.gms.measurement.internal;

public final class zzes {

    public void zza(String message) {
    }
}
