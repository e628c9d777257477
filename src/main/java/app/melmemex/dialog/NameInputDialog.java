/*
 * Shows an editable text field, optionally under a title, filled in advance with text, and reports
 * the entered value through callback. onCreate inflates the layout and then setUpViews copies text
 * into the field. The OK handler copies the field back into text before it invokes callback, so
 * getText returns the value that was passed on. The handler does not close the dialog, and
 * showError can mark the field with a message, for example after the caller rejects a value.
 */
package app.melmemex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsalor.otdrassistant.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NameInputDialog extends Dialog {
    public final boolean showTitle;
    public String text;
    public Function1<? super String, Unit> callback;

    public NameInputDialog(Context context, boolean showTitle, String text, Function1<? super String, Unit> callback) {
        super(context);
        this.showTitle = showTitle;
        this.text = text;
        this.callback = callback;
    }

    public NameInputDialog(Context context, boolean showTitle, String text) {
        // Without a callback, clicking OK only updates text.
        this(context, showTitle, text, null);
    }

    // Bit 8 of the mask leaves the callback unset.
    public NameInputDialog(Context context, boolean showTitle, String text, Function1 callback, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, showTitle, text, (defaultsMask & 8) != 0 ? null : callback);
    }

    public final Function1<String, Unit> getCallback() {
        return (Function1<String, Unit>) this.callback;
    }

    public final void setCallback(Function1<? super String, Unit> callback) {
        this.callback = callback;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Use only after onCreate, because the field is looked up in the inflated layout.
     */
    public final void showError(String message) {
        EditText editText = (EditText) findViewById(R.id.editText);
        editText.setError(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name);
        setUpViews();
    }

    public final void setUpViews() {
        View title = findViewById(R.id.title_textView);
        // A hidden title takes no space.
        title.setVisibility(this.showTitle ? View.VISIBLE : View.GONE);
        EditText editText = (EditText) findViewById(R.id.editText);
        editText.setText(this.text);
        // Puts the cursor after the last character, e.g. index 3 for "abc"; text must be non-null
        // at this point.
        editText.setSelection(this.text.length());
        ((TextView) findViewById(R.id.ok_TextView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EditText input = (EditText) NameInputDialog.this.findViewById(R.id.editText);
                // Stored before the callback runs so that getText inside the callback already sees
                // the edited value.
                NameInputDialog.this.setText(input.getText().toString());
                Function1<String, Unit> listener = NameInputDialog.this.getCallback();
                if (listener != null) {
                    listener.invoke(NameInputDialog.this.getText());
                }
            }
        });
    }
}
