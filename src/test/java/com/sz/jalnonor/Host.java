package com.sz.jalnonor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ralletix.ipcam.BaseApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric: a back stack of the app's screens. Started activities of the
 * app are launched, a finished one is closed and its result handed to the screen that asked for
 * it; intents for other apps (pickers, the installer, the mail chooser) are kept in {@link #external}.
 * The main looper is paused, so {@link #settle} runs it, moving the clock on, while other threads
 * (Volley, the camera stand-in) answer.
 */
public final class Host {
	private static final class Entry {
		ActivityController<? extends Activity> controller;
		Activity starter;
		int requestCode;
	}

	private static final List<Entry> stack = new ArrayList<Entry>();
	public static final List<Intent> external = new ArrayList<Intent>();

	private Host() {
	}

	/** Starts a screen the way the launcher or a notification does. */
	public static Activity launch(Intent intent) {
		// the device has its storage mounted, as a phone with an SD card does
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Entry e = new Entry();
		e.requestCode = -1;
		push(e, intent);
		return e.controller.get();
	}

	public static Activity launch(Class<? extends Activity> cls) {
		return launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
	}

	@SuppressWarnings("unchecked")
	private static void push(Entry e, Intent intent) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
		Entry prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (prev != null && !prev.controller.get().isFinishing()) {
			prev.controller.pause();
		}
		e.controller = Robolectric.buildActivity(cls, intent);
		stack.add(e);
		e.controller.setup();
		if (prev != null && !prev.controller.get().isFinishing()) {
			prev.controller.stop();
		}
	}

	/** The screen on top; for Main, the tab that shows. */
	public static Activity current() {
		Activity top = top();
		if (top instanceof ActivityGroup) {
			Activity tab = ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
			if (tab != null) {
				return tab;
			}
		}
		return top;
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Runs the app until nothing more happens for a while (virtual ms). */
	public static void settle(long virtualMs) {
		until(virtualMs, null);
	}

	/**
	 * Runs the main looper in 100 ms steps of the virtual clock, launching and closing screens,
	 * until the condition holds (then true) or the virtual time is up (then false). Real time waits
	 * a little each step for the other threads; once the virtual time is up, the clock stands still
	 * while the other threads get at least a quarter of it in real time (20 s at most).
	 */
	public static boolean until(long virtualMs, Callable<Boolean> condition) {
		long spent = 0;
		long realStart = System.currentTimeMillis();
		while (true) {
			boolean over = spent >= virtualMs;
			if (over) {
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			boolean moved = step();
			try {
				if (condition != null && condition.call()) {
					return true;
				}
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
			if (!moved) {
				if (!over) {
					spent += 100;
				} else if (System.currentTimeMillis() - realStart >= Math.min(virtualMs / 4, 20000)) {
					return condition == null;
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException ex) {
					return false;
				}
			}
		}
	}

	private static boolean step() {
		boolean moved = false;
		Activity any = top();
		if (any == null) {
			return false;
		}
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(any).getNextStartedActivityForResult()) != null) {
			moved = true;
			Intent intent = started.intent;
			String className = intent.getComponent() == null ? null : intent.getComponent().getClassName();
			boolean ours = false;
			if (className != null) {
				try {
					ours = Activity.class.isAssignableFrom(Class.forName(className));
				} catch (ClassNotFoundException ex) {
					ours = false;
				}
			}
			if (!ours) {
				external.add(intent);
				continue;
			}
			Entry e = new Entry();
			e.starter = current();
			e.requestCode = started.requestCode;
			push(e, intent);
			any = top();
		}
		// a finishing tab finishes its group, as Activity.finishFromChild does on a device
		Activity group = top();
		if (group instanceof ActivityGroup && !group.isFinishing() && current().isFinishing()) {
			group.finish();
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			Activity a = e.controller.get();
			if (!a.isFinishing()) {
				continue;
			}
			moved = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			// the result is the one set when the screen finished, before its onPause
			int resultCode = shadowOf(a).getResultCode();
			Intent resultData = shadowOf(a).getResultIntent();
			if (wasTop) {
				e.controller.pause();
			}
			if (e.starter != null && e.requestCode >= 0 && !e.starter.isFinishing()) {
				shadowOf(e.starter).callOnActivityResult(e.requestCode, resultCode, resultData);
			}
			if (wasTop && !stack.isEmpty()) {
				Entry below = stack.get(stack.size() - 1);
				if (!below.controller.get().isFinishing()) {
					below.controller.restart().resume();
				}
			}
			e.controller.stop().destroy();
		}
		return moved;
	}

	/** Presses the back key on the screen that shows (for Main, its tab, where the focus is). */
	public static void back() {
		Activity shown = current();
		shown.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		shown.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		settle(300);
	}

	/** Draws the window on top into a PNG (tests that use it run with GraphicsMode NATIVE). */
	public static String snapshot(String path) throws java.io.IOException {
		android.view.View root = top().getWindow().getDecorView();
		root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		java.io.File png = new java.io.File(path);
		java.io.FileOutputStream out = new java.io.FileOutputStream(png);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png.getAbsolutePath();
	}

	/** Closes every screen; the next test starts clean. */
	public static void reset() {
		// a request still on its way would answer a screen of the next test
		for (Activity a : BaseApplication.getInstance().mActivities) {
			RequestQueue queue = ReflectionHelpers.getField(a, "mVolley");
			if (queue != null) {
				queue.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			try {
				ActivityController<? extends Activity> c = stack.get(i).controller;
				if (!c.get().isFinishing()) {
					c.get().finish();
				}
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// a screen already torn down
			}
		}
		stack.clear();
		external.clear();
	}
}
