/*
 * Shows one borderless button, with the system preferences icon on its left, that leads the user
 * to text-to-speech setup. A click starts the platform's TTS data check as an activity-for-result
 * under MY_DATA_CHECK_CODE. The hosting Activity must forward its onActivityResult to this view's
 * onActivityResult. That method then opens the TTS settings screen when voice data is present, or
 * the TTS data install screen when it is not. The Activity passed to the constructor is kept and
 * used for every launch.
 */
package com.dorlavia.android.util.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.android.util.Style;

@TargetApi(4)
public class TtsContainer extends LinearLayout {

  /**
   * Tags the check request; onActivityResult ignores results carrying any other code, so the host
   * can forward all results unfiltered.
   */
  private static final int MY_DATA_CHECK_CODE = 45255;
  private Button text;
  private Drawable drawable;
  private Activity context;

  public TtsContainer(Activity context, String title, String borderLayoutTextSize, String borderLayoutTextColor, String borderLayoutPressedTextColor) {
    super(context);
    this.context = context;
    Style.initLinearLayout(this, true);
    BorderLayout borderLayout = new BorderLayout(context);
    drawable = context.getResources().getDrawable(android.R.drawable.ic_menu_preferences);

    text = Style.createButton(this.context, borderLayoutTextSize, borderLayoutTextColor, borderLayoutPressedTextColor);
    text.setGravity(Gravity.CENTER);
    text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    // Removing the background leaves only the text and the left icon, without a button frame.
    text.setBackgroundDrawable(null);
    text.setText(title);
    text.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The result is delivered to the Activity, not to this view, which is why the host has to
        // call onActivityResult here.
        context.startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
      }
    });
    text.setGravity(Gravity.CENTER);
    borderLayout.setCenter(text);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    setOrientation(VERTICAL);
    addView(borderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Protected helper returning a text view built by Style's default factory with this view's
   * context.
   */
  protected TextView createTextView() {
    return Style.createTextView(getContext());
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    text.setEnabled(enabled);
  }

  /**
   * Handles the result of the TTS data check started by the button.
   *
   * @param requestCode
   * @param resultCode
   * @param data
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other request code falls through without action.
    if (requestCode == MY_DATA_CHECK_CODE) {
      // data present, open the TTS settings
      if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
        Intent myIntent = new Intent();
        Intent intentTtsSetting = new Intent();
        // Opens the system TTS settings by action name, in a new task.
        intentTtsSetting.setAction("com.android.settings.TTS_SETTINGS");
        intentTtsSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentTtsSetting);

      } else {
        // Any result other than CHECK_VOICE_DATA_PASS, including a cancelled check, leads to the
        // install-data screen.
        Intent installIntent = new Intent();
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // need to go download data
        context.startActivity(installIntent);
      }
    }
  }
}
