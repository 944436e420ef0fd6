// Stand-in for the Appodeal SDK.
package com.appodeal.ads.services.firebase;

import com.appodeal.ads.modules.common.internal.service.ConnectorCallback;
import com.appodeal.ads.modules.common.internal.service.ServiceData;

public class FirebaseService {
    public ServiceData.Firebase f_3;
    public ConnectorCallback b;
}
