// Stand-in for the Locus location library.
package com.birjuvachhani.locus;

import com.google.android.gms.location.FusedLocationProviderClient;

public final class d {

    public FusedLocationProviderClient a() {
        return null;
    }
}
