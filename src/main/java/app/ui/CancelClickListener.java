package app.ui;

import android.content.DialogInterface;

/**
 * Stateless, so one shared INSTANCE serves every dialog; cancelling also fires any cancel
 * listener.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    public static final CancelClickListener INSTANCE;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    static {
        INSTANCE = new CancelClickListener();
    }
}
