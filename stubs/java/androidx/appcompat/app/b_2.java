/*
 * Each setter stores its value on one framework dialog builder and returns itself for chaining;
 * a() then creates the dialog.
 */
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the library's alert dialog; its builder a_2 is on android.app.AlertDialog.
 */
public class b_2 {

    public static class a_2 {

        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a_2 f(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 g(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public a_2 j(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialog a() {
            return builder.create();
        }
    }
}
