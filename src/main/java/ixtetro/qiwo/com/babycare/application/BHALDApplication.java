/*
 * Keeps static references to activities in three separate groups, plus one main activity, so any
 * code can finish a whole group with one call. It also exposes the Application instance as a
 * static context once onCreate has run.
 */
package ixtetro.qiwo.com.babycare.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BHALDApplication extends Application {

	private static List<Activity> activitylist=null;
	private static List<Activity> bindingactivitylist=null;
	private static List<Activity> cityactivitylist=null;
	
	/**
	 * Holds one activity at a time. addMainActivity replaces any earlier one without finishing it.
	 */
	private static Activity mainActivity=null;
	public static Context context = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is null until onCreate runs. It is set only while null, so the first value
		// is kept.
		if (context == null) {
			context = this;
		}
	}
	/**
	 * Each list is created on its first add. A destruction call finishes the activities in its list
	 * and then empties it.
	 */
	public static void addActivity(Activity activity) {
		if(activitylist==null){
			activitylist=new ArrayList<Activity>();
		}
		activitylist.add(activity);
	}
	public static void addBindingActivity(Activity activity) {
		if(bindingactivitylist==null){
			bindingactivitylist=new ArrayList<Activity>();
		}
		bindingactivitylist.add(activity);
	}
	public static void addCityActivity(Activity activity) {
		if(cityactivitylist==null){
			cityactivitylist=new ArrayList<Activity>();
		}
		cityactivitylist.add(activity);
	}
	public static void destructionCityActivity(){
		if(cityactivitylist!=null&&cityactivitylist.size()>0){
			for (int i = 0; i < cityactivitylist.size(); i++) {
				// finish() does not remove the entry here, so the indexes stay valid through the
				// loop, and the list is cleared only afterwards. An activity added twice is
				// finished twice.
				cityactivitylist.get(i).finish();
			}
			cityactivitylist.clear();
		}
	}
	public static void destructionbindingActivity(){
		if(bindingactivitylist!=null&&bindingactivitylist.size()>0){
			for (int i = 0; i < bindingactivitylist.size(); i++) {
				bindingactivitylist.get(i).finish();
			}
			bindingactivitylist.clear();
		}
	}
	public static void destructionActivity(){
		if(activitylist!=null&&activitylist.size()>0){
			for (int i = 0; i < activitylist.size(); i++) {
				activitylist.get(i).finish();
			}
			activitylist.clear();
		}
	}
	public static void addMainActivity(Activity activity){
		mainActivity=activity;
	}
	public static void  destructionMainActivity(){
		if(mainActivity!=null){
			mainActivity.finish();
			// Cleared after finishing, so a second call does nothing and the finished activity is
			// no longer referenced here.
			mainActivity=null;
		}
	}
}
