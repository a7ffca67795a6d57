package com.ralletix.ipcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralletix.ipcam.interfaces.ResultOnClicklistenter;

import java.util.List;

/**
 * A list adapter over the caller's own list (kept by reference, so notifyDataSetChanged shows
 * its changes); each row is the given layout, filled in by convert.
 */
public abstract class CommAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private final List<T> mDatas;
	protected ResultOnClicklistenter onViewClick;
	private final int mLayoutId;

	public CommAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	public abstract void convert(CommViewHolder helper, int position, T item);

	public void setOnViewClick(ResultOnClicklistenter onViewClick) {
		this.onViewClick = onViewClick;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommViewHolder holder = CommViewHolder.get(mContext, convertView, parent, mLayoutId);
		convert(holder, position, getItem(position));
		return holder.getConvertView();
	}
}
