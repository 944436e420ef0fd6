package core;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches a content URI (and those below it) between {@link #start} and {@link #stop}; each
 * change goes to the callback on the main thread.
 */
public class NetworkMonitor {
    public final Context context;
    public final Callback callback;
    public ContentObserver observer = null;

    public NetworkMonitor(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start(Uri uri) {
        stop();
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                callback.onUriChanged(changed);
            }
        };
        this.context.getContentResolver().registerContentObserver(uri, true, this.observer);
    }

    public void stop() {
        if (this.observer != null) {
            this.context.getContentResolver().unregisterContentObserver(this.observer);
            this.observer = null;
        }
    }

    /** Told when the watched content changed. */
    public interface Callback {
        void onUriChanged(Uri uri);
    }
}
