// Stand-in for the Appodeal SDK.
package com.appodeal.ads.services.stack_analytics.crash_hunter;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class a {
    public AtomicLong g = new AtomicLong();
    public final AtomicBoolean h = new AtomicBoolean();
}
