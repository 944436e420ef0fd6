// Stand-in for the Appodeal SDK.
package com.appodeal.ads.modules.common.internal.log

fun logInternal(tag: String, message: String) {
}
