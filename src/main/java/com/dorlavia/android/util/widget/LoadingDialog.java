/*
 * A title-less dialog that shows a message above a spinning PendingView while an AndroidWorker
 * runs the subclass's doInBackground. show() starts the worker and the animation. When the worker
 * finishes, done() dismisses the dialog and reads the result through get(). Any Throwable from
 * get() is shown with ErrorUtil. Subclasses override doInBackground, done and getMessage, and read
 * the result with get().
 */
package com.dorlavia.android.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.widget.list.PendingView;

import java.util.concurrent.ExecutionException;

public abstract class LoadingDialog<T> extends Dialog {

	private final BorderLayout borderLayout;
	private final LinearLayout centerView;
	private final TextView textView;
	private final PendingView pendingView;

	private final AndroidWorker<Object, Object, T> androidWorker;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int size = GraphicsUtil.convertDipToPixel(getContext(), 10);

		borderLayout = new BorderLayout(context);

		centerView = Style.createLinearLayout(getContext());
		centerView.setOrientation(LinearLayout.VERTICAL);

		textView = Style.createTitleTextView(context);
		textView.setGravity(Gravity.CENTER);
		// getMessage is called from this constructor, so an override runs before the subclass's
		// own fields are initialised.
		textView.setText(getMessage());
		textView.setPadding(size, size, size, size);
		centerView.addView(textView);

		pendingView = new PendingView(getContext());
		pendingView.setPadding(size, size, size, size);

		centerView.addView(pendingView);

		borderLayout.setCenter(centerView);
		setContentView(borderLayout);

		int background = Style.getDialogBackground(context);

		// -1 means no dialog background is defined
		if (background != -1) {
			getWindow().setBackgroundDrawableResource(background);
		}

		// The worker only forwards its work and completion to this dialog's doInBackground and
		// done methods.
		androidWorker = new AndroidWorker<Object, Object, T>() {

			@Override
			protected T doInBackground(Object... params) throws Exception {
				return LoadingDialog.this.doInBackground();
			}

			@Override
			protected void done() {
				LoadingDialog.this.done();
			}
		};

	}

	@Override
	public void show() {
		super.show();

		// The worker starts after super.show, so the dialog is already on screen when the work
		// begins.
		startBackgroundProcess();

		pendingView.startAnimation(AnimationFactory.createRotateAnimation());
	}

	private void startBackgroundProcess() {
		androidWorker.execute();
	}

	@Override
	public void dismiss() {

		pendingView.clearAnimation();
		// Exceptions from the framework dismiss are printed and swallowed, so done() still goes on
		// to read the result.
		try {
			super.dismiss();
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}

	protected T doInBackground() {
		return null;
	}

	/**
	 * An override that skips this super call loses both the dismissal and the error dialog for a
	 * failed task.
	 */
	protected void done() {
		dismiss();

		try {
			get();
		} catch (Throwable throwable) {
			ErrorUtil.showMessage(getContext(), throwable);
		}
	}

	protected final T get() throws InterruptedException, ExecutionException {
		return androidWorker.get();
	}

	protected String getMessage() {
		return AndroidI18nBundle.get("loading");
	}
}
