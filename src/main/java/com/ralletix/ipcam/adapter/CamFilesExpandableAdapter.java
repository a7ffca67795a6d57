/*
 * Feeds an ExpandableListView with captured photo and video files. It inflates header rows that
 * show a converted time, and child rows that show a thumbnail, a type icon, a time or file name
 * and a "From:" line. In check mode, each CheckBox click flips one entry in checkStates, adds or
 * removes that FileData in checkedFiles, and then passes the whole checkedFiles list to the
 * registered listener. The constructors keep the caller's lists by reference rather than copying
 * them. LoadImageTask is a separate background path that loads one local image into a given
 * ImageView.
 */
package com.ralletix.ipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralletix.ipcam.bean.FileData;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.interfaces.ResultItemOnClicklistenter;
import com.ralletix.ipcam.utils.FileUtils;
import com.ralletix.ipcam.utils.TimeUtils;
import com.ralletix.ipcam.utils.Utils;
import com.squareup.picasso.Picasso;
import com.sz.jalnonor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of captured files: groups are time strings and children holds one FileData list
 * per group, in the same order. In check mode each child shows a CheckBox instead of the type
 * icon.
 */
public class CamFilesExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference to the caller's list; getGroupCount reports 0 while it is null.
	 */
	private ArrayList<String> groups;
	private ArrayList<List<FileData>> children;
	private Context mContext;
	/**
	 * Selected files in click order. The same list object goes to the listener on every click, and
	 * it stays null unless check mode built it.
	 */
	private ArrayList<FileData> checkedFiles;
	// 每个子项的选中状态：0 未选中，1 选中
	private ArrayList<ArrayList<Integer>> checkStates;
	/**
	 * Set only by the four-argument constructor; getChildView reads it to choose between the
	 * CheckBox and the type icon.
	 */
	private boolean checkMode=false;
	/**
	 * Builds one 0 entry per child, matching the shape of children at this moment. Indices only line
	 * up while children keeps that shape.
	 */
	private void initCheckStates(){
		checkedFiles=new ArrayList<FileData  >();
		checkStates=new ArrayList<ArrayList<Integer>>();
		// Example: children with group sizes 3 and 0 yields checkStates [[0,0,0],[]], and
		// checkedFiles starts empty.
		int length = children.size();
		for (int i = 0; i < length; i++) {
			int length2 = children.get(i).size();
			 ArrayList< Integer> groupStates= new ArrayList<Integer>();
			for (int j = 0; j < length2; j++) {
			groupStates.add(0);
			}
			checkStates.add(groupStates); 
		}
	}
	/**
	 * state is 0 or 1. The inner list is changed in place, so the set on the outer list stores the
	 * same object again.
	 */
	private void setCheckState(int groupPosition,
			int childPosition, int state) {
		ArrayList<Integer> groupStates = checkStates.get(groupPosition);
		groupStates.set(childPosition, state);
		checkStates.set(groupPosition, groupStates);
	}
	/**
	 * Returns the live list rather than a copy, so later clicks keep changing what the caller
	 * holds.
	 */
	public ArrayList<FileData> getCheckedFiles(){
		return checkedFiles;
	}
	/**
	 * Without the checkMode flag the check lists are never built, so check mode must not be used
	 * with this constructor.
	 */
	public CamFilesExpandableAdapter(Context context,
			ArrayList<String> groupList, ArrayList<List<FileData>> childList) {
		super();
		this.groups = groupList;
		this.children = childList;
		this.mContext = context;
	}
	public CamFilesExpandableAdapter(Context context,
			ArrayList<String> groupList, ArrayList<List<FileData>> childList,boolean checkMode) {
		super();
		this.groups = groupList;
		this.children = childList;
		this.mContext = context;
		this.checkMode=checkMode;
		if(checkMode)
			initCheckStates();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are unique only within one group, which matches hasStableIds returning false.
		return childPosition;
	}
	/**
	 * Optional; when it is null, clicks still update checkStates and checkedFiles.
	 */
	ResultItemOnClicklistenter mListener;
	public void setResultItemOnClicklistenter(
			ResultItemOnClicklistenter mListener) {
		this.mListener = mListener;
	}

	/**
	 * Stored as the row's tag so that recycled rows reuse the looked-up views instead of searching
	 * again.
	 */
	class ViewChildHolder {
		TextView tv_admin;
		ImageView iv_type_icon;
		TextView tv_image_time;
		ImageView iv_image;
		ImageView iv_vedio;
		CheckBox ck_icon;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_files_childs, null);
			holder = new ViewChildHolder();
			holder.tv_admin = (TextView) convertView
					.findViewById(R.id.tv_admin);
			holder.iv_type_icon = (ImageView) convertView
					.findViewById(R.id.iv_type_icon);
			holder.tv_image_time = (TextView) convertView
					.findViewById(R.id.tv_image_time);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.iv_vedio = (ImageView) convertView
					.findViewById(R.id.iv_vedio);
			holder.ck_icon=(CheckBox) convertView
					.findViewById(R.id.ck_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewChildHolder) convertView.getTag();
		}
		// When children is null or this group is empty or null, nothing is bound and the row keeps
		// whatever it last showed.
		if (children != null && children.size() != 0 && children.get(groupPosition)!=null&&children.get(groupPosition).size()!=0) {
			FileData fileData = children.get(groupPosition).get(childPosition);
			String path = fileData.getPath();
			
			
			// Building a File does not touch the disk, so a missing file still yields a non-null
			// object here.
			File file = new File(path);
			if(checkMode){
				holder.iv_type_icon.setVisibility(View.GONE);
				holder.ck_icon.setVisibility(View.VISIBLE);
				// State comes from checkStates, not the CheckBox, because recycled rows carry
				// another item's checked state.
				int state=checkStates.get(groupPosition).get(childPosition);
				LogUtils.e("----state---->>>>"+state);
				if(state==1)
					holder.ck_icon.setChecked(true);
				else
					holder.ck_icon.setChecked(false);
				// A fresh listener replaces the old one on every bind and captures this call's
				// positions, so a recycled CheckBox toggles the item it now shows.
				holder.ck_icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int state=checkStates.get(groupPosition).get(childPosition);
						if(state==1){
							// FileData does not override equals, so this removes the same instance
							// that was added from children.
							checkedFiles.remove(children.get(groupPosition).get(childPosition));
							setCheckState(groupPosition, childPosition,0);
						}
						else {
							checkedFiles.add(children.get(groupPosition).get(childPosition));
							setCheckState(groupPosition, childPosition,1);
						}
						// The listener receives the whole selection, not just the clicked item.
						if(mListener!=null)mListener.onItemClick(checkedFiles);
					}
				});
			}else {
				holder.ck_icon.setVisibility(View.GONE);
				holder.iv_type_icon.setVisibility(View.VISIBLE);
			}
			// Type 3 is a photo and type 2 is a video. Any other type leaves the thumbnail, video
			// badge and type icon as the recycled row had them.
			if (fileData.getFileType() == 3) {//当是图片的时候
				holder.iv_vedio.setVisibility(View.GONE);
				holder.iv_type_icon.setImageResource(R.drawable.playback_icon_photo);
				if(file!=null){
			     Picasso.with(mContext).load(file).into(holder.iv_image);
				// ImageLoader takes a URI string, so the path is prefixed with the file scheme.
				ImageLoader.getInstance().displayImage("file:///"+file.getPath(), holder.iv_image);
				}
			} else if (fileData.getFileType() == 2) {//当是视频的时候
				LogUtils.e("video---path:"+path);
				holder.iv_vedio.setVisibility(View.VISIBLE);
				holder.iv_type_icon.setImageResource(R.drawable.playback_icon_video);
				ImageLoader.getInstance().displayImage("file:///"+path, holder.iv_image);
			}
			// When FileUtils finds no time, the row falls back to the name FileUtils derives from
			// the path using '/' as the separator.
			String time = FileUtils.getFileTime(path);
			if (time != null && Utils.hasContent(time)) {
					holder.tv_image_time.setText(time);
			} else {
				holder.tv_image_time.setText(FileUtils.getFileName(path, "/"));
			}
			// A null admin is concatenated as the text "null".
			String admin = fileData.getAdmin();
			if (admin != null && Utils.hasContent(admin)) {
				holder.tv_admin.setText("From:" + admin);
			} else {
				holder.tv_admin.setText("From:" + admin);
			}

		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list, a null group or a position past the end reports zero children instead of
		// throwing.
		if(children!=null&&groupPosition<=children.size()-1&&children.get(groupPosition)!=null){
		return children.get(groupPosition).size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	class ViewGroupHolder {
		TextView tv_time;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewGroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_files_group, null);
			holder = new ViewGroupHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewGroupHolder) convertView.getTag();
		}

		if (groups.size() > 0 && groups != null) {
			// The raw group string goes through TimeUtils.getGMTTime before it is displayed.
			holder.tv_time.setText(TimeUtils.getGMTTime(groups.get(groupPosition)));
		}

		// A clickable header view takes the touch itself, so a tap does not reach the list's own
		// expand and collapse handling.
		convertView.setClickable(true);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child taps reach the list's child click handling.
		return true;
	}

	/**
	 * 异步加载本地图片
	 */
	int num = 0;

	/**
	 * Result 0 means the load ran, or was skipped because the path was null; 1 means an exception
	 * was caught. The bitmap is handed from the background step to onPostExecute through a field.
	 */
	public class LoadImageTask extends AsyncTask<Object, Object, Object> {
		Bitmap bitmap = null;
		ImageView iv_image;
		String path = null;

		public LoadImageTask(ImageView iv_image, String path) {
			this.iv_image = iv_image;
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			// num counts the tasks started on this adapter; only onPreExecute changes it, and that
			// runs on the UI thread.
			LogUtils.e("开始执行异步请求!--" + num);
			num++;
		}

		@Override
		protected Object doInBackground(Object... params) {
			int returncode = 0;
			try {
				if (path != null) {
					// loadImageSync blocks until decoding ends, which is why it runs in
					// doInBackground.
					bitmap = ImageLoader.getInstance().loadImageSync("file:///"+path);				
				}
			} catch (Exception e) {
				returncode = 1;
				e.printStackTrace();
			}
			return returncode;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtils.e("异步请求执行结束:" + result);
			// bitmap stays null after a null path or a caught exception, and then the ImageView is
			// left unchanged.
			if (bitmap != null) {
				LogUtils.e("异步请求执行结束:" + "在加载图片中-----");
				iv_image.setImageBitmap(bitmap);
			}
		}
	}
}
