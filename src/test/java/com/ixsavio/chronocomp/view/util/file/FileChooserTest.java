/*
 * Drives the file chooser dialog in Robolectric the way a user would. It makes, renames and
 * deletes a folder, enters a subfolder and picks a file, and checks the disk after each step. Each
 * action is a click on an action-bar view found by id, followed by answer(), which fills and
 * confirms the dialog that opens. The subclass's selectedFile override records every file the
 * chooser reports into the selected list. A second test checks that a chooser opened at a folder
 * lists only that folder's children.
 */
package com.ixsavio.chronocomp.view.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsavio.chronocomp.light.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<File> selected = new ArrayList<File>();

	/**
	 * Searches only the first getRealCount() entries and returns the first whose name matches. If
	 * no entry has that name, it throws an AssertionError, so the test fails with "no" and the
	 * name.
	 */
	private static int position(FileChooserAdapter adapter, String name) {
		for (int i = 0; i < adapter.getRealCount(); i++) {
			if (adapter.getItem(i).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no " + name);
	}

	/** Types text in the input dialog on top and presses OK (Yes on a confirm dialog). */
	private static void answer(String text) {
		AlertDialog input = (AlertDialog) App.dialog();
		// Passing null leaves the dialog's text untouched. The delete step relies on this, since
		// it only needs the positive button.
		if (text != null) {
			App.views(input.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		}
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(300);
	}

	@Test
	public void theChooserListsGoesIntoAFolderSelectsAFileAndMakesRenamesAndDeletes() throws Exception {
		File root = folder.getRoot();
		new File(root, "sub").mkdir();
		File wanted = new File(root, "sub/a.txt");
		wanted.createNewFile();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileChooserDialog chooser = new SpecialFileChooserDialog(activity, root, FileChooserDialog.DialogMode.OPEN) {
			@Override
			protected void selectedFile(File file) {
				selected.add(file);
			}
		};
		chooser.show();
		App.idle(300);
		View window = App.dialog().getWindow().getDecorView();
		ListView list = App.views(window, ListView.class).get(0);
		FileChooserAdapter adapter = chooser.getFileChooserAdapter();
		View actionBar = App.views(window, FileChooserActionBar.class).get(0);

		// The test expects this action to prompt for a name and, after OK, create that directory
		// under root.
		actionBar.findViewById(1).performClick();
		answer("made");
		assertTrue(new File(root, "made").isDirectory());
		App.idle(300);
		// Positions are looked up again after every change, because making or renaming an entry
		// can move the others. The test relies on checking the box in a freshly built row to mark
		// that entry for the next action.
		CheckBox check = App.views(adapter.getView(position(adapter, "made"), null, list), CheckBox.class).get(0);
		check.setChecked(true);
		actionBar.findViewById(6).performClick();
		answer("renamed");
		assertTrue(new File(root, "renamed").isDirectory());
		assertFalse(new File(root, "made").exists());
		App.idle(300);
		App.views(adapter.getView(position(adapter, "renamed"), null, list), CheckBox.class).get(0).setChecked(true);
		// With the renamed folder checked, this action and a bare confirmation are expected to
		// remove it from disk.
		actionBar.findViewById(0).performClick();
		answer(null);
		assertFalse(new File(root, "renamed").exists());

		// Clicking the folder row is expected to enter it. a.txt's position is then looked up in
		// the new listing.
		list.performItemClick(null, position(adapter, "sub"), 0);
		App.idle(300);
		list.performItemClick(null, position(adapter, "a.txt"), 0);
		// Exactly one file was reported, so none of the folder actions before this triggered
		// selectedFile.
		assertEquals(List.of(wanted), selected);
	}

	@Test
	public void theChooserOpenedAtItsRootOffersNoWayAbove() {
		File root = folder.getRoot();
		new File(root, "sub").mkdir();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileChooserDialog chooser = new SpecialFileChooserDialog(activity, root, FileChooserDialog.DialogMode.OPEN) {
			@Override
			protected void selectedFile(File file) {
			}
		};
		chooser.show();
		App.idle(300);
		FileChooserAdapter adapter = chooser.getFileChooserAdapter();
		// Every listed entry must be a direct child of root, so no entry leading to root's parent
		// is offered. The sub folder makes the list non-empty, so the loop is not vacuous.
		for (int i = 0; i < adapter.getRealCount(); i++) {
			assertEquals(root, adapter.getItem(i).getParentFile());
		}
	}
}
