/*
 * Builds a list adapter that sorts a day's playback items by hour, highest hour first, and groups
 * them so each list row shows one hour. The constructor sorts and groups once into hourGroups.
 * getView then reads a group, labels the row with its hour, wires up to six tap targets through
 * initClick and lays out the group's times two per line through initText. A tap calls
 * startPlayback, which packs the camera's connection details and the chosen start time into an
 * Intent for NewPlayback_Acty. The first row also carries a title bar with a help dialog, and the
 * last row shows an extra image.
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
public class BackMenuAdapter22 extends BaseAdapter
{

	/**
	 * Host screen, used to inflate views, build rows, show the help dialog and start the playback
	 * activity.
	 */
	private Activity mAct;
	private LayoutInflater mInflater;
	/**
	 * One inner list per distinct hour, ordered from the highest hour down; each inner list is
	 * non-empty, so getView can always read element 0.
	 */
	List<List<PlayItem>> hourGroups;
	/**
	 * Working list for the hour being grouped in the constructor; after a non-empty list is
	 * grouped it still refers to the last group.
	 */
	List<PlayItem> hourItems;
	/**
	 * Source of the device identity and login fields that startPlayback copies into the launch
	 * Intent.
	 */
	Camera_Message camera_Message;
	public void setClick(int position){
		
	}

	/**
	 * A null list yields no rows. Otherwise the caller's list is sorted in place, so its order
	 * changes for anyone else holding it.
	 */
	public BackMenuAdapter22(Activity act, final List<PlayItem> playItems,Camera_Message camera_Message)
	{
	
	
		mAct = act;
		this.camera_Message=camera_Message;
		mInflater = LayoutInflater.from(act);
		if(playItems==null){
			
			hourGroups=new ArrayList<List<PlayItem>>();
		}else{
			// Orders by hour descending: for hours 3 and 5 the result is 1, so the item with hour
			// 3 sorts after the one with hour 5; equal hours return 0.
			Comparator<PlayItem> comp = new Comparator<PlayItem>()
	        {  
				public int compare(PlayItem p1, PlayItem p2) 
	            {  
	                  
	                return 
	                	
	                (p1.getHour() < p2.getHour() ) 
	                   ? 1:( (p1.getHour() == p2.getHour())? 0:
	                	(p1.getHour() > p2.getHour() ) ? -1:1);// 等于0==0 小于0：1 大于0：-1  
	                  
	            }  
	        };  
	       
	        // Collections.sort is stable, so items sharing an hour keep their incoming order
	        // inside the group.
	        Collections.sort(playItems, comp);
	        int groupHour=-1;
	        hourGroups=new ArrayList<List<PlayItem>>();
			// Walks the sorted items, opening a new group whenever the hour changes and closing
			// the previous one. Example: hours 9, 9, 7 give groups [9, 9] and [7]; the 7 group is
			// added by the end-of-list check, not by a later hour change.
			for(int i=0;i<playItems.size();i++){
				
				if(groupHour==playItems.get(i).getHour()){
					hourItems.add(playItems.get(i));
				}else{
					// Null only before the first group has been opened, so nothing is added on the
					// first item.
					if(hourItems!=null){
						hourGroups.add(hourItems);
					}
				    groupHour=playItems.get(i).getHour();
					hourItems = new ArrayList<PlayItem>();
					hourItems.add(playItems.get(i));
				}
				// The last group has no following hour change to close it, so it is added here.
				if(i==playItems.size()-1){
					hourGroups.add(hourItems);
				}
			}
			
		}
		

	}

	
	@Override
	public int getCount()
	{
		
		// One row per hour group; zero when the constructor got null or an empty list.
		return hourGroups.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the whole list of items for that hour, not a single item.
		return hourGroups.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// Recycled rows reuse their holder from the view tag, so every visibility below is set
		// explicitly rather than left to layout defaults.
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.play_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			
		}
		// The group's first item supplies the hour shown in the row label.
		final PlayItem menu_Item = hourGroups.get(position).get(0);
		
		// Only the top row shows the title bar with its help button; a single-row list also gets
		// the bottom image here, because position 0 is then also the last.
		if(position==0){
			holder.frameLayout_title.setVisibility(View.VISIBLE);
			
			holder.image_help.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					HintPlayBackDialog hintDialog = new HintPlayBackDialog(mAct);
					hintDialog.setCanceledOnTouchOutside(false);
					hintDialog.setMiddleListener(new AnimationDialogClickListener()
					{
						@Override
						public void onAnimationDialogClick(Object oj)
						{
							LogUtils.e("****I Know***");
						}
					});
					hintDialog.show();

				}
			});
			
			
			holder.text_title.setVisibility(View.GONE);
			holder.image_di.setVisibility(View.INVISIBLE);
			if(position==hourGroups.size()-1){
				holder.image_di.setVisibility(View.VISIBLE);
			}
		}else if(position==hourGroups.size()-1){
			holder.image_di.setVisibility(View.VISIBLE);
			holder.frameLayout_title.setVisibility(View.GONE);
		}else{
			// Middle rows hide the bottom image with INVISIBLE, which keeps its space, while the
			// title bar is GONE.
			holder.image_di.setVisibility(View.INVISIBLE);
			holder.frameLayout_title.setVisibility(View.GONE);
		}
	
		int size = hourGroups.get(position).size();
		// Label reads the hour followed by :00, for example 14:00; the hour is not zero-padded.
		holder.image_menu.setText(menu_Item.getHour() + ":00");
		LogUtils.e("-----------1:"+menu_Item.getHour() + ":00");
		LogUtils.e("------size()-----2:"+size);
		LogUtils.e("------getMinute-----3:"+ hourGroups.get(position).get(0).getMinute());
		initClick(holder, size,hourGroups.get(position));
		initText(holder,size,hourGroups.get(position));
		
		return convertView;
	}
	
	
	/**
	 * Binds a tap listener to one of six fixed slots per item, in order, so the first six items of
	 * the group become playable and any further items get no listener. Each listener captures its
	 * own index and calls startPlayback with that item's start time.
	 */
	private void initClick(final ViewHolder holder, int size, final List<PlayItem> myItems){
		for(int i=0;i<myItems.size();i++){
			final int index=i;
			if(i==0){
				holder.relativeLayout1.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						LogUtils.e("initClick---1"+myItems.get(index).getMinute());
						startPlayback(myItems.get(index).getStart_time());
					}
				});
				
				
			}else if(i==1){
				
				holder.relativeLayout2.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						LogUtils.e("initClick---2");
						startPlayback(myItems.get(index).getStart_time());
					
					}
				});
				
				
			}else if(i==2){
				holder.relativeLayout3.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						LogUtils.e("initClick---3");
						startPlayback(myItems.get(index).getStart_time());
					}
				});
				
				
			}else if(i==3){
				
				holder.relativeLayout4.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						LogUtils.e("initClick---4");
						startPlayback(myItems.get(index).getStart_time());
					}
				});
			}else if(i==4){
				
				holder.relativeLayout5.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						LogUtils.e("initClick---5");
						startPlayback(myItems.get(index).getStart_time());
					}
				});
			}else if(i==5){
				
				holder.relativeLayout6.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						LogUtils.e("initClick---6");
						startPlayback(myItems.get(index).getStart_time());
					}
				});
			}
		}
		
	
		
	}
	
	
	/**
	 * Caches the row's child views so recycled rows skip repeated lookups.
	 */
	class ViewHolder
	{
		@ViewInject(R.id.text1)
		TextView text1;
		@ViewInject(R.id.text2)
		TextView text2;
		@ViewInject(R.id.text3)
		TextView text3;
		@ViewInject(R.id.text4)
		TextView text4;
		@ViewInject(R.id.text5)
		TextView text5;
		@ViewInject(R.id.text6)
		TextView text6;
		@ViewInject(R.id.text_title)
		TextView text_title;
	
		
		
		@ViewInject(R.id.image1)
		ImageView image1;
		@ViewInject(R.id.image2)
		ImageView image2;
		@ViewInject(R.id.image3)
		ImageView image3;
		@ViewInject(R.id.image4)
		ImageView image4;
		@ViewInject(R.id.image5)
		ImageView image5;
		@ViewInject(R.id.image6)
		ImageView image6;
		
	
		
		@ViewInject(R.id.image_menu)
		TextView image_menu;
		
		@ViewInject(R.id.image_help)
		ImageView image_help;
		@ViewInject(R.id.image_di)
		ImageView image_di;
		
		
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
		
		@ViewInject(R.id.frameLayout_title)
		FrameLayout frameLayout_title;
		
		public ViewHolder(View v)
		{
			// xUtils fills each @ViewInject field by looking up its id inside v.
			ViewUtils.inject(this, v);
		}
	}
	
	
	/**
	 * Copies the camera's identifiers, nickname, connection status, view account, view password
	 * and channel into extras, adds the start time under startTime, and opens NewPlayback_Acty
	 * from mAct.
	 */
	private void startPlayback(long startTime){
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
		intent.setClass(  mAct,  NewPlayback_Acty.class);
		mAct.startActivity(intent);
	}
	
	/**
	 * Pads minutes below 10 with a leading zero: 5 gives 05, 12 gives 12.
	 */
	private String getMinute(int minute){
		
		return minute >= 10 ? minute + "" : "0" + minute;
	}


	/**
	 * Hides all six fixed slots and rebuilds the time list as horizontal rows of two item views.
	 * An even index opens a new row; an odd index fills it and attaches it. The last index also
	 * attaches its row, which handles an odd count: for size 3, row one gets items 0 and 1 and row
	 * two gets item 2 alone.
	 */
	private void initText(final ViewHolder holder, int size, List<PlayItem> myItems)
	{
		holder.relativeLayout1.setVisibility(View.GONE);
		holder.relativeLayout2.setVisibility(View.GONE);
		holder.relativeLayout3.setVisibility(View.GONE);
		holder.relativeLayout4.setVisibility(View.GONE);
		holder.relativeLayout5.setVisibility(View.GONE);
		holder.relativeLayout6.setVisibility(View.GONE);
		
		// Clears rows left in a recycled view before adding this group's rows.
		holder.linearLayout_item.removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < size; i++)
		{
			if(i==size-1){
				
				if(i % 2 == 0){
					row= new LinearLayout(mAct);
					row.setOrientation(LinearLayout.HORIZONTAL);
					View view   = mInflater.inflate(R.layout.item_item, null);
					TextView text1 = (TextView) view.findViewById(R.id.text1);
					// Text has the form hour:minute, for example 9:05.
					text1.setText(  myItems.get(i).getHour()+":"+ getMinute(myItems.get(i).getMinute()));
					row.addView(view);
				}else{
					
					View view   = mInflater.inflate(R.layout.item_item, null);
					TextView text1 = (TextView) view.findViewById(R.id.text1);
					text1.setText(  myItems.get(i).getHour()+":"+ getMinute(myItems.get(i).getMinute()));
					row.addView(view);
				}
				holder.linearLayout_item.addView(row);
				
			}else if(i % 2 == 0){
				row= new LinearLayout(mAct);
				row.setOrientation(LinearLayout.HORIZONTAL);
				View view  = mInflater.inflate(R.layout.item_item, null);
				TextView text1 = (TextView) view.findViewById(R.id.text1);
				text1.setText(  myItems.get(i).getHour()+":"+ getMinute(myItems.get(i).getMinute()));
				row.addView(view);
				
			}else{
				View view   = mInflater.inflate(R.layout.item_item, null);
				TextView text1 = (TextView) view.findViewById(R.id.text1);
				text1.setText(   myItems.get(i).getHour()+":"+ getMinute(myItems.get(i).getMinute()));
				row.addView(view);
				holder.linearLayout_item.addView(row);
			}
			
		}
	}

	
	/**
	 * Maps 1 to 12 onto the localized month name resources; any other value returns null.
	 */
	private String getMonthName(int month)
	{

		String date = null;
		switch (month)
		{
		case 1:
			date = mAct.getString(R.string.playback_month_1);
			break;

		case 2:
			date = mAct.getString(R.string.playback_month_2);
			break;
		case 3:
			date = mAct.getString(R.string.playback_month_3);
			break;
		case 4:
			date = mAct.getString(R.string.playback_month_4);
			break;
		case 5:
			date = mAct.getString(R.string.playback_month_5);
			break;
		case 6:
			date = mAct.getString(R.string.playback_month_6);
			break;
		case 7:
			date = mAct.getString(R.string.playback_month_7);
			break;
		case 8:
			date = mAct.getString(R.string.playback_month_8);
			break;
		case 9:
			date = mAct.getString(R.string.playback_month_9);
			break;
		case 10:
			date = mAct.getString(R.string.playback_month_10);
			break;
		case 11:
			date = mAct.getString(R.string.playback_month_11);
			break;
		case 12:
			date = mAct.getString(R.string.playback_month_12);
			break;

		}
		return date;
	}


}
