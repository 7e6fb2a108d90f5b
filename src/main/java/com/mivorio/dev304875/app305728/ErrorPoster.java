package com.mivorio.dev304875.app305728;

import android.widget.Toast;

/**
 * Shows an RssService error message on the thread the service was created on.
 */
final class ErrorPoster implements Runnable {
    final RssService service;
    private final String message;

    ErrorPoster(RssService service, String message) {
        this.service = service;
        this.message = message;
    }

    public final void run() {
        Toast.makeText(service, message, Toast.LENGTH_LONG).show();
    }
}
