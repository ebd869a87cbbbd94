/*
 * Shows a row with an image on the left and text in the center of a BorderLayout. The constructor
 * builds both views through overridable prepare hooks, then applies a padding given in dip. Each
 * public setObject overload sets the text, loads the image and then caps the icon size.
 */
package com.dorlavia.android.util.widget.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.widget.BorderLayout;

public class IconView extends BorderLayout {

    protected ImageView imageView;
    protected TextView textView;

    public IconView(Context context) {
        super(context);

        imageView = new ImageView(context);
        prepareImageView(imageView);
        setLeft(imageView);

        textView = Style.createTextView(getContext());
        prepareTextView(textView);
        setCenter(textView);

        setBaselineAligned(false);

        // Calls the one-argument overload below, which treats 10 as dip, not the four-argument
        // pixel version.
        setPadding(10);
    }

    protected void prepareTextView(TextView textView) {
        Style.setTextSizeInDip(textView, 18);
    }

    /**
     * The converted padding goes on the left of the text, to separate it from the icon, and on the
     * left, top and bottom of the row. The right edge gets none.
     */
    public void setPadding(int padding) {
        int paddingInPixels =
                GraphicsUtil.convertDipToPixel(getContext(), padding);
        textView.setPadding(paddingInPixels, 0, 0, 0);
        setPadding(paddingInPixels, paddingInPixels, 0, paddingInPixels);
    }

    protected void prepareImageView(ImageView imageView) {
        imageView.setAdjustViewBounds(true);
    }

    public void setObject(Object object, Bitmap bitmap) {
        setObject(object);
        imageView.setImageBitmap(bitmap);

        setIconSize();
    }

    public void setObject(Object object, int resource) {
        setObject(object);
        imageView.setImageResource(resource);

        setIconSize();
    }

    /**
     * Caps both sides at 30 dip. ImageView applies these maximums only with adjustViewBounds on,
     * which prepareImageView sets, and that setting also keeps the aspect ratio.
     */
    protected void setIconSize() {
        imageView.setMaxHeight(
                GraphicsUtil.convertDipToPixel(getContext(), 30));
        imageView.setMaxWidth(
                GraphicsUtil.convertDipToPixel(getContext(), 30));
    }

    private void setObject(Object object) {
        if (object == null) {
            textView.setText("");
        } else {
            textView.setText(object.toString());
        }
    }

}
