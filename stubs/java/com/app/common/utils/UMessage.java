package com.app.common.utils;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the maker's message helper (stubs/, see README): a short toast. */
public class UMessage {
	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
