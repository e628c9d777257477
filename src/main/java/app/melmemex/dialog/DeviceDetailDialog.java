/*
 * Shows the device-detail layout as a dialog, and clicking its OK text view cancels the dialog.
 */
package app.melmemex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsalor.otdrassistant.R;

public final class DeviceDetailDialog extends Dialog {
    public DeviceDetailDialog(Context context) {
        // Theme id 0 makes Dialog use the default dialog theme of the context.
        this(context, 0);
    }

    public DeviceDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpViews();
    }

    public final void setUpViews() {
        setContentView(R.layout.dialog_device_detail);
        ((TextView) findViewById(R.id.ok_textView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DeviceDetailDialog.this.cancel();
            }
        });
    }
}
