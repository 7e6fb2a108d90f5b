package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in the app that views it; throws ActivityNotFoundException when none does.
 */
final class IntentHelper {
    static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
