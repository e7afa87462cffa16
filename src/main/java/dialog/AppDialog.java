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
                .setTitle(builder.c)
                .setMessage(builder.d)
                .setCancelable(builder.a)
                .setPositiveButton(builder.e, (d, which) -> builder.h.onClick(this))
                .create();
        alertDialog.setCanceledOnTouchOutside(builder.b);
    }

    /**
     * Shows the dialog.
     */
    public void a() {
        alertDialog.show();
    }

    public static class Builder {
        public final Context context;
        /** Whether the back key cancels the dialog. */
        public boolean a = true;
        /** Whether a touch outside the dialog cancels it. */
        public boolean b = true;
        /** Title. */
        public String c;
        /** Message. */
        public String d;
        /** Text of the OK button. */
        public String e;
        /** Action of the OK button. */
        public AppDialogListener h;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Builds the dialog.
         */
        public AppDialog a() {
            return new AppDialog(this);
        }
    }
}
