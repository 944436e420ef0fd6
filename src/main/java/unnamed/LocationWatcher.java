/*
 * Reports changes under watched content URIs, including descendants, to one listener on the main
 * thread. Each register call adds its own observer to observers, so registering a URI twice
 * reports each of its changes twice. unregister detaches every observer from the activity's
 * content resolver and empties the list.
 */
package unnamed;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Watches content URIs (and their descendants) and tells the listener which URI changed.
 */
public class LocationWatcher {
    public final Activity activity;
    public final Listener listener;
    public final ArrayList<ContentObserver> observers = new ArrayList<>();

    public interface Listener {
        void onContentChanged(Uri uri);
    }

    public LocationWatcher(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void register(final Uri uri) {
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                // When the change carries no URI, the URI this observer was registered for is
                // reported instead.
                listener.onContentChanged(changed != null ? changed : uri);
            }
        };
        activity.getContentResolver().registerContentObserver(uri, true, observer);
        observers.add(observer);
    }

    public void unregister() {
        for (ContentObserver observer : observers) {
            activity.getContentResolver().unregisterContentObserver(observer);
        }
        observers.clear();
    }
}
