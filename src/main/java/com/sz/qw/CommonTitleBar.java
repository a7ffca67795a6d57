/*
 * CommonTitleBar builds title bars at run time inside a layout that holds a RelativeLayout
 * (linear_parent) and three LinearLayouts (layout_left, layout_mid, layout_right), looked up by id
 * in an Activity or a container View. Its sizes are read once, in a static initializer, from
 * dimension resources through BaseApplication.getInstance(), so that instance must exist when the
 * class is first used. Each public add* method builds its views with the private new* factories,
 * puts them into left, middle and right lists, and passes them to addTitle, which makes all three
 * sections visible and appends the views. addTitle only appends, so building a bar twice gives two
 * sets of views unless removeAllViews runs first. A null listener makes the left back button, the
 * left text and the right image buttons finish the activity, while the right text view gets no
 * fallback.
 */
package com.sz.qw;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralletix.ipcam.BaseApplication;
import com.sz.jalnonor.R;

import java.util.ArrayList;
import java.util.List;

public class CommonTitleBar {
	public static final boolean debug_mode=false;
	
	/**
	 * Fixed view ids set on the generated views so callers can find them inside the bar; leftId is
	 * shared by the back Button and the left TextView, but each add* method adds only one of the
	 * two.
	 */
	public static final int leftId=0;
	public static final int midId=1;
	public static final int rightId=2;
	public static final int rightDrawableId=3;
	public static final int secondrightId=4;
	
	/**
	 * Text sizes in sp, set in the static block; TextView.setTextSize(float) takes sp, so the
	 * pixel dimensions are converted back to sp through DensityUtil.px2sp before use.
	 */
	public static final int textSize;
	public static final int righttextSize;
	/**
	 * Pixel width and height used as the LayoutParams size of the left back button and of both
	 * right image buttons.
	 */
	public static final int imgWidth;
	public static final int imgHeight;
	/**
	 * Right padding in pixels inside each right image button, which shrinks the room the
	 * CENTER_INSIDE image has to fit into.
	 */
	public static final int rightimgpadding;
	
	/**
	 * Horizontal text padding; the right text view uses them as left and right padding, while the
	 * left text view uses them the other way round.
	 */
	private static int margin_left_size;
	private static int margin_right_size;
	 static {
	        // Runs once, when the class is loaded, and fills every size field above from dimension
	        // resources.
	        DensityUtil densityUtil = new DensityUtil(BaseApplication.getInstance());
	        // getDimensionPixelSize rounds to whole pixels; the value is held as a float only to
	        // pass it to px2sp.
	        float px=BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.commontitlebar_font_size);
	        textSize= densityUtil.px2sp(px);
	        float rightpx=BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.commontitlebar_rightfont_size);
	        righttextSize=densityUtil.px2sp(rightpx);
	        imgWidth=BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.commontitle_imgwidth_dimen);
	        imgHeight=BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.commontitle_imgheigth_dimen);
	        rightimgpadding=BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.commontitle_rightimgpadding_dimen);
	        margin_left_size=BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.commontitle_marginleft_dimen);
	        margin_right_size=BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.commontitle_marginright_dimen);
	    }
	
	/**
	 * Finds the left section and makes it visible as a side effect, so even a plain lookup shows
	 * it; if the layout has no layout_left, findViewById returns null and setVisibility throws.
	 */
	public static LinearLayout getTitleLayoutLeft(Activity context){
		LinearLayout left=(LinearLayout)context.findViewById(R.id.layout_left);
		left.setVisibility(View.VISIBLE);
		return left;
	}
	
	/**
	 * Same as the Activity overload, for a bar inside a given View such as a fragment's root.
	 */
	public static LinearLayout getTitleLayoutLeft(View container){
		LinearLayout left=(LinearLayout)container.findViewById(R.id.layout_left);
		left.setVisibility(View.VISIBLE);
		return left;
	}
	
	/**
	 * Finds the right section and makes it visible; it needs a layout_right in the Activity's
	 * layout.
	 */
	public static LinearLayout getTitleLayoutRight(Activity context){
		LinearLayout right=(LinearLayout)context.findViewById(R.id.layout_right);
		right.setVisibility(View.VISIBLE);
		return right;
	}
	
	/**
	 * Container-View form of the right-section lookup, with the same visibility side effect.
	 */
	public static LinearLayout getTitleLayoutRight(View container){
		LinearLayout right=(LinearLayout)container.findViewById(R.id.layout_right);
		right.setVisibility(View.VISIBLE);
		return right;
	}
	
	/*******获取中间布局********/
	public static LinearLayout getTitleLayoutMid(Activity context){
		LinearLayout mid=(LinearLayout)context.findViewById(R.id.layout_mid);
		mid.setVisibility(View.VISIBLE);
		return mid;
	}
	
	public static LinearLayout getTitleLayoutMid(View container){
		LinearLayout mid=(LinearLayout)container.findViewById(R.id.layout_mid);
		mid.setVisibility(View.VISIBLE);
		return mid;
	}
		
	/**
	 * Unlike the section getters, this one leaves visibility unchanged and simply returns whatever
	 * findViewById gives, which may be null.
	 */
	public static RelativeLayout getTitleLayout(Activity context){
		RelativeLayout parent=(RelativeLayout)context.findViewById(R.id.linear_parent);
		return parent;
	}
	
	public static RelativeLayout getTitleLayout(View container){
		RelativeLayout parent=(RelativeLayout)container.findViewById(R.id.linear_parent);
		return parent;
	}
	
	/**
	 * Clears all three sections of the Activity's bar; going through the getters also leaves all
	 * three visible though empty, ready for a following add* call.
	 */
	public static void removeAllViews(Activity context){
		LinearLayout leftLayout=CommonTitleBar.getTitleLayoutLeft(context);
		LinearLayout midLayout=CommonTitleBar.getTitleLayoutMid(context);
		LinearLayout rightLayout=CommonTitleBar.getTitleLayoutRight(context);
		leftLayout.removeAllViews();
		midLayout.removeAllViews();
		rightLayout.removeAllViews();		
	}

	/*******中间文字、右侧图片********/
	public static void addMidTitleAndRightImg(Activity context,String midTitle,int rightResId,
			OnClickListener rightlistener){
		
		// A text colour of 0 selects the white colour resource in newMidTextView.
		TextView tv_title=newMidTextView(context,midTitle,textSize,0);
		List<View> mids=new ArrayList<View>();
		mids.add(tv_title);
		
		List<View> rights=new ArrayList<View>();
		ImageButton rightButton=newRightImageButton(context, rightResId, rightlistener);
		rights.add(rightButton);
		// A null left list leaves the left section without new views, though addTitle still makes
		// it visible.
		addTitle(context,null,mids,rights);	
	}
	
	/*******中间文字、右侧图片********/
	public static void addMidTitleAndRightImg(Activity context,View container,String midTitle,int rightResId,
			OnClickListener rightlistener){
	
		// Views are created with the Activity as their Context even though they are placed into
		// the given container.
		TextView tv_title=newMidTextView(context,midTitle,textSize,0);
		List<View> mids=new ArrayList<View>();
		mids.add(tv_title);
		
		List<View> rights=new ArrayList<View>();
		ImageButton rightButton=newRightImageButton(context, rightResId, rightlistener);
		rights.add(rightButton);
		// Uses the View overload of addTitle, so the three sections are looked up inside container
		// instead of the Activity.
		addTitle(container,null,mids,rights);	
	}
	
	/*******左侧图片、中间文字********/
	public static void addLeftAndMidTitle(Activity context,String midTitle,
			OnClickListener leftlistener){
		// Passing 0 as the resource makes newLeftBackButton fall back to button_back_selector; the
		// listener is passed through, so null still means finish.
		addLeftAndMidTitle(context, 0, leftlistener, midTitle);
	}
	
	/*******左侧图片、中间文字********/
	public static void addLeftAndMidTitle(Activity context,int leftResId,OnClickListener leftlistener,String midTitle){
		Button leftBtn=newLeftBackButton(context,leftResId,leftlistener);
		List<View> lefts=new ArrayList<View>();
		lefts.add(leftBtn);
		
		TextView tv_title=newMidTextView(context,midTitle,textSize,0);
		List<View> mids=new ArrayList<View>();
		mids.add(tv_title);
		addTitle(context,lefts,mids,null);
	}
	
	/*******左侧图片、中间文字********/
	public static void addLeftBackAndMidTitle(Activity context,String midTitle){
		// Both the image resource and the listener are left to their defaults:
		// button_back_selector, and finishing the activity on click.
		addLeftBackAndMidTitle(context, 0, null, midTitle);
	}
	
	/*******左侧图片、中间文字********/
	public static void addLeftBackAndMidTitle(Activity context,int leftResId,OnClickListener leftlistener,String midTitle){
		Button leftBtn=newLeftBackButton(context,leftResId,leftlistener);
		List<View> lefts=new ArrayList<View>();
		lefts.add(leftBtn);
		
		TextView tv_title=newMidTextView(context,midTitle,textSize,0);
		List<View> mids=new ArrayList<View>();
		mids.add(tv_title);
		addTitle(context,lefts,mids,null);
	}
	
	/*******左侧图片、右侧文字********/
	public static void addLeftBackAndRightText(Activity context,String rightTitle,
			OnClickListener rightlistener){		
		// The right listener goes straight to the right text view, so a null one gives a right
		// label that does nothing when tapped.
		addLeftBackAndRightText(context, 0, null, rightTitle, rightlistener);
	}
	
	/*******左侧图片、右侧文字********/
	public static void addLeftBackAndRightText(Activity context,int leftResId,OnClickListener leftlistener,String rightTitle,
			OnClickListener rightlistener){	
		Button leftBtn=newLeftBackButton(context,leftResId,leftlistener);
		List<View> lefts=new ArrayList<View>();
		lefts.add(leftBtn);
		
		TextView rightText=newRightTextView(context, rightTitle, righttextSize, 0, rightlistener);
		List<View> rights=new ArrayList<View>();
		rights.add(rightText);
		// The middle list is null, so no title text is added and the middle section stays as it
		// was.
		addTitle(context,lefts,null,rights);
	}
	
	/*******左侧图片、中间文字、右侧文字********/
	public static void addLeftBackAndMidTitleAndRightText(Activity context,String midTitle,String rightTitle,
			OnClickListener rightlistener){
		// Delegates with the default back image and finish-on-click behaviour.
		addLeftBackAndMidTitleAndRightText(context,0,null,midTitle,rightTitle,rightlistener);		
	}
	
	/*******左侧图片、中间文字、右侧文字********/
	public static void addLeftBackAndMidTitleAndRightText(Activity context,int leftResId,OnClickListener leftlistener,String midTitle,String rightTitle,
			OnClickListener rightlistener){
		Button leftBtn=newLeftBackButton(context,leftResId,leftlistener);
		List<View> lefts=new ArrayList<View>();
		lefts.add(leftBtn);
		
		TextView tv_title=newMidTextView(context,midTitle,textSize,0);
		List<View> mids=new ArrayList<View>();
		mids.add(tv_title);
		
		TextView rightText=newRightTextView(context, rightTitle, righttextSize, 0, rightlistener);
		List<View> rights=new ArrayList<View>();
		rights.add(rightText);
		addTitle(context,lefts,mids,rights);
	}
	
	/*******左侧图片、中间文字、右侧图片********/
	public static void addLeftBackAndMidTitleAndRightImg(Activity context,String midTitle,int rightResId,
			OnClickListener rightlistener){
		// Delegates with the default back image and finish-on-click behaviour.
		addLeftBackAndMidTitleAndRightImg(context,0,null,midTitle,rightResId,rightlistener);	
	}
	
	/*******左侧图片、中间文字、右侧图片********/
	public static void addLeftBackAndMidTitleAndRightImg(Activity context,int leftResId,OnClickListener leftlistener,String midTitle,int rightResId,
			OnClickListener rightlistener){
		Button leftBtn=newLeftBackButton(context,leftResId,leftlistener);
		List<View> lefts=new ArrayList<View>();
		lefts.add(leftBtn);
		
		TextView tv_title=newMidTextView(context,midTitle,textSize,0);
		List<View> mids=new ArrayList<View>();
		mids.add(tv_title);
		
		List<View> rights=new ArrayList<View>();
		ImageButton rightButton=newRightImageButton(context, rightResId, rightlistener);
		rights.add(rightButton);
		addTitle(context,lefts,mids,rights);	
	}
	
	public static void addLeftBackAndMidImgAndRightText(){}
	public static void addLeftBackAndMidImgAndRightImg(){}
	
	
	/*******左侧图片、中间文字、右侧两个图片********/
	public static void addLeftAndMidTitleAndRightTwoImg(Activity context,String midTitle,int right1ResId,
			OnClickListener right1Listener,int right2ResId,
			OnClickListener right2Listener){
		// Delegates with the default back image; a null right1Listener or right2Listener also
		// finishes the activity.
		addLeftAndMidTitleAndRightTwoImg(context,0,null,midTitle,right1ResId,right1Listener,right2ResId,right2Listener);
	}
	
	
	/*******左侧图片、中间文字、右侧两个图片********/
	public static void addLeftAndMidTitleAndRightTwoImg(Activity context,int leftResId,OnClickListener leftListener,String midTitle,int right1ResId,
			OnClickListener right1Listener,int right2ResId,
			OnClickListener right2Listener){
		
		Button leftBtn=newLeftBackButton(context,leftResId,leftListener);
		List<View> lefts=new ArrayList<View>();
		lefts.add(leftBtn);
		
		TextView tv_title=newMidTextView(context,midTitle,textSize,0);
		List<View> mids=new ArrayList<View>();
		mids.add(tv_title);
		
		List<View> rights=new ArrayList<View>();
		// The first image button gets id rightDrawableId and is added before the second, so it
		// comes first in the right section.
		ImageButton rightButton1=newRightImageButton(context, right1ResId, right1Listener);
		rights.add(rightButton1);
		
		// The second button differs from the first only in its id, secondrightId.
		ImageButton rightButton2=newRightSecondImageButton(context, right2ResId, right2Listener);
		rights.add(rightButton2);
		
		addTitle(context,lefts,mids,rights);	
	}
	
	/*******左侧标题、中间标题、右侧标题********/
	public static void addAllTitle(Activity context,String leftTitle,String midTitle,String rightTitle,
			OnClickListener rightListener){
		// Passes a null left listener, so tapping the left text finishes the activity.
		addAllTitle(context,leftTitle,midTitle,rightTitle,null,rightListener);
	}
	
	/*******左侧标题、中间标题、右侧标题********/
	public static void addAllTitle(Activity context,String leftTitle,String midTitle,String rightTitle,
			OnClickListener leftListener,OnClickListener rightListener){
		// The left text uses righttextSize rather than textSize, matching the right text.
		TextView leftText=newLeftTextView(context, leftTitle, righttextSize, 0, leftListener);
		List<View> lefts=new ArrayList<View>();
		lefts.add(leftText);
		
		TextView tv_title=newMidTextView(context,midTitle,textSize,0);
		List<View> mids=new ArrayList<View>();
		mids.add(tv_title);
		
		List<View> rights=new ArrayList<View>();
		TextView rightText=newRightTextView(context, rightTitle, righttextSize, 0, rightListener);
		rights.add(rightText);
		
		addTitle(context,lefts,mids,rights);	
	}
	
	/**
	 * Builds the back button: it takes the image size, is centred vertically, and finishes the
	 * activity on click when no listener is given; the Activity is final so the anonymous listener
	 * can capture it.
	 */
	private static Button newLeftBackButton(final Activity context,int leftResId,OnClickListener listener){
		Button leftBtn=new Button(context);
		LayoutParams lp=new LayoutParams(imgWidth,imgHeight);
		leftBtn.setId(leftId);
		lp.gravity=Gravity.CENTER_VERTICAL;
		leftBtn.setLayoutParams(lp);
		// Any resource id of 0 or below selects the default; for example 0 gives
		// button_back_selector and a real drawable id is used as given.
		int resId=leftResId<=0?R.drawable.button_back_selector:leftResId;
		leftBtn.setBackgroundColor(Color.TRANSPARENT);
		// The drawable background replaces the transparent colour set on the line before.
		leftBtn.setBackgroundResource(resId);
		if (listener==null) {
			leftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (context!=null) {
						context.finish();
					}
				}
			});
		} else {
			leftBtn.setOnClickListener(listener);
		}
		return leftBtn;
	}
	
	/**
	 * Builds the middle title: one line, shortened in the middle when too long, as tall as its
	 * parent and centred, so it sits vertically centred in the middle section.
	 */
	private static TextView newMidTextView(Activity context,String title,float textsize,int textcolor){
		TextView tv_title=new TextView(context);
		tv_title.setId(midId);
		tv_title.setTextSize(textsize);
		tv_title.setSingleLine(true);
		tv_title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// textcolor is read as a colour resource id, not an ARGB value; 0 or below selects
		// R.color.white, and every caller here passes 0.
		if (textcolor<=0) {
			tv_title.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			tv_title.setTextColor(context.getResources().getColor(textcolor));
		}
		tv_title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setText(title);
		return tv_title;
	}
	
	/**
	 * Builds the left label: full width, centred text, and a finish-the-activity fallback when
	 * listener is null.
	 */
	private static TextView newLeftTextView(final Activity context,String leftTitle,float textsize,int textcolor,OnClickListener listener){
		TextView leftBar=new TextView(context);
		leftBar.setId(leftId);
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER;
		leftBar.setLayoutParams(lp);
		// Padding uses margin_right_size on the left and margin_left_size on the right, the mirror
		// of newRightTextView.
		leftBar.setPadding(margin_right_size, 0, margin_left_size, 0);
		leftBar.setText(leftTitle);
		leftBar.setTextSize(textsize);
		leftBar.setGravity(Gravity.CENTER);
		if (textcolor<=0) {
			leftBar.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			leftBar.setTextColor(context.getResources().getColor(textcolor));
		}
		leftBar.setSelected(false);
		if (listener==null) {
			leftBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (context!=null) {
						context.finish();
					}
				}
			});
		} else {
			leftBar.setOnClickListener(listener);
		}
		return leftBar;
	}
	
	/**
	 * Builds the right label; the listener is set as given, null included, with no finish
	 * fallback.
	 */
	private static TextView newRightTextView(Activity context,String rightTitle,float textsize,int textcolor,OnClickListener listener){
		TextView rightBar=new TextView(context);
		rightBar.setId(rightId);
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER;
		rightBar.setLayoutParams(lp);
		rightBar.setPadding(margin_left_size, 0, margin_right_size, 0);
		rightBar.setText(rightTitle);
		rightBar.setTextSize(textsize);
		rightBar.setGravity(Gravity.CENTER);
		if (textcolor<=0) {
			rightBar.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			rightBar.setTextColor(context.getResources().getColor(textcolor));
		}
		rightBar.setSelected(false);
		rightBar.setOnClickListener(listener);
		return rightBar;
	}

	/**
	 * Builds a right image button: the drawable is set as the image, not the background, and
	 * CENTER_INSIDE scales it down to fit the imgWidth by imgHeight box less the right padding.
	 */
	private static ImageButton newRightImageButton(final Activity context,int rightResId,OnClickListener listener){
		ImageButton rightBtn=new ImageButton(context);
		LayoutParams lp=new LayoutParams(imgWidth,imgHeight);
		rightBtn.setId(rightDrawableId);
		lp.gravity=Gravity.CENTER_VERTICAL;
		rightBtn.setLayoutParams(lp);
		rightBtn.setPadding(0, 0, rightimgpadding, 0);
		rightBtn.setScaleType(ScaleType.CENTER_INSIDE);
		rightBtn.setBackgroundColor(Color.TRANSPARENT);
		rightBtn.setImageResource(rightResId);
		if (listener==null) {
			rightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (context!=null) {
						context.finish();
					}
				}
			});
		} else {
			rightBtn.setOnClickListener(listener);
		}
		return rightBtn;
	}
	/**
	 * Same as newRightImageButton except that it uses the id secondrightId.
	 */
	private static ImageButton newRightSecondImageButton(final Activity context,int rightResId,OnClickListener listener){
		ImageButton rightBtn=new ImageButton(context);
		LayoutParams lp=new LayoutParams(imgWidth,imgHeight);
		rightBtn.setId(secondrightId);
		lp.gravity=Gravity.CENTER_VERTICAL;
		rightBtn.setLayoutParams(lp);
		rightBtn.setPadding(0, 0, rightimgpadding, 0);
		rightBtn.setScaleType(ScaleType.CENTER_INSIDE);
		rightBtn.setBackgroundColor(Color.TRANSPARENT);
		rightBtn.setImageResource(rightResId);
		if (listener==null) {
			rightBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (context!=null) {
						context.finish();
					}
				}
			});
		} else {
			rightBtn.setOnClickListener(listener);
		}
		return rightBtn;
	}
	
	/**
	 * Looks up the three sections in the Activity, which makes each one visible, then appends each
	 * non-null list in its order; existing children stay in place.
	 */
	private static void addTitle(Activity context,List<View> lefts,List<View> mids,List<View> rights){
		LinearLayout leftLayout=CommonTitleBar.getTitleLayoutLeft(context);
		LinearLayout midLayout=CommonTitleBar.getTitleLayoutMid(context);
		LinearLayout rightLayout=CommonTitleBar.getTitleLayoutRight(context);
		
		if (lefts!=null) {
			for (View view : lefts) {
				leftLayout.addView(view);
			}
		}
		
		if (mids!=null) {
			for (View view : mids) {
				midLayout.addView(view);
			}
		}
		
		if (rights!=null) {
			for (View view : rights) {
				rightLayout.addView(view);
			}
		}
	}
	
	/**
	 * Same steps as the Activity form, but the sections are looked up inside container.
	 */
	private static void addTitle(View container,List<View> lefts,List<View> mids,List<View> rights){
		LinearLayout leftLayout=CommonTitleBar.getTitleLayoutLeft(container);
		LinearLayout midLayout=CommonTitleBar.getTitleLayoutMid(container);
		LinearLayout rightLayout=CommonTitleBar.getTitleLayoutRight(container);
		
		if (lefts!=null) {
			for (View view : lefts) {
				leftLayout.addView(view);
			}
		}
		
		if (mids!=null) {
			for (View view : mids) {
				midLayout.addView(view);
			}
		}
		
		if (rights!=null) {
			for (View view : rights) {
				rightLayout.addView(view);
			}
		}
	}
	
		
		
}
