package com.sz.jalnonor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The start: `mvn test -Dtest=StartApp` makes sure the cloud replacement runs, launches the
 * launcher activity of the manifest under Robolectric, lets it run until it settles, prints which
 * screen shows and writes target/start.png. It does the host's part and nothing more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CloudServer.ensureRunning();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String launcher = found.get(0).activityInfo.name;
		Host.launch(new Intent(main).setClassName(RuntimeEnvironment.getApplication(), launcher));
		Host.settle(5000);
		Activity shown = Host.current();
		System.out.println("Started " + launcher + "; the screen showing is " + shown.getClass().getName());
		System.out.println("Wrote " + Host.snapshot("target/start.png"));
	}
}
