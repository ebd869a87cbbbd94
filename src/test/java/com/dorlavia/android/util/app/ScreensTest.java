/*
 * Robolectric tests that build the shared screens as small subclasses, start them, and check what
 * the window shows by collecting its texts and views through App's helpers. Menu, MenuOverGL,
 * About and Watches supply only the content that each base screen asks for. MediaStoreProvider
 * answers every query with the cursor held in its static field, so the gallery test must set that
 * cursor before it registers the provider and starts the gallery. Tests that load in the
 * background let the main looper run with App.idle before they check the result.
 */
package com.dorlavia.android.util.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.database.MatrixCursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavia.android.util.about.PAbout;
import com.dorlavia.android.util.about.PAboutActivity;
import com.dorlavia.android.util.about.PAboutBlock;
import com.dorlavia.android.util.gallery.GalleryActivity;
import com.dorlavia.android.util.video.PHelpVideoActivity;
import com.dorlavia.android.util.video.PVideoView;
import com.dorlavia.android.util.widget.list.PListActivity;
import com.dorlavia.android.util.widget.list.PListAdapter;
import com.ixsavio.chronocomp.light.App;
import com.ixsavio.chronocomp.light.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Two buttons with distinct texts, so the first test can look for both of them in the window.
	 */
	public static class Menu extends MenuActivity {
		@Override
		protected void addButtons(MenuBuilder menuBuilder) {
			menuBuilder.createButton().setText("Measure");
			menuBuilder.createButton().setText("Settings");
		}
	}

	/**
	 * Has one button only, because the test checks just that the buttons still appear when the
	 * screen is built over a GL surface view under Robolectric.
	 */
	public static class MenuOverGL extends MenuActivityGLSurfaceView {
		@Override
		protected void addButtons(MenuBuilder menuBuilder) {
			menuBuilder.createButton().setText("Measure");
		}
	}

	/**
	 * Two sections. The first mixes a numbered text block with a 24 by 24 drawable block, and the
	 * test expects them as the label "1) " and exactly one ImageView.
	 */
	public static class About extends PAboutActivity {
		@Override
		protected ArrayList<PAbout> getPAbouts() {
			ArrayList<PAbout> abouts = new ArrayList<PAbout>();
			abouts.add(new PAbout("How to").addPAboutBlock(new PAboutBlock("1", "Put the watch on the microphone"))
					.addPAboutBlock(new PAboutBlock(R.drawable.clock, 24, 24, "Press record")));
			abouts.add(new PAbout("Credits").addPAboutBlock(new PAboutBlock("Made with care")));
			return abouts;
		}
	}

	/**
	 * Needs no body: the test sets its adapter after the screen is built.
	 */
	public static class Watches extends PListActivity<String> {
	}

	/** The device's media store, holding the images of IMAGES. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The test sets this field before registering the provider. Until then, query returns null
		 * for every uri, projection and selection.
		 */
		static MatrixCursor images;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return images;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The decor view holds the whole window, so searching from it finds every view the screen
	 * added.
	 */
	static View window(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	@Test
	public void aMenuActivityShowsItsButtons() {
		// setup() takes the activity through create, start, resume and visible, so the buttons
		// exist once it returns.
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		List<String> texts = App.texts(window(menu));
		// The list is used as the failure message, so a failure shows which texts were found.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Measure", "Settings")));
	}

	@Test
	public void aMenuWithoutAGLSurfaceStillShowsItsButtons() {
		MenuOverGL menu = Robolectric.buildActivity(MenuOverGL.class).setup().get();
		assertTrue(App.texts(window(menu)).contains("Measure"));
	}

	@Test
	public void theAboutScreenShowsItsSectionsFromTheBlocks() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		List<String> texts = App.texts(window(about));
		// The numbered block is expected to appear as two texts, the label "1) " and its sentence.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("How to", "1) ", "Put the watch on the microphone",
				"Press record", "Credits", "Made with care")));
		// Only the drawable block should add an ImageView, so exactly one is expected.
		assertEquals(1, App.views(window(about), ImageView.class).size());
	}

	@Test
	public void aListLoadsItsItemsInTheBackgroundAndShowsThem() {
		Watches watches = Robolectric.buildActivity(Watches.class).setup().get();
		// Page 0 returns two items and every later page is empty, so loading ends after the first
		// page.
		PListAdapter<String> adapter = new PListAdapter<String>(watches, 10) {
			@Override
			protected List<String> getContent(int page, int pageSize) {
				return page == 0 ? Arrays.asList("Calibre A", "Calibre B") : new ArrayList<String>();
			}

			@Override
			protected void showLoadException(Throwable ex, boolean forcePreLoad) {
				// A load failure fails the test instead of being shown on the screen.
				throw new AssertionError(ex);
			}

			@Override
			protected View getView(String content, View oldContentView, int position) {
				TextView view = new TextView(getContext());
				view.setText(content);
				return view;
			}
		};
		watches.setPListAdapter(adapter);
		adapter.refresh();
		ListView list = watches.getListView();
		// Items arrive in the background. The loop waits up to 100 rounds of 50 ms and asks the
		// list for row 0 in each round, stopping as soon as two items are counted.
		for (int i = 0; i < 100 && adapter.getRealCount() < 2; i++) {
			App.idle(50);
			list.getAdapter().getView(0, null, list);
		}
		assertEquals(2, adapter.getRealCount());
		// Position 1 must show the second item of page 0.
		assertEquals("Calibre B", ((TextView) adapter.getView(1, null, list)).getText().toString());
	}

	@Test
	public void theHelpVideoPlaysThenBackStartsTheNextScreen() {
		// The caller is Menu, the screen to start next is About, and the video is capped at 320 by
		// 240.
		Intent intent = new Intent().putExtra(PHelpVideoActivity.INTENT_ACTIVITY_CALLER, Menu.class)
				.putExtra(PHelpVideoActivity.INTENT_ACTIVITY_TO_START_CLASS, About.class)
				.putExtra(PHelpVideoActivity.INTENT_VIDEO_WIDTH_MAX, 320).putExtra(PHelpVideoActivity.INTENT_VIDEO_HEIGHT_MAX, 240);
		PHelpVideoActivity help = Robolectric.buildActivity(PHelpVideoActivity.class, intent).setup().get();
		assertEquals(1, App.views(window(help), PVideoView.class).size());
		assertTrue(App.texts(window(help)).contains("Show the help at start"));
		// Back is expected to start the About screen named in the intent and to finish the help
		// screen.
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(About.class.getName(), Shadows.shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}

	@Test
	public void theGalleryBrowsesTheImagesOfItsFolder() throws Exception {
		// The gallery is given only the folder name. The files are created under external storage
		// so that the paths held in the cursor point to real images.
		File dir = new File(Environment.getExternalStorageDirectory(), "Watches");
		dir.mkdirs();
		MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID });
		for (int i = 0; i < 2; i++) {
			File png = new File(dir, "w" + i + ".png");
			FileOutputStream out = new FileOutputStream(png);
			// Two 8 by 8 PNGs, w0 and w1. Each cursor row holds a file's path and its id i.
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			images.addRow(new Object[] { png.getPath(), i });
		}
		MediaStoreProvider.images = images;
		// Registered under the media store authority, so the gallery's image queries reach this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Intent intent = new Intent().putExtra(GalleryActivity.DIRECTORY_NAME, "Watches");
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		View view = window(gallery);
		// Measuring and laying out by hand at 480 by 800 gives the views a real size before the
		// images load.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		App.idle(500);
		// the last image is shown first, with a way back to the one before
		assertEquals(1, images.getPosition());
		List<ImageView> imageViews = App.views(view, ImageView.class);
		// At least one ImageView must have received a drawable, which shows that an image was
		// decoded and displayed.
		assertTrue(imageViews.stream().anyMatch(v -> v.getDrawable() != null));
	}
}
