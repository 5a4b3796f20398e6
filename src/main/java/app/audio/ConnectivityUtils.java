package app.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether a network is connected, through the application context handed to it at start.
 */
public class ConnectivityUtils {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
