/*
 * Points the demo data directory at a temporary folder and writes each demo file with its own name
 * as content. It then zips the files and checks the entry names and their order. Next it registers
 * an activity for the wireless settings action and runs the demo check, whose progress dialog must
 * close and leave the no-network message showing.
 */
package com.ixsavio.chronocomp.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.ixsavio.chronocomp.ent.SpecificConfig;
import com.ixsavio.chronocomp.light.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DemoPackageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theDemoFilesArePackedAndTheDownloadEndsInTheNoNetworkDialog() throws Exception {
		// The demo files land in the temporary folder because of this static field, which stays
		// set after the test.
		SpecificConfig.chronocompRootDataDir = folder.getRoot();
		ChronocompAndroidDemoUtil demo = ChronocompAndroidDemoUtil.getInstance();
		demo.getZipDemoFile().getParentFile().mkdirs();
		for (File f : demo.getFileDemos()) {
			FileOutputStream out = new FileOutputStream(f);
			// Each file holds its own name in UTF-8, so none of them is empty.
			out.write(f.getName().getBytes("UTF-8"));
			out.close();
		}
		demo.zip();
		// Polls up to 100 × 50 ms = 5 s for a non-empty zip, since the file may still be written
		// after zip() returns; the extra 300 ms lets the writing finish before the file is read.
		for (int i = 0; i < 100 && demo.getZipDemoFile().length() == 0; i++) {
			App.idle(50);
		}
		App.idle(300);
		List<String> entries = new ArrayList<String>();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(demo.getZipDemoFile()));
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			entries.add(e.getName());
		}
		zip.close();
		// The entries must be in exactly this order as well as have these names.
		assertEquals(List.of("demo.wav", "GenerateDemoGraphIsochrone.txt", "GenerateDemoGraphChronogram.txt"), entries);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the device's settings screen
		ComponentName wireless = new ComponentName("com.android.settings", "Wireless");
		// Robolectric's package manager resolves the settings action only to an activity that is
		// registered with a matching filter; CATEGORY_DEFAULT is required for implicit activity
		// resolution.
		Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wireless);
		IntentFilter filter = new IntentFilter(Settings.ACTION_WIRELESS_SETTINGS);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		Shadows.shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wireless, filter);
		demo.check(activity);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Waits up to 400 × 50 ms = 20 s for the progress dialog to close.
		for (int i = 0; i < 400 && progress.isShowing(); i++) {
			App.idle(50);
		}
		assertFalse(progress.isShowing());
		assertTrue(App.texts(App.dialog().getWindow().getDecorView()).contains("No network: switch on Wi-Fi or mobile data."));
	}
}
