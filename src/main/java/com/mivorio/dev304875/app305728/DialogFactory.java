/*
 * Builds and fills the quit confirmation dialog. create makes an AlertDialog whose OK finishes the
 * activity and whose cancel only dismisses it. prepare then sets the message from the owner
 * activity's title.
 */
package com.mivorio.dev304875.app305728;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Dialog 0 of the screens: asks whether to quit the screen.
 */
final class DialogFactory {

    static Dialog create(final Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(R.string.quit).setMessage("").setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }).create();
    }

    /**
     * Precondition: the dialog has an owner activity. getOwnerActivity returns null for a dialog
     * with no owner, and this line then dereferences it.
     */
    static void prepare(Dialog dialog) {
        ((AlertDialog)dialog).setMessage(dialog.getContext().getString(R.string.quit_message, dialog.getOwnerActivity().getTitle()));
    }
}
