/*
 * Holds a static enabled switch that starts false; resetFlag sets it false and no method here sets
 * it true.
 */
package com.syrobex.allvideodownloader.flags;

import android.app.Activity;

public class Flags {

	public static boolean enabled = false;

	public static void readFlag(Activity context) {
		boolean flag = enabled;
		return;
	}

	public static void checkFlag() {
		if (enabled) {
		}
	}

	public static void resetFlag(Activity context) {
		enabled = false;
	}
}
