/*
 * Inflates a row layout once and sets the holder as the row view's tag, so that get can return the
 * same holder when ListView hands the row back for reuse. Views are found through getView, which
 * keeps each id's result in a SparseArray. The setters use that lookup and return this, so calls
 * can be chained.
 */
package com.ralletix.ipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row of a CommAdapter: the inflated layout and its views, looked up once by id.
 */
public class CommViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	/**
	 * attachToRoot is false because the parent only supplies layout params; the adapter returns
	 * the view and ListView adds it itself.
	 */
	private CommViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** The holder of a recycled row, or a new row inflated from the layout. */
	static CommViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId) {
		// A recycled view tagged with anything else gets a fresh row instead of a failed cast.
		if (convertView != null && convertView.getTag() instanceof CommViewHolder)
			return (CommViewHolder) convertView.getTag();
		return new CommViewHolder(context, parent, layoutId);
	}

	View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int id) {
		View view = mViews.get(id);
		if (view == null) {
			view = mConvertView.findViewById(id);
			// A null result is stored too, but get then returns null again, so a missing id is
			// searched on each call.
			mViews.put(id, view);
		}
		// The cast is unchecked, so a wrong V fails with ClassCastException at the caller's
		// assignment.
		return (V) view;
	}

	public CommViewHolder setText(int id, String text) {
		TextView view = getView(id);
		view.setText(text);
		return this;
	}

	public CommViewHolder setImageResource(int id, int resId) {
		ImageView view = getView(id);
		view.setImageResource(resId);
		return this;
	}

	public CommViewHolder setImageBitmap(int id, Bitmap bitmap) {
		ImageView view = getView(id);
		view.setImageBitmap(bitmap);
		return this;
	}
}
