/*
 * Shows the current user's saved camera photos and videos as an expandable list grouped by day. A
 * radio filter picks all files, videos or photos, and a bottom bar deletes checked files. Each
 * resume runs LoadFilesTask, whose onPostExecute calls initData to read FileData rows from the
 * database, drop rows whose file is gone, and fill three cached day-group pairs. setListData then
 * builds a fresh adapter over groupListData and childListData. Switching the filter only copies
 * one cached pair into those two shown lists, while edit mode and deletion rebuild the caches and
 * adapter through refreshAndShow.
 */
package com.ralletix.ipcam.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.adapter.CamFilesExpandableAdapter;
import com.ralletix.ipcam.adapter.CommAdapter;
import com.ralletix.ipcam.adapter.CommViewHolder;
import com.ralletix.ipcam.bean.FileData;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.interfaces.ResultItemOnClicklistenter;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.utils.FileUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.ralletix.ipcam.utils.Utils;
import com.sz.jalnonor.R;
import com.tutk.P2PCam264.LocalPlaybackActivity;
import com.tutk.P2PCam264.PhotoViewerActivity;
import com.zzh.custom.library.weight.LineGridView;
import com.zzh.custom.library.weight.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The annotation silences lint's warning about inflating layouts with a null parent, which both
 * popup builders below do.
 */
@SuppressLint("InflateParams")
public class CamFiles extends BaseActivity {
    RadioGroup radiogroup;
    ImageButton btn_title_right;
    TextView tv_count;
    PopupWindow popupDelete;

    /**
     * Shown together with the list only when there is at least one day group; setListData hides it
     * otherwise.
     */
    @InjectView(R.id.tv_devices)
    TextView tv_devices;

    /**
     * Chosen camera folder name, kept in shared preferences under the key devicesFileName;
     * getCamFileName sets it to the first folder found and popupMenuSort to the tapped one.
     */
    String devicesName;
    /**
     * Folder names found under ConstantGloble.IMAGE_PATH, listed by the sort popup's grid, whose
     * item positions index this list.
     */
    ArrayList<String> devicesNameList = new ArrayList<String>();

    /**
     * The pair the adapter shows: entry i of groupListData is a day label and entry i of
     * childListData holds that day's files. They are cleared and refilled in place; initData only
     * creates new lists when they are null.
     */
    ArrayList<String> groupListData = new ArrayList<String>();
    ArrayList<List<FileData>> childListData = new ArrayList<List<FileData>>();
    int fileTypeFilter = 0;  //0所有数据;2手机视频;3手机照片
    /**
     * Rebuilt by every setListData call with the current isEdit; the delete bar reads its checked
     * files.
     */
    CamFilesExpandableAdapter mAdapter;

    ExpandableListView listView;

    /**
     * True while the delete bar is showing; toggleEditMode flips it and the next adapter receives
     * it.
     */
    boolean isEdit = false;
    /**
     * Ties the PhotoViewerActivity launch in onChildClick to the check in onActivityResult.
     */
    public static final int REQUEST_CODE_PHOTO = 100;
    boolean refreshDone = true;
    /**
     * Cached child lists per filter, filled by initData: all files, FileType 3 photos and FileType
     * 2 videos, each holding one list per day in the order of the matching group list below.
     */
    ArrayList<List<FileData>> fileData_All = new ArrayList<List<FileData>>();
    ArrayList<List<FileData>> fileData_Image = new ArrayList<List<FileData>>();
    ArrayList<List<FileData>> fileData_Video = new ArrayList<List<FileData>>();

    /**
     * Day labels per filter in first-seen order, each paired by index with the cached lists above.
     */
    ArrayList<String> group_all = new ArrayList<String>();
    ArrayList<String> group_Image = new ArrayList<String>();
    ArrayList<String> group_Video = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_main_files);
    }

    @Override
    protected void initView() {
        btn_title_right = (ImageButton) findViewById(R.id.btn_title_right);
        listView = (ExpandableListView) findViewById(R.id.mListView);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Switching filters does not query the database: it empties the shown pair and copies in
        // the cached pair for the chosen button, so the caches must already have been filled by
        // initData.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                if (groupListData != null) {
                    groupListData.clear();
                }
                if (childListData != null) {
                    childListData.clear();
                }
                // rb_devices shows every file, rb_files only videos, and any other button photos.
                if (checkedId == R.id.rb_devices) {
                    fileTypeFilter = 0;
                    LogUtils.e("group_all.size()-----------" + group_all.size());
                    LogUtils.e("fileData_All.size()-----------" + fileData_All.size());
                    if (group_all.size() > 0&&groupListData != null) {
                        groupListData.addAll(group_all);
                    }
                    if (fileData_All.size() > 0) {
                        childListData.addAll(fileData_All);
                    }
                } else if (checkedId == R.id.rb_files) {
                    fileTypeFilter = 2;
                    if (group_Video.size() > 0) {
                    	try {
                    		if(groupListData != null){
                            	groupListData.addAll(group_Video);
                    		}
						} catch (Exception e) {
						}
                    }
                    if (fileData_Video.size() > 0) {
                        childListData.addAll(fileData_Video);
                    }
                } else {
                    fileTypeFilter = 3;
                    if (group_Image.size() > 0&&groupListData != null) {
                    	groupListData.addAll(group_Image);
                    }
                    if (fileData_Image.size() > 0) {
                        childListData.addAll(fileData_Image);
                    }
                }
                // When the shown group list is missing, a full reload through LoadFilesTask
                // rebuilds it; otherwise the new adapter is built straight from the copied lists.
                if (groupListData == null) {
                    LogUtils.e("重新获取数据-----------");
                    new LoadFilesTask(false).execute();
                } else {
                    setListData();
                }
            }
        });
        // Edit mode opens only when some day group with files is shown; otherwise a toast says
        // there is nothing to delete.
        btn_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupListData != null && childListData != null && groupListData.size() > 0 && childListData.size() > 0)
                    toggleEditMode();
                else
                    GToast.show(CamFiles.this, R.string.delete_data_null);
            }
        });
    }

    @Override
    protected void onResume() {
    	// Runs on every resume, including the return from a viewer, so the list always reflects
    	// the database after the task's onPostExecute reloads it.
    	new LoadFilesTask(true).execute();
        super.onResume();
    }
    
    /**
     * Picks the first folder under IMAGE_PATH as the current camera and saves it, or saves null
     * when there is none, then rebuilds the caches. The stored value read first is overwritten in
     * both branches.
     */
    private void getCamFileName() {
        devicesNameList = FileUtils.getImagesPath(ConstantGloble.IMAGE_PATH,1);
        devicesName = SharedPreUtils.getInstance(this).getString("devicesFileName", null);
        LogUtils.e(devicesNameList.size() + "====================>" + devicesNameList);
        if (devicesNameList != null && devicesNameList.size() > 0) {
            devicesName = devicesNameList.get(0);
            SharedPreUtils.getInstance(CamFiles.this).addOrModify("devicesFileName", devicesName);
        } else {
        	devicesName = null;
        	SharedPreUtils.getInstance(CamFiles.this).addOrModify("devicesFileName", devicesName);
        }
        reloadData();
    }

    /**
     * Entering edit mode swaps the title icon to cancel and shows the delete bar; leaving
     * dismisses the bar, which exists from the call that entered edit mode. Either way
     * refreshAndShow rebuilds the adapter so it receives the new isEdit.
     */
    private void toggleEditMode() {
        if (isEdit) {
            popupDelete.dismiss();
            isEdit = false;
            btn_title_right.setImageResource(R.drawable.btn_top_delete);
        } else {
            isEdit = true;
            btn_title_right.setImageResource(R.drawable.btn_top_cancel);
            popupMenuDelete(btn_title_right);
        }
        refreshAndShow();
    }

    /**
     * Reloads the caches from the database before building a new adapter, because setListData only
     * reads the shown lists that initData fills.
     */
    private void refreshAndShow() {
        reloadData();
        setListData();
    }

    /**
     * initData refills the shown lists from the cache matching fileTypeFilter, or leaves them
     * empty on a database error.
     */
    private void reloadData() {
        if (groupListData != null) {
            groupListData.clear();
        }
        if (childListData != null) {
            childListData.clear();
        }
        initData();
    }

    /**
     * Builds a fresh adapter each time instead of updating the old one, expands every day group
     * and wires child clicks; with no groups or no children it hides the list and the device
     * label.
     */
    private void setListData() {
        listView.setGroupIndicator(null);
        if ((groupListData == null))
            LogUtils.e("groupListData == null");
        else if ((childListData == null))
            LogUtils.e("childListData == null");
        else{
        	if(groupListData.size() == 0)
        	LogUtils.e("groupListData.size() == 0");
        	if(childListData.size() == 0)
        	LogUtils.e("childListData.size() == 0");
        if (groupListData != null && childListData != null && groupListData.size() > 0 && childListData.size() > 0) {
        	LogUtils.e("setListData**************");
            mAdapter = new CamFilesExpandableAdapter(this,groupListData, childListData, isEdit);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(mAdapter);
            for (int i = 0; i < groupListData.size(); i++) {   //初始化ExpandableListView的二级菜单全部展开
                listView.expandGroup(i);
            }
            // Reports the checked files whenever the selection changes; tv_count is the counter in
            // the delete bar made by popupMenuDelete.
            mAdapter.setResultItemOnClicklistenter(new ResultItemOnClicklistenter() {
				
				@Override
				public void onItemClick(ArrayList<FileData> listData) {
					if(listData != null && listData.size() > 0)
						tv_count.setText(getString(R.string.delete_count, listData.size()));
					else
						tv_count.setText(getString(R.string.delete_count, 0));
				}
			});

            // The group and child positions index childListData directly, so they must match the
            // lists the current adapter was built from.
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                	String filePath = childListData.get(groupPosition).get(childPosition).getPath();
                    // Videos open the playback screen with the day's list and index; any other
                    // file opens the photo viewer for a result, so onActivityResult can refresh
                    // the adapter.
                    if (FileUtils.isVideo(filePath)) {
                        Intent intent = new Intent(CamFiles.this, LocalPlaybackActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videos", (ArrayList<FileData>) childListData.get(groupPosition));
                        bundle.putInt("position", childPosition);
                        bundle.putInt("size", childListData.get(groupPosition).size());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CamFiles.this, PhotoViewerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("files", (ArrayList<FileData>) childListData.get(groupPosition));
                        bundle.putString("filename", FileUtils.getFileName(filePath, "/"));
                        bundle.putString("images_path", filePath);
                        bundle.putInt("size", childListData.get(groupPosition).size());
                        bundle.putInt("pos", childPosition);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE_PHOTO);
                    }
                    // Returning false leaves the click unconsumed by this listener.
                    return false;
                }
            });
            tv_devices.setVisibility(View.VISIBLE);
        } else {
        	LogUtils.e("什么都没有**");
            listView.setVisibility(View.GONE);
            tv_devices.setVisibility(View.GONE);
        
        }
        }
    }

    /**
     * Reads every FileData row of the current user, sorted by id, and sorts their day labels into
     * three groups, then queries each day again to fill the matching cached child lists. A row
     * whose path is neither an image nor a video has its database row deleted. Finally the shown
     * pair is refilled from the cache picked by fileTypeFilter.
     */
    public void initData() {
    	 int uid = BaseApplication.getInstance().getUid();
         try {
        	 // All six caches are cleared first so repeated calls rebuild them instead of
        	 // appending.
        	 fileData_All.clear();
        	 fileData_Image.clear();
        	 fileData_Video.clear();
        	 
        	 group_all.clear();
        	 group_Image.clear();
        	 group_Video.clear();
        	 LogUtils.e("数组clear()-----------" );
                 
            List<FileData> fileDatas = BaseApplication.getDbUtils().findAll(Selector.from(FileData.class).where("user_id", "=", uid).orderBy("id", true));
            if (fileDatas != null) {
            	// These maps act as sets of days already added, so each group list gets each day
            	// once, in the order the rows are read.
            	HashMap<String,String> date_video = new HashMap<String,String>();
            	HashMap<String,String> date_image = new HashMap<String,String>();
            	HashMap<String,String> date_all = new HashMap<String,String>();
            	
            	for (int i = 0; i < fileDatas.size(); i++) {
            		File file = new File(fileDatas.get(i).getPath());
            		LogUtils.e("i: -----------" + i);
            		LogUtils.e("type: -----------" + fileDatas.get(i).getFileType());
            		LogUtils.e("getTime: -----------" + fileDatas.get(i).getTime());
					if (!file.exists()) {
	            		LogUtils.e("不存在文件，删除" + fileDatas.get(i).getFileType());
	                    FileData fileData = fileDatas.get(i);
	                    BaseApplication.getDbUtils().delete(fileData);
	                    // A missing file removes its row; the rows after it are still read.
	                    continue;
					}
					// Example: rows A (day d1, image path, FileType 3), B (d1, video path) and C
					// (d2, image path, FileType 3) give group_all [d1, d2], group_Image [d1, d2]
					// and group_Video [d1]. Image paths are split by FileType, while video paths
					// go to the video group whatever their type.
					if(FileUtils.isImage(fileDatas.get(i).getPath())){
            			if(date_all.get(fileDatas.get(i).getTime_day()) == null){
            				LogUtils.e("group_all.add-----------" + fileDatas.get(i).getTime_day());
            				group_all.add(fileDatas.get(i).getTime_day());
            				date_all.put(fileDatas.get(i).getTime_day(),fileDatas.get(i).getTime_day());
            			}
						switch (fileDatas.get(i).getFileType()) {
						case 2:
	            			if(date_video.get(fileDatas.get(i).getTime_day()) == null){
	            				LogUtils.e("group_Video.add-----------" + fileDatas.get(i).getTime_day());
	            				group_Video.add(fileDatas.get(i).getTime_day());
	            				date_video.put(fileDatas.get(i).getTime_day(),fileDatas.get(i).getTime_day());
	            			}
							break;
						case 3:
	            			if(date_image.get(fileDatas.get(i).getTime_day()) == null){
	            				LogUtils.e("group_Image.add-----------" + fileDatas.get(i).getTime_day());
	            				group_Image.add(fileDatas.get(i).getTime_day());
	            				date_image.put(fileDatas.get(i).getTime_day(),fileDatas.get(i).getTime_day());
	            			}
							default:
							break;
						}
					}else if(FileUtils.isVideo(fileDatas.get(i).getPath())){
	        			if(date_video.get(fileDatas.get(i).getTime_day()) == null){
	        				LogUtils.e("group_Video.add-----------" + fileDatas.get(i).getTime_day());
	        				group_Video.add(fileDatas.get(i).getTime_day());
	        				date_video.put(fileDatas.get(i).getTime_day(),fileDatas.get(i).getTime_day());
	        			}
            			if(date_all.get(fileDatas.get(i).getTime_day()) == null){
            				LogUtils.e("group_all.add-----------" + fileDatas.get(i).getTime_day());
            				group_all.add(fileDatas.get(i).getTime_day());
            				date_all.put(fileDatas.get(i).getTime_day(),fileDatas.get(i).getTime_day());
            			}
            		}else {
            			BaseApplication.getDbUtils().delete(fileDatas.get(i));
					}
                }
				// Each day is queried again, so each cached child list holds all of that day's
				// matching rows, paired by index with its day label; only FileType 3 rows of this
				// user are read here.
				if (group_Image.size() > 0) {
					LogUtils.e("手机有照片-----------");
					for (int i = 0; i < group_Image.size(); i++) {
						LogUtils.e("手机有照片-----------:"+group_Image.get(i));
						List<FileData> fileLists = BaseApplication
								.getDbUtils()
								.findAll(Selector.from(FileData.class).where("time_day", "=", group_Image.get(i)).and(WhereBuilder.b("FileType", "=", 3)).and(WhereBuilder.b("user_id", "=", uid)).orderBy("id", true));
						if (fileLists != null) {
							LogUtils.e(fileLists.size() + "--手机有照片-----------"+i);
							fileData_Image.add(fileLists);
						}
					}
				}
				if (group_Video.size() > 0) {
					LogUtils.e("手机有视频-----------");
					for (int i = 0; i < group_Video.size(); i++) {
						LogUtils.e("手机有视频-----------:"+group_Video.get(i));
						// Video days are filled with this user's FileType 2 rows only.
						List<FileData> fileLists = BaseApplication.getDbUtils().findAll(Selector.from(FileData.class).where("time_day", "=", group_Video.get(i)).and(WhereBuilder.b("FileType", "=", 2).and("user_id", "=", uid)).orderBy("id", true));
						if (fileLists != null) {
							LogUtils.e(fileLists.size() + "--手机有视频-----------"+i);
							for (int l = 0; l < fileLists.size(); l++) {
								LogUtils.e("--视频-----------"+fileLists.get(l).getTime_day());
							}
							fileData_Video.add(fileLists);
						}
					}
				}
				if (group_all.size() > 0) {
					LogUtils.e("手机都有-----------");
					for (int i = 0; i < group_all.size(); i++) {
						LogUtils.e("手机都有-----------:"+group_all.get(i));
						// The all filter reads every row of the day for this user, with no
						// FileType condition.
						List<FileData> fileLists = BaseApplication.getDbUtils().findAll(Selector.from(FileData.class).where("time_day", "=", group_all.get(i)).and(WhereBuilder.b("user_id", "=", uid)).orderBy("id", true));
						if (fileLists != null) {
							LogUtils.e(fileLists.size() + "--手机都有-----------"+i);
							fileData_All.add(fileLists);
						}
					}
				}
				
				LogUtils.e("initData**group_all.size()-----------" + group_all.size());
				LogUtils.e("initData**fileData_All.size()-----------" + fileData_All.size());
            	// The shown lists are only created when null; otherwise they are emptied and
            	// reused.
            	if (groupListData == null)
                    groupListData = new ArrayList<String>();
                else
                    groupListData.clear();
            	if (childListData == null)
                    childListData = new ArrayList<List<FileData>>();
                else
                	childListData.clear();
            	// fileTypeFilter picks which cached pair is copied into the shown lists. The values 2
            	// and 3 match the FileType codes used in the queries above.
            	switch (fileTypeFilter) {
				case 0:
					groupListData.addAll(group_all);
	                childListData.addAll(fileData_All);
					break;
				case 2:
					groupListData.addAll(group_Video);
	                childListData.addAll(fileData_Video);
					break;
				case 3:
					groupListData.addAll(group_Image);
	                childListData.addAll(fileData_Image);
					break;
				default:
					break;
				}
            } else {
                // With no rows the shown pair ends empty, so setListData hides the list.
                if (groupListData == null)
                    groupListData = new ArrayList<String>();
                else
                    groupListData.clear();
            	if (childListData == null)
                    childListData = new ArrayList<List<FileData>>();
                else
                	childListData.clear();
            	LogUtils.e("手机没有照片和视频-----------");
            }
        } catch (DbException e) {
        	LogUtils.e("initData**------------------DbException-----------");
        	// On a database error the shown pair is emptied as well; the caches keep whatever was
        	// filled before the error.
        	if (groupListData == null)
                groupListData = new ArrayList<String>();
            else
                groupListData.clear();
        	if (childListData == null)
                childListData = new ArrayList<List<FileData>>();
            else
            	childListData.clear();
            e.printStackTrace();
        }
    }
    
    public final synchronized void getFilePath(String path, String devicesName) {
    }

    /**
     * Shows a grid of camera folder names from devicesNameList; tapping one saves it as
     * devicesFileName, rebuilds caches and list, and closes the popup.
     */
    private void popupMenuSort(View view) {
        View convertView = LayoutInflater.from(this).inflate(R.layout.popupmenu, null);
        LineGridView mGridView = (LineGridView) convertView.findViewById(R.id.mGridView);
        CommAdapter<String> mAdapter = new CommAdapter<String>(this, devicesNameList, R.layout.list_item_popupmenu) {
            @Override
            public void convert(CommViewHolder helper, int position, String item) {
                // 绑定数据
                helper.setText(R.id.tv_name, item);
                helper.setImageResource(R.id.iv_icon, R.drawable.icon_camera_big);
            }
        };
        mGridView.setAdapter(mAdapter);

        final PopupWindow popup = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable lets the popup take focus and close on
        // touches outside it.
        popup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popup.setFocusable(true);
        popup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 110);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                devicesName = devicesNameList.get(position);
                SharedPreUtils.getInstance(CamFiles.this).addOrModify("devicesFileName", devicesName);
                refreshAndShow();
                popup.dismiss();
            }
        });
    }

    /**
     * Builds and shows the bottom delete bar, whose counter starts at 0 and is updated by the
     * adapter's selection listener.
     */
    private void popupMenuDelete(View view) {
        View convertView = LayoutInflater.from(this).inflate(R.layout.dialog_camfiles_bottom, null);
        tv_count = (TextView) convertView.findViewById(R.id.tv_count);
        tv_count.setText(getString(R.string.delete_count, 0));
        ImageButton ib_delete = (ImageButton) convertView.findViewById(R.id.ib_delete);
        ib_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Each checked file is deleted from storage and then its row from the database;
            	// the toast counts only the storage results, and a failed row delete is just
            	// printed. Example: three checked files where one storage delete fails gives
            	// delete_ok 2 and delete_error 1.
            	ArrayList<FileData> listData = mAdapter.getCheckedFiles();
                if(listData != null && listData.size() > 0){
                	int delete_ok = 0 ,delete_error = 0;
                	int length = listData.size();
                    for (int i = 0; i < length; i++) {
                    	boolean deleted = FileUtils.deleteFilePath(listData.get(i).getPath());
						try {
							BaseApplication.getDbUtils().delete(listData.get(i));
						} catch (DbException e) {
							e.printStackTrace();
						}
                		if(deleted)
                			delete_ok++;
                		else
                			delete_error++;
                		LogUtils.e(deleted+"--delete_ok-"+delete_ok+"--delete_error-"+delete_error+"--"+listData.get(i));
                    }
                    GToast.show(CamFiles.this, getString(R.string.delete_dialog_count,delete_ok,delete_error));
                }
            	// toggleEditMode leaves edit mode here, because isEdit is true while this bar is
            	// shown. It also reloads the lists and dismisses popupDelete.
            	toggleEditMode();
                popupDelete.dismiss();
            }
        });

        // The bar is 55 dp tall, converted to pixels for this screen.
        popupDelete = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(55.0F, this));
        popupDelete.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDelete.setAnimationStyle(R.style.AnimBottom);
        ViewConfiguration vc = ViewConfiguration.get(this);
        // Devices reporting a hardware menu key get the bar offset by minus the display height;
        // others show it flush at the bottom.
        if (vc.hasPermanentMenuKey()) {
            // 设备底部有实体menu按键的
            popupDelete.showAtLocation(view, Gravity.BOTTOM, 0, -Utils.getDisplayHeight(this));
        } else {
            popupDelete.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Shows a loading dialog, then reloads the caches and rebuilds the list in onPostExecute.
     */
    public class LoadFilesTask extends AsyncTask<Object, Object, Object> {
        private LoadingDialog loadingDialog;
        private boolean showLoadingDialog = true;
        boolean isSetTile = true;

        /**
         * This constructor leaves refreshDone unchanged.
         */
        public LoadFilesTask() {
        }

        public LoadFilesTask(boolean isSetTile) {
            this.isSetTile = isSetTile;
            // refreshDone stays false from construction until onPostExecute finishes.
            refreshDone = false;
        }

        @Override
        protected Object doInBackground(Object... params) {
        	// initData fills the lists the shown adapter reads, so it runs in onPostExecute on the
        	// main thread, right before setListData builds the new adapter.
            return 0;
        }

        @Override
        protected void onPreExecute() {
            LogUtils.e("开始执行异步请求!");

            // showLoadingDialog is true on every instance here, so the dialog is always shown; an
            // exception from show is swallowed so the task still runs.
            if (showLoadingDialog) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(CamFiles.this);
                }
                try {
                    loadingDialog.show();
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            LogUtils.e("异步请求执行结束:" + result);
            if (loadingDialog != null)
                loadingDialog.dismiss();
            showLoadingDialog = true;
            if (devicesName != null && Utils.hasContent(devicesName)) {
                Drawable img_off = getResources().getDrawable(R.drawable.top_arrow_down);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            }
            CamFiles.this.initData();
            setListData();
            refreshDone = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
