// Stand-in for the Firebase Analytics SDK (play-services-measurement).
package com.google.android.gms.measurement.internal;

public final class zzge {

    public zzeu zzay() {
        return new zzeu();
    }
}
