/*
 * Removes characters that a subclass rejects through isCharValid from text entering an editable
 * field. filter scans the incoming range and returns null when every character passes, which tells
 * Android to accept the input unchanged. Otherwise it returns a copy holding only the passing
 * characters, keeping styling spans when the source is Spanned.
 */
package com.dorlavia.android.util.widget;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

public abstract class SimpleInputFilter implements InputFilter {

  @Override
  public CharSequence filter(
      CharSequence source, int start, int end,
      Spanned dest, int dstart, int dend) {

    // Each character is tested as a one-character string, and the first invalid one triggers a
    // rebuild of the whole range; for example, "a1b" with digits rejected becomes "ab".
    for (int i = start; i < end; i++) {
      String ch = String.valueOf(source.charAt(i));
      if (!isCharValid(ch)) {
        if (source instanceof Spanned) {
          char[] buffer = new char[end - start];
          TextUtils.getChars(source, start, end, buffer, 0);
          String strToReplace = new String(buffer);
          SpannableStringBuilder builder = new SpannableStringBuilder(strToReplace);
          TextUtils.copySpansFrom((Spanned) source,
              start,
              end,
              null,
              builder, 0);
          // walk backwards so deletions do not shift the remaining indices
          for (int j = end - start - 1; j >= 0; j--) {
            ch = String.valueOf(builder.charAt(j));
            if (!isCharValid(ch)) {
              builder.delete(j, j + 1);
            }
          }
          return builder;
        } else {
          // The plain-text path rebuilds forward into a new string, since it appends rather than
          // deletes.
          StringBuilder filtered = new StringBuilder();
          for (int j = start; j < end; j++) {
            ch = String.valueOf(source.charAt(j));
            if (isCharValid(ch)) {
              filtered.append(ch);
            }
          }
          return filtered.toString();
        }
      }
    }

    return null;
  }

  /**
   * Called once per character and per pass, so it may run twice for the same character when a
   * rebuild happens.
   */
  public abstract boolean isCharValid(String ch);
}
