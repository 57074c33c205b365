/*
 * Feeds the options-menu grid, one grid_item view per title, with the icon and title taken from
 * the same index. The two arrays are used as given, and images must hold at least as many entries
 * as titles.
 */
package com.solrano.trafficmonitor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrano.trafficmonitor.R;

/**
 * Items of the options-menu grid: images and titles are matched by index.
 */
public class MenuAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mImages;
	private String[] mTitles;

	public MenuAdapter(Context context, int[] images, String[] titles) {
		mContext = context;
		mImages = images;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		// The item count comes from titles alone.
		return mTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no recycled view to rebind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.image)).setImageResource(mImages[position]);
		((TextView) convertView.findViewById(R.id.text)).setText(mTitles[position]);
		return convertView;
	}
}
