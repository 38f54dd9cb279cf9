package com.c.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnClickListener;

/**
 * Stand-in for an obfuscated class of a dialog library: the dialog, with its builder a_2 and its
 * gravity b. Each member that the app calls is handed on to DialogPlus (com.orhanobut:dialogplus).
 */
public class a {

    private DialogPlus dialog;

    /** Shows the dialog. */
    public void a() {
        dialog.show();
    }

    /** Whether the dialog shows. */
    public boolean b() {
        return dialog.isShowing();
    }

    /** Dismisses the dialog. */
    public void c() {
        dialog.dismiss();
    }

    /** The view that holds the list with its header and footer. */
    public View d() {
        return dialog.getHolderView();
    }

    /** The dialog's gravity. */
    public enum b {
        CENTER(Gravity.CENTER);

        private final int gravity;

        b(int gravity) {
            this.gravity = gravity;
        }
    }

    /** The dialog's builder. */
    public static class a_2 {

        private final DialogPlusBuilder builder;
        private final a dialog = new a();

        public a_2(Context context) {
            builder = DialogPlus.newDialog(context);
        }

        public a_2 a(d holder) {
            builder.setContentHolder(holder);
            return this;
        }

        public a_2 a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public a_2 a(int footerLayout) {
            builder.setFooter(footerLayout);
            return this;
        }

        public a_2 b(int headerLayout) {
            builder.setHeader(headerLayout);
            return this;
        }

        public a_2 a(b gravity) {
            builder.setGravity(gravity.gravity);
            return this;
        }

        public a_2 a(BaseAdapter adapter) {
            builder.setAdapter(adapter);
            return this;
        }

        public a_2 a(final g listener) {
            builder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(DialogPlus plus, View view) {
                    listener.a(dialog, view);
                }
            });
            return this;
        }

        public a a() {
            dialog.dialog = builder.create();
            return dialog;
        }
    }
}
