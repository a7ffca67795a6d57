/*
 * Shows recorded playback clips as one list row per hour. The constructor sorts the caller's list
 * in place, latest hour first, then splits it into groups of records with the same hour. getView
 * takes one group per row: the title and help button show only on the first row, and image_di
 * shows only on the last. initText fills up to 20 numbered slots with each record's time and event
 * icon. Tapping a slot calls startPlayback, which opens NewPlayback_Acty with the camera's fields
 * and that record's start time.
 */
package com.ralletix.ipcam.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralletix.ipcam.activity.NewPlayback_Acty;
import com.ralletix.ipcam.bean.Camera_Message;
import com.sz.jalnonor.R;
import com.sz.qw.dialog.AnimationDialogClickListener;
import com.sz.qw.dialog.HintPlayBackDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class BackMenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mAct;
	/**
	 * The group being filled while the constructor runs; once construction ends it still refers to
	 * the last group.
	 */
	List<PlayItem> hourItems;
	/**
	 * One list per distinct hour, latest hour first; grouping only creates a list when it adds a
	 * record, so no group is empty.
	 */
	List<List<PlayItem>> hourGroups;
	Camera_Message camera_Message;

	public BackMenuAdapter(Activity act, List<PlayItem> playItems,
			Camera_Message camera_Message) {
		mAct = act;
		this.camera_Message = camera_Message;
		mInflater = LayoutInflater.from(act);
		if (playItems == null) {
			hourGroups = new ArrayList<List<PlayItem>>();
		} else {
			// 按小时倒序排列
			Comparator<PlayItem> comp = new Comparator<PlayItem>() {
				@Override
				public int compare(PlayItem p1, PlayItem p2) {
					// Returns 1 when p1's hour is smaller, so larger hours sort first; equal hours
					// give 0, and because Collections.sort is stable, same-hour records keep their
					// input order.
					int i = 0;
					if (p1.getHour() < p2.getHour()) {
						i = 1;
					} else {
						if (p1.getHour() != p2.getHour()) {
							i = -1;
						}
					}
					return i;
				}
			};
			Collections.sort(playItems, comp);
			// 同一小时的记录归为一组
			int groupHour = -1;
			hourGroups = new ArrayList<List<PlayItem>>();
			for (int i = 0; i < playItems.size(); i++) {
				// Works because the list is already sorted, so equal hours are adjacent. Trace for
				// hours [3,3,1]: i=0 starts group [3] (no earlier group to add), i=1 extends it to
				// [3,3], i=2 adds [3,3] and starts [1], and the last-index check adds [1], giving
				// [[3,3],[1]]. An empty list never enters the loop, so no rows are produced.
				if (groupHour == playItems.get(i).getHour()) {
					hourItems.add(playItems.get(i));
				} else {
					if (hourItems != null) {
						hourGroups.add(hourItems);
					}
					groupHour = playItems.get(i).getHour();
					hourItems = new ArrayList<PlayItem>();
					hourItems.add(playItems.get(i));
				}
				if (i == playItems.size() - 1) {
					hourGroups.add(hourItems);
				}
			}
		}
	}

	public void setClick(int position) {

	}

	class ViewHolder {
		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}

		@ViewInject(R.id.image6)
		ImageView image6;
		@ViewInject(R.id.text6)
		TextView text6;
		@ViewInject(R.id.image5)
		ImageView image5;
		@ViewInject(R.id.text5)
		TextView text5;
		@ViewInject(R.id.image4)
		ImageView image4;
		@ViewInject(R.id.text4)
		TextView text4;
		@ViewInject(R.id.image3)
		ImageView image3;
		@ViewInject(R.id.text3)
		TextView text3;
		@ViewInject(R.id.image2)
		ImageView image2;
		@ViewInject(R.id.text2)
		TextView text2;
		@ViewInject(R.id.image1)
		ImageView image1;
		@ViewInject(R.id.text1)
		TextView text1;
		@ViewInject(R.id.relativeLayout1)
		RelativeLayout relativeLayout1;
		@ViewInject(R.id.relativeLayout2)
		RelativeLayout relativeLayout2;
		@ViewInject(R.id.relativeLayout3)
		RelativeLayout relativeLayout3;
		@ViewInject(R.id.relativeLayout4)
		RelativeLayout relativeLayout4;
		@ViewInject(R.id.relativeLayout5)
		RelativeLayout relativeLayout5;
		@ViewInject(R.id.relativeLayout6)
		RelativeLayout relativeLayout6;
		@ViewInject(R.id.linearLayout_item)
		LinearLayout linearLayout_item;
		@ViewInject(R.id.image_di)
		ImageView image_di;
		@ViewInject(R.id.image_menu)
		TextView image_menu;
		@ViewInject(R.id.image_help)
		ImageView image_help;
		@ViewInject(R.id.text_title)
		TextView text_title;
		@ViewInject(R.id.frameLayout_title)
		FrameLayout frameLayout_title;
	}

	@Override
	public int getCount() {
		return hourGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return hourGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.play_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Safe because every group holds at least one record; the first record supplies the hour
		// label for the whole row.
		PlayItem menu_Item = hourGroups.get(position).get(0);
		// Every branch sets visibility explicitly, because convertView may be a recycled row from
		// another position. A single-row list takes the first branch and still shows image_di.
		if (position == 0) {
			holder.frameLayout_title.setVisibility(View.VISIBLE);
			holder.image_help.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HintPlayBackDialog hintDialog = new HintPlayBackDialog(
							mAct);
					hintDialog.setCanceledOnTouchOutside(false);
					hintDialog
							.setMiddleListener(new AnimationDialogClickListener() {

								@Override
								public void onAnimationDialogClick(Object oj) {
									LogUtils.e("****I Know***");
								}
							});
					hintDialog.show();
				}
			});
			holder.text_title.setVisibility(View.GONE);
			holder.image_di.setVisibility(View.INVISIBLE);
			if (position == hourGroups.size() - 1) {
				holder.image_di.setVisibility(View.VISIBLE);
			}
		} else if (position == hourGroups.size() - 1) {
			holder.image_di.setVisibility(View.VISIBLE);
			holder.frameLayout_title.setVisibility(View.GONE);
		} else {
			holder.image_di.setVisibility(View.INVISIBLE);
			holder.frameLayout_title.setVisibility(View.GONE);
		}

		int size = hourGroups.get(position).size();
		// The hour is not zero-padded: hour 9 shows "9:00", and hour 14 shows "14:00".
		holder.image_menu.setText(menu_Item.getHour() + ":00");
		LogUtils.e("-----------1:" + menu_Item.getHour() + ":00");
		LogUtils.e("------size()-----2:" + size);
		LogUtils.e("------getMinute-----3:"
				+ hourGroups.get(position).get(0).getMinute());
		initText(view, size, hourGroups.get(position), position);
		return view;
	}

	private void startPlayback(long startTime) {
		// Copies the camera's id, name, connection status, viewing account, password and channel
		// into the extras, plus the chosen record's start time.
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", camera_Message.getmDevUID());
		bundle.putString("dev_uuid", camera_Message.getmDevUUID());
		bundle.putString("dev_nickname", camera_Message.getmDevNickName());
		bundle.putString("conn_status", camera_Message.getConn_status());
		bundle.putString("view_acc", camera_Message.getmViewAcc());
		bundle.putString("view_pwd", camera_Message.getmViewPwd());
		bundle.putInt("camera_channel", camera_Message.getmCameraChannel());
		bundle.putLong("startTime", startTime);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(mAct, NewPlayback_Acty.class);
		mAct.startActivity(intent);
	}

	/**
	 * Pads to two digits for the time label: 5 becomes "05", and 12 stays "12".
	 */
	private String getMinute(int minute) {
		if (minute >= 10) {
			return minute + "";
		} else {
			return "0" + minute;
		}
	}

	/**
	 * Slot views are looked up by name ("relativeLayout", "image" and "text" plus n) in package
	 * com.sz.jalnonor. Layout ids must follow this numbering, and the package string must match
	 * the app's resources.
	 */
	private void initText(View view, int size, final List<PlayItem> myItems,
			int position) {

		// 最多显示20条记录
		for (int i = 0; i < myItems.size(); i++) {
			// Records past the 20th are skipped. Slot numbers start at 1, so record index 0 fills
			// relativeLayout1, image1 and text1.
			if (i < 20) {
				final int index = i;
				int s = i + 1;
				int resID = mAct.getResources().getIdentifier(
						"relativeLayout" + s, "id", "com.sz.jalnonor");
				RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(resID);
				relativeLayout.setVisibility(View.VISIBLE);
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// index is a final copy of i, so each slot's listener opens the start time
						// of its own record, not the loop's last value.
						startPlayback(myItems.get(index).getStart_time());
					}
				});
				ImageView imageView = (ImageView) view.findViewById(mAct
						.getResources().getIdentifier("image" + s, "id",
								"com.sz.jalnonor"));
				// Type 0 gets icon_lishi and type 1 gets icon_yichang; any other type leaves
				// whatever background the recycled slot already had.
				if (myItems.get(i).getEvent_type() == 0) {
					imageView.setBackground(mAct.getResources().getDrawable(
							R.drawable.icon_lishi));
				} else if (myItems.get(i).getEvent_type() == 1) {
					imageView.setBackground(mAct.getResources().getDrawable(
							R.drawable.icon_yichang));
				}
				TextView textView = (TextView) view.findViewById(mAct.getResources().getIdentifier(
								"text" + s, "id", "com.sz.jalnonor"));
				// For example, hour 14 and minute 5 give "14:05".
				textView.setText(myItems.get(i).getHour()
						+ ":"
						+ getMinute(myItems.get(i).getMinute()));
			}
		}
		// Every row (rows are recycled) hides the unused slots after its last record.
		if (size < 20) {
			LogUtils.e("----------size:" + size);
			// For size 3, slots 4 through 20 are set GONE, so records from a recycled longer row
			// do not remain visible.
			for (int i = 0; i < 20; i++) {
				if (i >= size) {
					int s = i + 1;
					int resID = mAct.getResources().getIdentifier(
							"relativeLayout" + s, "id", "com.sz.jalnonor");
					RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(resID);
					relativeLayout.setVisibility(View.GONE);
				}
			}
		}

		// The loop above has already made slot 2 GONE; switching it to INVISIBLE keeps its space,
		// so a lone record keeps the width it would have beside a second one.
		if (size == 1) {
			int resID = mAct.getResources().getIdentifier(
					"relativeLayout2", "id", "com.sz.jalnonor");
			RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(resID);
			relativeLayout.setVisibility(View.INVISIBLE);
		}
	}
}
