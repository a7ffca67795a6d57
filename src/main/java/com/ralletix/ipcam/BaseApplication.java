/*
 * The Application subclass that stores its instance for a static getInstance() and keeps two
 * activity lists that exit() and exitOther() finish in turn. It holds the session's uid and token
 * in memory and, when they are unset, reloads them from SharedPreUtils. clean() blanks both
 * stores. getDbUtils opens a database named for the current uid. onCreate sets the singleton first
 * and then sets up the Universal Image Loader with a cache directory and size limits.
 * getInstance() returns null until onCreate has run.
 */
package com.ralletix.ipcam;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ralletix.ipcam.bean.FileData;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.utils.FileUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.ralletix.ipcam.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class BaseApplication extends Application {
    public static final String TAG = "BaseApplication";
	private static BaseApplication instance;
	/**
	 * BaseActivity adds each activity here in onCreate and removes it in onDestroy.
	 */
	public ArrayList<Activity> mActivities = new ArrayList<Activity>();
	private int up_data = 0;
	private int uid = 0;
	private String token = null;
	private boolean online = false;
	public ArrayList<Activity> otherActivities = new ArrayList<Activity>();

	public static DbUtils getDbUtils() {
		// one database file per user id
		String db_name = "micam.db".replace(".",
				getInstance().getUid() + ".");
		// The listener runs on a schema upgrade and, for target version 2, adds a TEXT column
		// named TEMP to the FileData table; a failed ALTER is only printed.
		return DbUtils.create(instance, db_name, 1,
				new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils db, int oldVersion,
							int newVersion) {
						switch (newVersion) {
						case 2:
							try {
								String sql = "ALTER TABLE "
										+ TableUtils.getTableName(FileData.class)
										+ " ADD COLUMN " + "TEMP"
										+ " TEXT";
								db.execNonQuery(sql);
							} catch (DbException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				});
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so getInstance() works for the rest of startup.
		instance = this;

		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "imageloader/Cache");
		// Three loader threads at lowered priority, a 2 MB frequency-limited memory cache, LIFO
		// task order, an unlimited disk cache in the app's own "imageloader/Cache" directory, and
		// a downloader with a 5 s connect and 30 s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				instance).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)//线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)// 当前线程的优先级
				.denyCacheImageMultipleSizesInMemory()// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(100) // 缓存的文件数量
				.discCache(new UnlimitedDiskCache(cacheDir))// 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(instance, 5 * 1000, 30 * 1000)) // 超时30s
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);


	}

	public void exit() {
		for (Activity act : mActivities) {
			act.finish();
		}
	}

	/**
	 * Stored credentials are blanked to "" and the memory copies reset, so the next getUid reads
	 * preferences again because uid is 0.
	 */
	public void clean(Context mContext) {
		SharedPreUtils.getInstance(mContext).addOrModify("uid", "");
		SharedPreUtils.getInstance(mContext).addOrModify("username", "");
		SharedPreUtils.getInstance(mContext).addOrModify("password", "");
		SharedPreUtils.getInstance(mContext).addOrModify("token", "");
		getInstance().setToken("");
		getInstance().setUid(0);
	}

	public boolean deleteCache() {
		return FileUtils.deleteFile(ConstantGloble.IMAGE_PATH);
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setUid(int uid) {
		LogUtils.e("保存----uid");
		this.uid = uid;
	}

	public int getUid() {
		// Only a positive uid is kept as cached; 0 or less triggers a preference read, and the
		// value read is stored even if it is 0.
		if (uid > 0) {
			return uid;
		} else {
			uid = SharedPreUtils.getInstance(getApplicationContext()).getUserId();
			LogUtils.e("获取的uid=" + uid);
			return uid;
		}
	}

	public void setToken(String token) {
		LogUtils.e("保存----token");
		this.token = token;
	}

	public String getToken() {
		// A null token, or one Utils.hasContent accepts, is reloaded from preferences with "" as the
		// default.
		if (token == null || Utils.hasContent(token)) {
			token = SharedPreUtils.getInstance(this).getString("token", "");
			return token;
		} else {
			return token;
		}
	}

	public int getUp_data() {
		return up_data;
	}

	public void setUp_data(int up_data) {
		this.up_data = up_data;
	}

	public void exitOther() {
		for (Activity act : otherActivities) {
			act.finish();
		}
	}
	}
