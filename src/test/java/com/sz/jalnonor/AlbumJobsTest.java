/*
 * Exercises the local album under Robolectric. Each test logs in a fresh account, writes files and
 * FileData rows straight to disk and the database with save, then opens Main's files tab and
 * drives CamFiles, PhotoViewerActivity, LocalPlaybackActivity and MailPhoActivity. Row views of
 * the album's ExpandableListView only exist after layout, so openAlbum, tap and the filter checks
 * call layout before reading views by flat position. Each saved photo gets its own width, which
 * shownWidth reads back to tell which photo a screen shows. camUid is new for each test instance,
 * so different tests write to different folders.
 */
package com.sz.jalnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnonor.MailPhoActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.CamFiles;
import com.ralletix.ipcam.bean.FileData;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.utils.TimeUtils;
import com.tutk.P2PCam264.LocalPlaybackActivity;
import com.tutk.P2PCam264.PhotoViewerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The album, the photo viewer, a saved video and e-mailing a photo: from Main's files tab. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
	private static final long DAY1 = 1699964000000L; // 2023-11-14, midday UTC
	/**
	 * Two days after DAY1, so the album shows two day groups.
	 */
	private static final long DAY2 = DAY1 + 2 * 86400000L;
	private final String camUid = "T" + System.nanoTime();

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void albumListsRowsByDayFiltersAndDeletesInEditMode() throws Exception {
		Accounts.newUserInMain("secret1");
		// Within DAY1 the video is 1 s newer than the photo, so the video is child 0 and the photo
		// child 1 of that day.
		FileData photo1 = save(3, DAY1, 40);
		FileData video1 = save(2, DAY1 + 1000, 0);
		FileData photo2 = save(3, DAY2, 50);
		ExpandableListView list = openAlbum();

		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(TimeUtils.getDateToString(DAY2, "yyyy-MM-dd"), groupText(list, 0)); // newest day first
		assertEquals(photo2.getPath(), child(list, 0, 0).getPath());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		CamFiles files = (CamFiles) Host.current();
		// Filters to videos: only video1's day is left.
		files.findViewById(R.id.rb_files).performClick();
		layout();
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(video1.getPath(), child(list, 0, 0).getPath());
		// Photos only: both days stay, and day 1 now holds photo1 alone at child 0.
		files.findViewById(R.id.rb_photos).performClick();
		layout();
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(photo1.getPath(), child(list, 1, 0).getPath());

		// Shows every type again before edit mode is entered.
		files.findViewById(R.id.rb_devices).performClick();
		files.findViewById(R.id.btn_title_right).performClick();
		layout();
		childView(list, 1, 1).findViewById(R.id.ck_icon).performClick(); // the photo of day 1
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("1 selected", ((TextView) bar.getContentView().findViewById(R.id.tv_count)).getText().toString());
		// Deleting removes the file, the database row and the list child, and closes the bar.
		bar.getContentView().findViewById(R.id.ib_delete).performClick();
		Host.settle(500);

		assertEquals("Deleted 1, failed 0", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(photo1.getPath()).exists());
		assertTrue(new File(video1.getPath()).exists());
		assertEquals(2, rows().size());
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
		assertFalse(bar.isShowing());

		assertTrue(new File(photo2.getPath()).delete()); // gone outside the app; the rows after it still load
		Host.top().findViewById(R.id.rb_devices).performClick();
		list = openAlbum();
		// Loading also dropped photo2's row, leaving only video1's day.
		assertEquals(1, rows().size());
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(video1.getPath(), child(list, 0, 0).getPath());
	}

	@Test
	public void editOnAnEmptyAlbumIsRefused() throws Exception {
		Accounts.newUserInMain("secret1");
		openAlbum();
		Host.current().findViewById(R.id.btn_title_right).performClick();
		// Edit mode is refused with a toast and no selection bar appears.
		assertEquals("There are no files", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void anotherUserSeesNoneOfTheseFiles() throws Exception {
		Accounts.newUserInMain("secret1");
		save(3, DAY1, 40);
		assertEquals(1, openAlbum().getExpandableListAdapter().getGroupCount());
		// A fresh account: save stored the first user's uid on the row, so the second user gets an
		// empty album whose list is hidden.
		Host.reset();
		Accounts.newUserInMain("secret1");
		ExpandableListView list = openAlbum();
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void photoViewerSwipesScansAndDeletes() throws Exception {
		Accounts.newUserInMain("secret1");
		FileData a = save(3, DAY1, 30);
		FileData b = save(3, DAY1 + 1000, 40);
		save(3, DAY1 + 2000, 50); // the list reads newest first: 50, 40, 30
		ExpandableListView list = openAlbum();
		// Child 1 of the newest-first day is photo b, 40 wide.
		PhotoViewerActivity viewer = (PhotoViewerActivity) tap(list, 0, 1);
		ImageView iv = (ImageView) viewer.findViewById(R.id.iv_photo_item);
		layout();
		assertEquals(40, shownWidth(iv));

		// The finger moves 250 px to the left in three steps (see swipe).
		swipe(iv, 300, 50); // to the left: next
		assertEquals(30, shownWidth(iv));
		swipe(iv, 50, 300); // to the right: previous
		assertEquals(40, shownWidth(iv));

		// This button sends a media-scanner broadcast for the shown file; the loop keeps the last
		// such broadcast.
		menu(viewer, R.id.btn_switch_codec_config);
		Intent scan = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) {
				scan = sent;
			}
		}
		assertEquals(Uri.fromFile(new File(b.getPath())), scan.getData());
		assertEquals("Added to the phone's gallery", ShadowToast.getTextOfLatestToast());

		// Deletes b from disk and database; the viewer moves on to a, the next older photo.
		menu(viewer, R.id.btn_onDropbox);
		assertFalse(new File(b.getPath()).exists());
		assertEquals(30, shownWidth(iv));
		assertEquals(2, rows().size());
		assertTrue(new File(a.getPath()).exists());

		viewer.findViewById(R.id.btn_title_left).performClick();
		Host.settle(500);
		assertTrue(Host.current() instanceof CamFiles);
		// The album picks up the deletion: day 1 has two children left.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void deletingTheOnlyPhotoClosesTheViewer() throws Exception {
		Accounts.newUserInMain("secret1");
		FileData a = save(3, DAY1, 30);
		ExpandableListView list = openAlbum();
		PhotoViewerActivity viewer = (PhotoViewerActivity) tap(list, 0, 0);
		// With nothing else to show, the viewer toasts and finishes.
		menu(viewer, R.id.btn_onDropbox);
		assertEquals("There is no photo!", ShadowToast.getTextOfLatestToast());
		Host.settle(500);
		assertTrue(Host.current() instanceof CamFiles);
		assertFalse(new File(a.getPath()).exists());
		assertEquals(0, rows().size());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void savedVideoPlaysWithPreviousAndNext() throws Exception {
		Accounts.newUserInMain("secret1");
		FileData older = save(2, DAY1, 0);
		save(3, DAY1 + 1000, 30);
		FileData newer = save(2, DAY1 + 2000, 0); // the day reads: newer, photo, older
		ExpandableListView list = openAlbum();
		// Child 0 is the newest video.
		LocalPlaybackActivity player = (LocalPlaybackActivity) tap(list, 0, 0);
		VideoView video = (VideoView) player.findViewById(R.id.lpb_video);
		View prev = player.findViewById(R.id.lpb_btn_prev);
		View next = player.findViewById(R.id.lpb_btn_next);

		assertPlaying(video, newer);
		next.performClick(); // passes over the photo
		assertPlaying(video, older);
		assertEquals(new File(older.getPath()).getName(), text(player, R.id.tv_title_center));
		next.performClick(); // the last video stays
		assertPlaying(video, older);
		prev.performClick();
		assertPlaying(video, newer);
	}

	@Test
	public void mailAPhotoRefusesAnEmptyAddressThenOpensTheChooser() throws Exception {
		Accounts.newUserInMain("secret1");
		FileData a = save(3, DAY1, 30);
		PhotoViewerActivity viewer = (PhotoViewerActivity) tap(openAlbum(), 0, 0);
		// Opens MailPhoActivity for the photo on screen.
		menu(viewer, R.id.btn_infomation);
		Host.settle(300);
		MailPhoActivity mail = (MailPhoActivity) Host.top();
		assertEquals(new File(a.getPath()).getName(), text(mail, R.id.photo_title));
		assertEquals(30, shownWidth((ImageView) mail.findViewById(R.id.iv)));

		// With no address the send is refused and Host.external stays empty.
		mail.findViewById(R.id.bar_right_btn).performClick();
		Host.settle(300);
		assertEquals("please input address", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.external.isEmpty());

		((EditText) mail.findViewById(R.id.txt_addressee)).setText("friend@mail.example");
		((EditText) mail.findViewById(R.id.txt_mail_title)).setText("Garden");
		mail.findViewById(R.id.bar_right_btn).performClick();
		Host.settle(300);
		// One chooser wraps an ACTION_SEND that carries the address, the subject and the file's
		// Uri.
		assertEquals(1, Host.external.size());
		Intent chooser = Host.external.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("friend@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Garden", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(new File(a.getPath())), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// ---- helpers ----

	/** A file under IMAGE_PATH/uid/day and its FileData row, as LiveViewActivity saves a snapshot or recording. */
	private FileData save(int type, long time, int width) throws Exception {
		// Both the day folder and the file name come from time, so rows of one day share a folder.
		String day = TimeUtils.getDateToString(time, "yyyy-MM-dd");
		File folder = new File(ConstantGloble.IMAGE_PATH + File.separator + camUid + File.separator + day);
		folder.mkdirs();
		String stamp = TimeUtils.getDateToString(time, "yyyyMMdd_HHmmssSSS");
		// Type 3 makes a .jpg photo; any other value makes a .mp4 video.
		File file = new File(folder, type == 3 ? "IMG_" + stamp + ".jpg" : "VID_" + stamp + ".mp4");
		if (type == 3) {
			// The width changes per photo while the height stays 20, so shownWidth can identify
			// the photo.
			ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
		} else {
			FileOutputStream out = new FileOutputStream(file);
			// Eight fixed bytes are enough here: assertPlaying checks the path and state
			// ShadowVideoView records, and the content is never decoded.
			out.write(new byte[] { 0, 0, 0, 0x18, 'f', 't', 'y', 'p' });
			out.close();
		}
		// Fails at once if IMAGE_PATH begins with the text "null", as a string joined onto a null
		// base would.
		assertFalse(ConstantGloble.IMAGE_PATH.startsWith("null"));
		// The row carries the logged-in user's uid, which is what keeps it out of another
		// account's album.
		FileData row = new FileData(42, type, BaseApplication.getInstance().getUid(), file.getAbsolutePath(),
				"Garden", day, time);
		BaseApplication.getDbUtils().save(row);
		return row;
	}

	private static List<FileData> rows() throws Exception {
		// findAll can return null when there are no rows; an empty list is returned then.
		List<FileData> rows = BaseApplication.getDbUtils().findAll(Selector.from(FileData.class));
		return rows == null ? new ArrayList<FileData>() : rows;
	}

	/** Taps Main's files tab and waits for the album to load. */
	private static ExpandableListView openAlbum() {
		Host.top().findViewById(R.id.rb_files).performClick();
		// Loaded means CamFiles is the current activity, is not finishing, and has set its list
		// adapter.
		Host.until(5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Host.current() instanceof CamFiles && !((CamFiles) Host.current()).isFinishing()
						&& ((ExpandableListView) Host.current().findViewById(R.id.mListView)).getExpandableListAdapter() != null;
			}
		});
		Host.settle(300);
		layout();
		return (ExpandableListView) Host.current().findViewById(R.id.mListView);
	}

	private static void layout() {
		View root = Host.top().getWindow().getDecorView();
		// Exactly 480x1600, so the list lays out and creates its visible row views; before this,
		// getChildAt returns null.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	private static FileData child(ExpandableListView list, int group, int child) {
		return (FileData) list.getExpandableListAdapter().getChild(group, child);
	}

	private static String groupText(ExpandableListView list, int group) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		// getChildAt counts only visible rows, so the flat position is shifted by the first
		// visible one; a group scrolled out of view would yield null.
		return ((TextView) list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.tv_time)).getText().toString();
	}

	private static View childView(ExpandableListView list, int group, int child) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** Taps a file row; the screen it opens. */
	private static Activity tap(ExpandableListView list, int group, int child) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// Passes the same view, position and id that a real tap would, so the list's click
		// listener opens the file's screen.
		list.performItemClick(childView(list, group, child), flat, list.getItemIdAtPosition(flat));
		Host.settle(300);
		layout();
		return Host.top();
	}

	/** Opens the viewer's share menu and taps one of its buttons. */
	private static void menu(PhotoViewerActivity viewer, int button) {
		viewer.findViewById(R.id.bar_right_imgBtn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		// Every menu button is expected to close the popup.
		assertFalse(popup.isShowing());
	}

	private static int shownWidth(ImageView iv) {
		// Expects the ImageView to hold a BitmapDrawable; any other drawable would throw
		// ClassCastException.
		Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		return bm.getWidth();
	}

	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 3; i++) {
			// Moves to thirds of the way: from 300 to 50 the moves are at about 216.7 and 133.3
			// and the up is at 50, with y fixed at 200.
			float x = fromX + (toX - fromX) * i / 3;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, 200, 0));
		}
	}

	private static void assertPlaying(VideoView video, FileData row) {
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(row.getPath(), shadow.getVideoPath());
		// START means playback was started, not only that the path was set.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
