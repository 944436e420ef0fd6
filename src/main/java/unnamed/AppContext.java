package unnamed;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class AppContext {
    public static AppContext instance;
    public final Context context;

    public AppContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new AppContext(context);
    }

    public static AppContext get() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
