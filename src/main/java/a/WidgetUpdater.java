package a;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Runs a widget type's render service for an intent its provider received; the service redraws
 * every placed widget of that type and handles the tap actions.
 */
public class WidgetUpdater {
    public final Context context;
    public final Class<?> serviceClass;

    public WidgetUpdater(Context context, Class<?> serviceClass) {
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
    }

    public void update(Intent intent) {
        Intent service = new Intent(intent).setClass(this.context, this.serviceClass);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.context.startForegroundService(service);
        } else {
            this.context.startService(service);
        }
    }
}
