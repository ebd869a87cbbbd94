package com.dorlavia.android.util.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PActivityTest {

	public static class Screen extends PActivity {
		boolean preferencesStarted;

		@Override
		protected void startPreferences() {
			preferencesStarted = true;
		}
	}

	@Test
	public void thePreferencesItemOfTheOptionsMenuStartsThePreferences() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		RoboMenu menu = new RoboMenu(screen);
		assertTrue(screen.onCreateOptionsMenu(menu));
		MenuItem item = menu.findItem(MenuItemUtil.PREFERENCES);
		assertNotNull(item);
		assertTrue(screen.onOptionsItemSelected(item));
		assertTrue(screen.preferencesStarted);
	}
}
