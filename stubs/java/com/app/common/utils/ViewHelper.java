package com.app.common.utils;

import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;

/** Stand-in for the maker's layout-parameter helper (stubs/, see README). */
public class ViewHelper {
	public static LinearLayout.LayoutParams getLLParam(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	public static FrameLayout.LayoutParams getFLParam(int width, int height, int gravity) {
		return new FrameLayout.LayoutParams(width, height, gravity);
	}

	public static Gallery.LayoutParams getGLParam(int width, int height) {
		return new Gallery.LayoutParams(width, height);
	}
}
