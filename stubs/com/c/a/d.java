package com.c.a;

import com.orhanobut.dialogplus.ListHolder;

/**
 * Stand-in for an obfuscated class of a dialog library: the holder that shows the dialog's
 * content as a list, DialogPlus's ListHolder.
 */
public class d extends ListHolder {
}
