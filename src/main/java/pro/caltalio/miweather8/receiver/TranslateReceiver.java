/*
 * Hands every broadcast it receives to Prefs.startTranslate, without reading the intent's action
 * or extras.
 */
package pro.caltalio.miweather8.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pro.caltalio.miweather8.util.Prefs;

public class TranslateReceiver  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Prefs.startTranslate(context);
	}

}
