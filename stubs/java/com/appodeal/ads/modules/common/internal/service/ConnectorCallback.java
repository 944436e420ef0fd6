// Stand-in for the Appodeal SDK.
package com.appodeal.ads.modules.common.internal.service;

public interface ConnectorCallback {
    void onServiceDataUpdated(ServiceData data);
}
