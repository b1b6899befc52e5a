package com.lorletro.cn.org;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): launches MainActivity from the launcher intent the way the device
 * does, lets the home section load from the back end's stand-in and prints what the screen shows.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lorletro.cn.org");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ListView affairs = (ListView) main.findViewById(R.id.listview1);
		waitFor(() -> affairs.getAdapter() != null && main.findViewById(R.id.rl5).isShown());
		System.out.println("==== " + main.getString(R.string.app_name) + " ====");
		for (String text : texts(main.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
