package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the network; context is set by AudioCacheService when it is created.
 */
final class ConnectivityUtil {
    static Context context;

    private static ConnectivityManager manager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static boolean isAvailable() {
        NetworkInfo info = manager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Metered (cellular) data may be used unless the user has turned Data Saver on.
     */
    static boolean cellularUseAllowed() {
        return manager().getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    static boolean streamingUseAllowed() {
        return isAvailable() && (!manager().isActiveNetworkMetered() || cellularUseAllowed());
    }
}
