package com.c.a;

import android.view.View;

/**
 * Stand-in for an obfuscated interface of a dialog library: told of each click on the dialog's
 * header and footer views.
 */
public interface g {
    void a(a dialog, View view);
}
