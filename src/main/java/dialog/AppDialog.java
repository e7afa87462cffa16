/*
 * Builds a plain AlertDialog from the public fields of a mutable Builder and hands the OK callback
 * this wrapper, so listeners can reach alertDialog. Builder fields are read once in the
 * constructor, so changes after build() have no effect.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's message dialog: a title, a message and one OK button whose listener gets this wrapper.
 */
public class AppDialog {
    public final AlertDialog alertDialog;

    public AppDialog(Builder builder) {
        alertDialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(builder.cancelable)
                .setPositiveButton(builder.okText, (d, which) -> builder.okListener.onClick(this))
                .create();
        // Set on the created dialog, because AlertDialog.Builder has no setter for outside
        // touches.
        alertDialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    public void show() {
        alertDialog.show();
    }

    public static class Builder {
        public final Context context;
        /** Whether the back key cancels the dialog. */
        public boolean cancelable = true;
        /** Whether a touch outside the dialog cancels it. */
        public boolean canceledOnTouchOutside = true;
        public String title;
        public String message;
        /** Text of the OK button. */
        public String okText;
        /** Action of the OK button. */
        public AppDialogListener okListener;

        public Builder(Context context) {
            this.context = context;
        }

        public AppDialog build() {
            return new AppDialog(this);
        }
    }
}
