/*
 * Title-less confirmation dialog showing a message with Yes and No buttons. On Yes it runs the
 * subclass's doInBackground through an AndroidWorker while a rotating pending view appears under
 * the message. The constructor builds the layout and calls prepare to add the buttons. A Yes click
 * disables every view recorded in views, then creates and starts the worker. When the worker
 * finishes, done dismisses the dialog and reads the result through get, passing any error to
 * ErrorUtil.
 */
package com.dorlavia.android.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.app.MenuBuilder;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.widget.list.PendingView;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public abstract class YesNoLoadingDialog<T> extends Dialog {

  /**
   * Holds the buttons added by addYes and addNo, which are disabled together on Yes so that
   * neither can be pressed while the work runs.
   */
  private final ArrayList<View> views = new ArrayList<View>();
  private final MenuBuilder builder;
  private final BorderLayout borderLayout;
  private final LinearLayout centerView;
  /**
   * Null until Yes is clicked, so get is only usable from done onward.
   */
  private AndroidWorker<Object, Object, T> androidWorker;

  public YesNoLoadingDialog(final Context context) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    builder = new MenuBuilder(context);
    TextView textView = Style.createTitleTextView(context);
    textView.setGravity(Gravity.CENTER);
    // getMessage runs inside the base constructor, so an override must not depend on the
    // subclass's own fields, which are not yet assigned at that point.
    textView.setText(getMessage());
    // 20 dip converted to pixels, used as equal padding on all four sides of the message.
    int size = GraphicsUtil.convertDipToPixel(getContext(), 20);
    textView.setPadding(size, size, size, size);
    borderLayout = new BorderLayout(context);
    borderLayout.setBottom(builder.getLayout());
    centerView = Style.createLinearLayout(getContext());
    centerView.setOrientation(LinearLayout.VERTICAL);
    centerView.addView(textView);
    borderLayout.setCenter(centerView);
    // prepare also runs during construction, so the same rule on subclass fields holds for
    // overrides of prepare, addYes and addNo.
    prepare();
    setContentView(borderLayout);
  }

  protected void prepare() {
    addYes();
    addNo();
  }

  protected void addYes() {
    Button button = builder.createButton();
    button.setText(getContext().getString(android.R.string.yes));
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        for (View view : views) {
          view.setEnabled(false);
        }
        final PendingView pendingView = new PendingView(getContext());
        pendingView.startAnimation(AnimationFactory.createRotateAnimation());
        centerView.addView(pendingView);
        // The worker's doInBackground delegates to the dialog's abstract method, and its done
        // stops the spinner before handing over to the dialog's done.
        androidWorker = new AndroidWorker<Object, Object, T>() {

          @Override
          protected T doInBackground(Object... params) throws Exception {
            return YesNoLoadingDialog.this.doInBackground();
          }

          @Override
          protected void done() {
            pendingView.clearAnimation();
            YesNoLoadingDialog.this.done();
          }
        };
        androidWorker.execute();
      }
    });
    views.add(button);
  }

  /**
   * Subclass work whose return value is read back with get in done.
   */
  protected abstract T doInBackground();

  protected void addNo() {
    Button button = builder.createButton();
    button.setText(getContext().getString(android.R.string.no));
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    views.add(button);
  }

  protected String getMessage() {
    return AndroidI18nBundle.get("are.you.sure");
  }

  /**
   * Dismisses first, then calls get; any Throwable from get is shown through ErrorUtil with the
   * dialog's context.
   */
  protected void done() {
    dismiss();
    try {
      get();
    } catch (Throwable throwable) {
      ErrorUtil.showMessage(getContext(), null, throwable);
    }
  }

  /**
   * Final and delegating to the worker, so the result comes from the last worker started by Yes.
   */
  protected final T get() throws InterruptedException, ExecutionException {
    return androidWorker.get();
  }
}
