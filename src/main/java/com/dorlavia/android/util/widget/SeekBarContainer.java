/*
 * Builds a vertical panel holding an optional centered title, a seek bar spanning the full width,
 * and a row of three labels under the bar, placed left, center and right by a BorderLayout. The
 * constructor creates every child once. The later setters only change the text or progress of
 * those children, and setEnabled pushes one enabled state down to all of them. getSeekBar exposes
 * the bar directly, and setOnSeekBarChangeListener replaces whatever listener the bar already had.
 */
package com.dorlavia.android.util.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlavia.android.util.Style;

public class SeekBarContainer extends LinearLayout {

  protected final TextView textViewLeft;
  protected final TextView textViewCenter;
  protected final TextView textViewRight;
  protected final TextView textViewTitle;
  protected final SeekBar seekBar;

  public SeekBarContainer(Context context, CharSequence title, String borderLayoutTextSize, String borderLayoutTextColor, String borderLayoutPressedTextColor) {
    super(context);
    Style.initLinearLayout(this, true);
    seekBar = new SeekBar(context);
    seekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    // The bar's own theme-supplied left padding becomes the horizontal inset for both the bar and
    // the label row, so both are inset by the same amount; vertical padding is zeroed on both.
    int right = seekBar.getPaddingLeft();
    seekBar.setPadding(right, 0, right, 0);
    BorderLayout borderLayout = new BorderLayout(context);
    borderLayout.setPadding(right, 0, right, 0);
    textViewLeft = Style.createTextView(context, borderLayoutTextSize, borderLayoutTextColor, borderLayoutPressedTextColor);
    borderLayout.setLeft(textViewLeft);
    textViewCenter = Style.createTextView(context, borderLayoutTextSize, borderLayoutTextColor, borderLayoutPressedTextColor);
    textViewCenter.setGravity(Gravity.CENTER);
    borderLayout.setCenter(textViewCenter);
    textViewRight = Style.createTextView(context, borderLayoutTextSize, borderLayoutTextColor, borderLayoutPressedTextColor);
    borderLayout.setRight(textViewRight);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    setOrientation(VERTICAL);
    // The title view exists only when a title is given; otherwise textViewTitle stays null, and
    // setTextTitle and setEnabled check for that.
    if (title != null) {
      textViewTitle = Style.createTextView(context, borderLayoutTextSize, borderLayoutTextColor, borderLayoutPressedTextColor);
      textViewTitle.setGravity(Gravity.CENTER);
      textViewTitle.setText(title);
      addView(textViewTitle);
    } else {
      textViewTitle = null;
    }
    // The order of the addView calls fixes the top-to-bottom order: the title if present, then the
    // bar, then the label row.
    addView(seekBar);
    addView(borderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
  }

  public SeekBar getSeekBar() {
    return seekBar;
  }

  public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
    seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
  }

  /**
   * Adapter whose progress and start-of-touch callbacks do nothing, so a subclass only implements
   * onStopTrackingTouch; as an inner class it is instantiated from a container instance
   * (container.new ...).
   */
  public abstract class AbstractOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public abstract void onStopTrackingTouch(SeekBar seekBar);
  }

  public void setProgress(int progress) {
    seekBar.setProgress(progress);
  }

  /**
   * Does nothing when the container was built without a title.
   */
  public void setTextTitle(String text) {
    if (textViewTitle != null) {
      textViewTitle.setText(text);
    }
  }

  public void setTextLeft(String text) {
    textViewLeft.setText(text);
  }

  public void setTextCenter(String text) {
    textViewCenter.setText(text);
  }

  public void setTextRight(String text) {
    textViewRight.setText(text);
  }

  /**
   * View.setEnabled does not reach child views, so each child is enabled or disabled here
   * explicitly alongside the container.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    seekBar.setEnabled(enabled);
    textViewLeft.setEnabled(enabled);
    textViewCenter.setEnabled(enabled);
    textViewRight.setEnabled(enabled);
    if (textViewTitle != null) {
      textViewTitle.setEnabled(enabled);
    }
  }
}
