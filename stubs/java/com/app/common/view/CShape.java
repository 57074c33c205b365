package com.app.common.view;

import android.graphics.drawable.GradientDrawable;

/** Stand-in for the maker's shape helper (stubs/, see README): a filled, stroked rectangle. */
public class CShape {
	/**
	 * @param radii per-corner radii (8 values) used instead of radius when not null
	 * @param dashWidth dash length of the stroke; 0 draws it solid
	 */
	public static GradientDrawable creatSolidShapeDrawable(int fillColor, int radius, int strokeColor,
			float[] radii, int strokeWidth, int dashWidth) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		if (radii != null) {
			drawable.setCornerRadii(radii);
		} else {
			drawable.setCornerRadius(radius);
		}
		drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashWidth);
		return drawable;
	}
}
