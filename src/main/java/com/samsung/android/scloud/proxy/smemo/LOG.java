/*
 * Wraps android.util.Log so that i, d, v, w and e write only while bLogEnabled is true, which
 * starts from BuildConfig.DEBUG, while f always writes at info level.
 */
package com.samsung.android.scloud.proxy.smemo;

import android.util.Log;

public class LOG {
	private static boolean bLogEnabled = BuildConfig.DEBUG;

	public static void i(String tag, String msg) {
		if (bLogEnabled) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (bLogEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (bLogEnabled) {
			Log.v(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (bLogEnabled) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (bLogEnabled) {
			Log.e(tag, msg);
		}
	}

    // Logs regardless of bLogEnabled
    public static void f(String tag, String msg) {
        Log.i(tag, msg);
    }
}
