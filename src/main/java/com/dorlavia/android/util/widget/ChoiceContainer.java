/*
 * Shows one entry of a fixed list of strings between rewind and fast-forward buttons, with an
 * optional title above, and steps through the list in a loop. Entries are keyed 0 to n-1, and
 * choice holds the current key. A step or setChoice() updates choice at once and fades the text
 * out; when the fade ends, the current entry is sent to the listener, resolved into the text and
 * faded back in. The text stays empty until the first step or setChoice() call.
 */
package com.dorlavia.android.util.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;

public class ChoiceContainer extends LinearLayout {

	public interface AbstractOnChoiceChangeListener {
		void onChoiceChanged(String choice);
	}

	private static final int DURATION = 200;

	private final TextView textViewCenter;
	private final TextView textViewTitle;
	private final ImageButton leftButton;
	private final ImageButton rightButton;

	private int choice = 0;

	private final SparseArray<String> choices;

	private final AlphaAnimation animation;

	private AbstractOnChoiceChangeListener onChoiceChangeListener;

	private final String buttonTextColor;

	private final String buttonPressedTextColor;

	public ChoiceContainer(Context context, String titleI18nKey, String buttonTextSize, String buttonTextColor,
			String buttonPressedTextColor, String... choices) {
		super(context);
		this.buttonTextColor = buttonTextColor;
		this.buttonPressedTextColor = buttonPressedTextColor;

		Style.initLinearLayout(this, true);
		BorderLayout borderLayout = new BorderLayout(context);

		// A null or empty list becomes the single entry "empty", so the size is never 0 and
		// wrapping stays in range.
		if (choices == null || choices.length == 0) {
			choices = new String[] { "empty" };
		}

		this.choices = new SparseArray<String>();
		for (int i = 0; i < choices.length; i++) {
			this.choices.put(i, choices[i]);
		}

		this.textViewCenter = Style.createTextView(context, buttonTextSize, buttonTextColor, buttonPressedTextColor);
		textViewCenter.setGravity(Gravity.CENTER);

		this.leftButton = new ImageButton(context);
		leftButton.setImageResource(android.R.drawable.ic_media_rew);
		// Removing the default button background leaves just the icon, which setEnabled tints.
		leftButton.setBackgroundDrawable(null);
		leftButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				refreshChoice(-1);
			}
		});
		this.rightButton = new ImageButton(context);
		rightButton.setImageResource(android.R.drawable.ic_media_ff);
		rightButton.setBackgroundDrawable(null);
		rightButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				refreshChoice(1);
			}
		});

		borderLayout.setLeft(leftButton);
		borderLayout.setCenter(textViewCenter);
		borderLayout.setRight(rightButton);

		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(VERTICAL);

		if (titleI18nKey != null) {
			this.textViewTitle = Style.createTextView(context, buttonTextSize, buttonTextColor, buttonPressedTextColor);
			textViewTitle.setGravity(Gravity.CENTER);
			textViewTitle.setText(AndroidI18nBundle.getStructure(titleI18nKey));
			addView(textViewTitle);
		} else {
			this.textViewTitle = null;
		}

		// animation fades out and animation2, held only by the listener, fades back in, each over
		// DURATION ms.
		this.animation = new AlphaAnimation(1.0f, 0.0f);
		AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(DURATION);
		animation2.setDuration(DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// choice is read when the fade-out ends, so the entry shown is the one current at
				// that moment.
				String choiceTmp = ChoiceContainer.this.choices.get(choice);
				if (choiceTmp != null) {
					if (ChoiceContainer.this.onChoiceChangeListener != null) {
						ChoiceContainer.this.onChoiceChangeListener.onChoiceChanged(choiceTmp);
					}
					// Entries are i18n keys resolved here, while the listener receives the raw
					// key.
					textViewCenter.setText(AndroidI18nBundle.getStructure(choiceTmp));
					textViewCenter.startAnimation(animation2);
				}

			}
		});

		addView(borderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setChoice(String choice) {
		for (int i = 0; i < this.choices.size(); i++) {
			int key = this.choices.keyAt(i);
			String string = this.choices.get(key);
			// The first equal entry wins; with no match, e.g. a null argument, nothing changes and
			// no event fires.
			if (string.equals(choice)) {
				this.choice = key;
				// A step of 0 keeps the found key but still replays the fade and notifies the
				// listener.
				refreshChoice(0);
				break;
			}
		}
	}

	private void refreshChoice(int position) {
		// Wraps both ways, e.g. with 3 entries 0 - 1 = -1 becomes 2 and 2 + 1 = 3 becomes 0. Only
		// steps of -1, 0 and 1 are used, so a single wrap is enough.
		choice += position;
		if (choice < 0) {
			choice = choices.size() - 1;
		} else if (choice > choices.size() - 1) {
			choice = 0;
		}

		textViewCenter.startAnimation(animation);
	}

	public void setOnChoiceChangeListener(AbstractOnChoiceChangeListener onChoiceChangeListener) {
		this.onChoiceChangeListener = onChoiceChangeListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		leftButton.setEnabled(enabled);
		rightButton.setEnabled(enabled);
		textViewCenter.setEnabled(enabled);
		if (textViewTitle != null) {
			textViewTitle.setEnabled(enabled);
		}

		if (enabled) {
			// Buttons are tinted by multiplying with the normal text colour when enabled and the
			// pressed colour when disabled; until the first call they keep their own icon colours.
			leftButton.setColorFilter(Style.getColor(buttonTextColor), PorterDuff.Mode.MULTIPLY);
			rightButton.setColorFilter(Style.getColor(buttonTextColor), PorterDuff.Mode.MULTIPLY);
		} else {
			leftButton.setColorFilter(Style.getColor(buttonPressedTextColor), PorterDuff.Mode.MULTIPLY);
			rightButton.setColorFilter(Style.getColor(buttonPressedTextColor), PorterDuff.Mode.MULTIPLY);
		}
	}
}
