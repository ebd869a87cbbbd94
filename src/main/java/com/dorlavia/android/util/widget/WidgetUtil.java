/*
 * Static helpers for views built in code: wrapping a view in a RelativeLayout that centers it,
 * switching a view to a software layer, telling whether the device has a hardware menu key, and
 * making an EditText read-only. setLayerType and hasPermanentMenuKey are reached through
 * reflection rather than direct calls, and reflection failures are logged or swallowed rather than
 * thrown. The only mutable shared state is the cached setLayerType Method.
 */
package com.dorlavia.android.util.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorlavia.android.util.resource.ApiLevelUtil;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WidgetUtil {

  /**
   * Same values as the platform's ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2).
   */
  public static final int MATCH_PARENT = -1;
  public static final int WRAP_CONTENT = -2;
  /**
   * Null until the first successful lookup in disableHardwareAcceleration, then reused for every
   * later call.
   */
  private static Method setLayerTypeMethod;
  private static final RelativeLayout.LayoutParams RELATIVE_LAYOUT_CENTER_IN_PARENT = new RelativeLayout.LayoutParams(WidgetUtil.WRAP_CONTENT, WidgetUtil.WRAP_CONTENT);
  /**
   * One instance is set on every wrapper the getters return, so changing it through one wrapper
   * changes them all.
   */
  private static final RelativeLayout.LayoutParams RELATIVE_LAYOUT_FILL_PARENT = new RelativeLayout.LayoutParams(WidgetUtil.MATCH_PARENT, WidgetUtil.MATCH_PARENT);
  private static final RelativeLayout.LayoutParams RELATIVE_LAYOUT_HORIZONTAL_FILL_PARENT = new RelativeLayout.LayoutParams(WidgetUtil.MATCH_PARENT, WidgetUtil.WRAP_CONTENT);

  static {
    RELATIVE_LAYOUT_CENTER_IN_PARENT.addRule(RelativeLayout.CENTER_IN_PARENT);
  }

  /**
   * A fresh instance is made for each call because addRule changes the params, and each centered
   * child needs its own.
   */
  private static RelativeLayout.LayoutParams newCenterInParentParams() {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WidgetUtil.WRAP_CONTENT, WidgetUtil.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    return params;
  }

  // ===============================================================================================================================
  // relative layout view
  // ===============================================================================================================================
  public static RelativeLayout getCenteredView(View centerInParent) {
    RelativeLayout relativeLayout = new RelativeLayout(centerInParent.getContext());
    relativeLayout.setLayoutParams(RELATIVE_LAYOUT_FILL_PARENT);
    relativeLayout.addView(centerInParent, newCenterInParentParams());
    return relativeLayout;
  }

  /**
   * The width fills and the height wraps, so centering in the parent amounts to horizontal
   * centering within a row.
   */
  public static RelativeLayout getHorizontalCenteredView(View centerInParent) {
    RelativeLayout relativeLayout = new RelativeLayout(centerInParent.getContext());
    relativeLayout.setLayoutParams(RELATIVE_LAYOUT_HORIZONTAL_FILL_PARENT);
    relativeLayout.addView(centerInParent, newCenterInParentParams());
    return relativeLayout;
  }

  // ===============================================================================================================================
  // hardware acceleration
  // ===============================================================================================================================
  @TargetApi(11)
  public static void disableHardwareAcceleration(View view) {
    // A failed lookup is swallowed and leaves the field null, so the next call tries the lookup
    // again; until then the method does nothing.
    if (setLayerTypeMethod == null) {
      try {
        setLayerTypeMethod = view.getClass().getMethod("setLayerType", new Class[]{int.class, Paint.class});
      } catch (Exception e) {
      }
    }
    if (setLayerTypeMethod != null) {
      try {
        // The software layer type with a null Paint makes the view render through a software
        // layer; invoke failures are logged at SEVERE, not thrown.
        setLayerTypeMethod.invoke(view, new Object[]{View.LAYER_TYPE_SOFTWARE, null});
      } catch (Exception ex) {
        Logger.getLogger(WidgetUtil.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  // ===============================================================================================================================
  // menu
  // ===============================================================================================================================
  public static boolean hasPermanentMenuKey(Context context) {
    // Below API 11 the answer is true, for 11 to 13 it is false without asking, and from 14 on
    // ViewConfiguration decides; e.g. API 10 gives true and API 12 gives false.
    if (ApiLevelUtil.API_LEVEL < 11) {
      return true;
    }
    if (ApiLevelUtil.API_LEVEL < 14) {
      return false;
    }
    boolean hasPermanentMenuKey = false;
    try {
      final Method hasPermanentMenuKeyMethod = ViewConfiguration.class.getMethod("hasPermanentMenuKey");
      // If the reflective call throws, hasPermanentMenuKey keeps false.
      hasPermanentMenuKey = (Boolean) hasPermanentMenuKeyMethod.invoke(ViewConfiguration.get(context));
    } catch (Throwable ex) {
      Logger.getLogger(WidgetUtil.class.getName()).log(Level.SEVERE, null, ex);
    }
    return hasPermanentMenuKey;
  }

  // ===============================================================================================================================
  // edittext
  // ===============================================================================================================================
  public static void setNotEditableEditTextView(EditText editText) {
    // A null key listener blocks typing, and turning off touch-mode focus stops a tap from
    // focusing the field; setText in code still works.
    editText.setKeyListener(null);
    editText.setFocusableInTouchMode(false);
  }
}
