/*
 * Builds a vertical menu of styled widgets inside a scroll view that is centred and, when
 * requested, covered with top and bottom fade bands. The constructor assembles the whole view tree
 * once, and each create method then builds one widget from the three style strings, appends it to
 * the inner list and returns it so the caller can wire listeners. Widgets appear in the order the
 * create methods are called. Callers place the result of getLayout in their screen; removeAll
 * empties the list while leaving that outer view in place.
 */
package com.dorlavia.android.util.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.graphics.ColorUtil;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.widget.CheckBoxContainer;
import com.dorlavia.android.util.widget.ChoiceContainer;
import com.dorlavia.android.util.widget.SeekBarContainer;
import com.dorlavia.android.util.widget.TextContainer;
import com.dorlavia.android.util.widget.TtsContainer;
import com.dorlavia.android.util.widget.WidgetUtil;

public class MenuBuilder {

	/**
	 * These three strings are passed unchanged to Style and the widget containers with every
	 * widget created. A create method reads them when it is called, so a setter affects only
	 * widgets created after it.
	 */
	private String buttonTextSize = "style.button.text.size";
	private String buttonTextColor = "style.button.text.color";
	private String buttonPressedTextColor = "style.button.pressed.text.color";
	/**
	 * The list that every create method appends to; it is the only child of the scroll view.
	 */
	private final LinearLayout linearLayout;
	private final Context context;
	private final View centeredScrollView;
	/**
	 * Stays null unless fading was requested; getLayout checks it to choose which view to return.
	 */
	private FrameLayout frameLayout;

	public MenuBuilder(Context context, boolean fadingEnabled) {
		this.context = context;
		linearLayout = Style.createLinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		// Padding is 10 dp top and bottom and 20 dp left and right, converted to pixels for this
		// context's screen density.
		int m5dp = GraphicsUtil.convertDipToPixel(context, 10);
		int m10dp = GraphicsUtil.convertDipToPixel(context, 20);
		linearLayout.setPadding(m10dp, m5dp, m10dp, m5dp);
		linearLayout.setMinimumWidth(GraphicsUtil.convertDipToPixel(context, 500));
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(linearLayout);
		// The centred wrapper, not the scroll view itself, is what gets placed in the frame or
		// returned, so the menu stays centred when it is shorter than the screen.
		centeredScrollView = WidgetUtil.getCenteredView(scrollView);
		if (fadingEnabled) {
			frameLayout = new FrameLayout(context);
			// The scroll view is added before the fade overlay, so the overlay is drawn on top of
			// the menu content.
			frameLayout.addView(centeredScrollView);
			frameLayout.addView(createFadingView());
		}
	}

	public MenuBuilder(Context context) {
		this(context, false);
	}

	/**
	 * Returns a RelativeLayout holding two 48 dp bands pinned to its top and bottom edges. Each
	 * band shades from opaque black at the edge, through black at 20% alpha, to a fully
	 * transparent colour toward the middle, so content seems to fade as it nears the edges.
	 */
	private View createFadingView() {
		int m16dp = GraphicsUtil.convertDipToPixel(context, 48);

		GradientDrawable topDrawable = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { Color.BLACK, ColorUtil.getColorWithAlpha(Color.BLACK, 0.2f), 0 });
		View fadingTop = new View(context);
		fadingTop.setBackgroundDrawable(topDrawable);
		RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.FILL_PARENT, m16dp);
		paramsTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Orientation BOTTOM_TOP with the same colour array mirrors the top band, keeping the
		// opaque end at the bottom edge.
		GradientDrawable bottomDrawable = new GradientDrawable(Orientation.BOTTOM_TOP,
				new int[] { Color.BLACK, ColorUtil.getColorWithAlpha(Color.BLACK, 0.2f), 0 });
		View fadingBottom = new View(context);
		fadingBottom.setBackgroundDrawable(bottomDrawable);
		RelativeLayout.LayoutParams paramsBottom = new RelativeLayout.LayoutParams(ScrollView.LayoutParams.FILL_PARENT, m16dp);
		paramsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout fadingView = new RelativeLayout(context);
		fadingView.addView(fadingTop, paramsTop);
		fadingView.addView(fadingBottom, paramsBottom);
		return fadingView;
	}

	public void removeAll() {
		// Only the menu entries are removed; the scroll view and any fade overlay stay, so a view
		// already taken from getLayout can be refilled.
		linearLayout.removeAllViews();
	}

	public ToggleButton createToggleButton() {
		ToggleButton button = Style.createToggleButton(context, buttonTextSize, buttonTextColor, buttonPressedTextColor);
		button.setGravity(Gravity.CENTER);
		// Full width makes every button span the list and line up regardless of its label length.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		linearLayout.addView(button);
		return button;
	}

	public Button createButton() {
		Button button = Style.createButton(context, buttonTextSize, buttonTextColor, buttonPressedTextColor);
		button.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		linearLayout.addView(button);
		return button;
	}

	public TextContainer createTextContainer(String label) {
		TextContainer textContainer = new TextContainer(context, label, buttonTextSize, buttonTextColor, buttonPressedTextColor);
		linearLayout.addView(textContainer);
		return textContainer;
	}

	public TtsContainer createTtsContainer(Activity activity, String label) {
		// The anonymous subclass makes the container's text view use the builder's context and
		// style strings, so it matches the other menu entries.
		TtsContainer ttsContainer = new TtsContainer(activity, label, buttonTextSize, buttonTextColor, buttonPressedTextColor) {
			@Override
			protected TextView createTextView() {
				return Style.createTextView(MenuBuilder.this.context, MenuBuilder.this.buttonTextSize,
						MenuBuilder.this.buttonTextColor, MenuBuilder.this.buttonPressedTextColor);
			}
		};
		linearLayout.addView(ttsContainer);
		return ttsContainer;
	}

	public CheckBoxContainer createCheckBox() {
		CheckBoxContainer checkBoxContainer = new CheckBoxContainer(context, buttonTextSize, buttonTextColor, buttonPressedTextColor);
		linearLayout.addView(checkBoxContainer);
		return checkBoxContainer;
	}

	public ChoiceContainer createChoiceContainer(String label, String... elements) {
		ChoiceContainer choiceContainer = new ChoiceContainer(context, label, buttonTextSize, buttonTextColor, buttonPressedTextColor, elements);
		linearLayout.addView(choiceContainer);
		return choiceContainer;
	}

	/**
	 * Wraps the given layouts in one vertical group, in argument order, and appends that group as
	 * a single full-width entry. Null arguments are skipped, so optional sections can be passed
	 * directly; with no arguments an empty group is still added.
	 */
	public LinearLayout createLinearLayouts(LinearLayout... linearLayouts) {
		LinearLayout all = Style.createLinearLayout(context, true);
		for (LinearLayout layout : linearLayouts) {
			if (layout != null) {
				all.addView(layout);
			}
		}
		all.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		all.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(all);
		return all;
	}

	public SeekBarContainer createSeekBar(CharSequence label) {
		SeekBarContainer seekBarContainer = new SeekBarContainer(context, label, buttonTextSize, buttonTextColor, buttonPressedTextColor);
		linearLayout.addView(seekBarContainer);
		return seekBarContainer;
	}

	void setButtonTextSize(String buttonTextSize) {
		this.buttonTextSize = buttonTextSize;
	}

	void setButtonTextColor(String buttonTextColor) {
		this.buttonTextColor = buttonTextColor;
	}

	public String getButtonTextSize() {
		return buttonTextSize;
	}

	public String getButtonTextColor() {
		return buttonTextColor;
	}

	public String getButtonPressedTextColor() {
		return buttonPressedTextColor;
	}

	/**
	 * Returns the fading frame when one was built, otherwise the centred scroll view; this is the
	 * view to attach to the screen.
	 */
	public View getLayout() {
		return frameLayout != null ? frameLayout : centeredScrollView;
	}

	public void setOrientation(int orientation) {
		// Changes how the menu entries are laid out; the constructor's default is vertical.
		linearLayout.setOrientation(orientation);
	}

	public Context getContext() {
		return context;
	}
}
