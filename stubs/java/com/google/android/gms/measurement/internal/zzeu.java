// Stand-in for the Firebase Analytics SDK (play-services-measurement).
package com.google.android.gms.measurement.internal;

public final class zzeu {

    public zzes zzd() {
        return new zzes();
    }

    public zzes zzk() {
        return new zzes();
    }
}
