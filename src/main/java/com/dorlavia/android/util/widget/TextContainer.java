/*
 * Vertical panel with an optional centered title above a single edit field held in the center of a
 * BorderLayout. The container itself can take focus, including in touch mode. Text goes in and out
 * as plain strings through setText and getText. setEnabled applies one state to both the field and
 * the title.
 */
package com.dorlavia.android.util.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.android.util.Style;

public class TextContainer extends LinearLayout {

  private final TextView textViewTitle;
  private final EditText editText;

  public TextContainer(Context context, String title, String buttonTextSize, String buttonTextColor, String buttonPressedTextColor) {
    super(context);
    setFocusable(true);
    setFocusableInTouchMode(true);
    Style.initLinearLayout(this, true);
    BorderLayout borderLayout = new BorderLayout(context);
    editText = Style.createEditTextView(context);
    borderLayout.setCenter(editText);

    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    setOrientation(VERTICAL);
    // The title view is created only for a non-null title; otherwise the field stays null and
    // setEnabled skips it.
    if (title != null) {
      textViewTitle = Style.createTextView(context, buttonTextSize, buttonTextColor, buttonPressedTextColor);
      textViewTitle.setGravity(Gravity.CENTER);
      textViewTitle.setText(title);
      addView(textViewTitle);
    } else {
      textViewTitle = null;
    }
    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    addView(borderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  public void setText(String text) {
    editText.setText(text);
  }

  /**
   * Returns a String copy of the current content; an empty field gives "".
   */
  public String getText() {
    return editText.getText().toString();
  }

  /**
   * Adds rather than replaces: each call registers another watcher next to the earlier ones, so
   * registering the same logic twice runs it twice per edit.
   */
  public void setTextChangedListener(TextWatcher textWatcher) {
    editText.addTextChangedListener(textWatcher);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    editText.setEnabled(enabled);
    if (textViewTitle != null) {
      textViewTitle.setEnabled(enabled);
    }
  }
}
