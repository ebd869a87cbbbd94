package com.ixsavio.chronocomp.light;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavia.android.util.resource.ResourceUtil;
import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.common.ent.POSITION;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app from its start under Robolectric, as a user would: the screens of each mode, the
 * main thread kept running while the app's own threads work, and views found by their texts.
 */
public final class App {

	public static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";
	public static final String PHONE = "w640dp-h360dp-normal-land-mdpi";

	private App() {
	}

	/**
	 * Starts the Launcher on the given screen, without a measure from an earlier run, and leaves
	 * the activation dialog of the unlicensed start with its Demo button.
	 */
	public static Launcher start(String qualifiers) {
		Launcher launcher = launch(qualifiers);
		dialogButton(DialogInterface.BUTTON_NEUTRAL);
		return launcher;
	}

	/**
	 * Starts the Launcher on the given screen as in a new process: the tests share one, so what the
	 * app keeps for the process (the screen kind, the measure) is cleared first.
	 */
	public static Launcher launch(String qualifiers) {
		try {
			Field isTablet = ResourceUtil.class.getDeclaredField("IS_TABLET");
			isTablet.setAccessible(true);
			isTablet.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ChronocompApp.MEASURES.clearMeasure(POSITION.HF);
		RuntimeEnvironment.setQualifiers(qualifiers);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		idle(300);
		return launcher;
	}

	/**
	 * Lets the main thread run what the other threads post to it, for ms milliseconds.
	 */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	public static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle(50);
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * @return the views of the given class under root, in layout order
	 */
	public static <T extends View> List<T> views(View root, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		find(root, cls, found);
		return found;
	}

	private static <T extends View> void find(View view, Class<T> cls, List<T> found) {
		if (cls.isInstance(view)) {
			found.add(cls.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), cls, found);
			}
		}
	}

	/**
	 * @return the view of the given class whose text is text
	 */
	public static <T extends TextView> T withText(View root, Class<T> cls, String text) {
		for (T view : views(root, cls)) {
			if (text.equals(view.getText().toString())) {
				return view;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName() + " " + text + " in " + texts(root));
	}

	public static View window(Launcher launcher) {
		return launcher.getWindow().getDecorView();
	}
}
