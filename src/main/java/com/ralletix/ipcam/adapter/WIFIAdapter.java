/*
 * Shows each ScanResult in the given list as one row of the platform's simple_list_item_1 layout,
 * with its SSID as the text. The list is kept by reference, so notifyDataSetChanged picks up its
 * changes. A null list gives zero rows.
 */
package com.ralletix.ipcam.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per scanned Wi-Fi network, showing its SSID.
 */
public class WIFIAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final List<ScanResult> mList;

	public WIFIAdapter(Context context, List<ScanResult> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds this layout, so only its text is set again.
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		TextView ssid = (TextView) convertView.findViewById(android.R.id.text1);
		ssid.setText(mList.get(position).SSID);
		return convertView;
	}
}
