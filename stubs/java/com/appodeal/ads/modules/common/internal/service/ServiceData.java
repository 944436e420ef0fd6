// Stand-in for the Appodeal SDK.
package com.appodeal.ads.modules.common.internal.service;

public abstract class ServiceData {

    public static final class Firebase extends ServiceData {

        public Firebase(String appInstanceId, Object keywords) {
        }

        public Firebase copy(String appInstanceId) {
            return null;
        }
    }
}
