package com.ixsavio.lib.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptionPaneTest {

	private final List<Boolean> answers = new ArrayList<Boolean>();

	private AlertDialog confirm(Activity activity) {
		OptionPane.showConfirmDialog(activity, new ConfirmListener() {
			public void confirm(boolean confirm) {
				answers.add(confirm);
			}
		}, "Replace?", "Title");
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void yesConfirmsAndNoOrCancelDeclinesOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		confirm(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		confirm(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AlertDialog cancelled = confirm(activity);
		cancelled.cancel();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(true, false, false), answers);
	}
}
