/*
 * Wraps one full-size TextView in a LinearLayout and shows an object's toString() in it. The list
 * adapters in this package use it as their default row, and subclasses adjust the text view
 * through prepareTextView before it is added.
 */
package com.dorlavia.android.util.widget.list;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.android.util.Style;

public class DefaultView extends LinearLayout {

    protected TextView textView;

    public DefaultView(Context context) {
        super(context);
        Style.initLinearLayout(this);

        textView = Style.createTextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
        ));

        prepareTextView(textView);
        addView(textView);
    }

    /**
     * This runs from the constructor, so an override runs before the subclass's own field
     * initializers. The default padding is in raw pixels.
     */
    protected void prepareTextView(TextView textView) {
        textView.setPadding(10, 10, 10, 10);
    }

    public void setObject(Object object) {
        if (object == null) {
            textView.setText("");
        } else {
            // A null object shows empty text rather than "null".
            textView.setText(object.toString());
        }
    }

}
