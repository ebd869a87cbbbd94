/*
 * Builds a full-screen, portrait-only about screen from the sections a subclass returns through
 * getPAbouts. For each section, onCreate adds an optional title TextView and then a TableLayout,
 * which createBlock fills with one row per block. All of these go into a vertical LinearLayout
 * inside a ScrollView, and that scroll view is placed in the center of a BorderLayout set as the
 * content view. createBlock chooses the row shape from the block type: icon plus text, number plus
 * text, or text alone. The icon bitmap is kept in a field so that onDestroy can recycle it.
 */
package com.dorlavia.android.util.about;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.app.ActivityUtil;
import com.dorlavia.android.util.app.PActivity;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.widget.BorderLayout;

import java.util.ArrayList;

public abstract class PAboutActivity extends PActivity {

    /**
     * Holds the bitmap of the most recently built iconified row; each iconified block replaces it,
     * and onDestroy recycles whatever it holds.
     */
    private Bitmap         bitmapIcon;

    /**
     * Root content view, created in onCreate; it is protected so subclasses can reach it once
     * onCreate has run.
     */
    protected BorderLayout borderLayout;

    // ///// PADDING ////////////////
    protected int MSG_PADDING_TOP_BOTTOM      = 5;
    /**
     * These padding values are in dip and are converted to pixels with
     * GraphicsUtil.convertDipToPixel where they are applied; the MSG_ pair pads every message
     * TextView.
     */
    protected int MSG_PADDING_LEFT_RIGHT      = 5;
    /**
     * top and bottom padding of the image : 0
     */
    protected int IMG_PADDING_LEFT_RIGHT      = 10;
    /**
     * Applied to each section title in createTitle, top/bottom and left/right respectively.
     */
    protected int TITLE_PADDING_TOP_BOTTOM    = 10;
    protected int TITLE_PADDING_LEFT_RIGHT    = 5;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Locks the screen to portrait, so the layout below is only ever built for that
        // orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActivityUtil.setFullScreen(this);


        // ///// BORDER LAYOUT
        borderLayout = new BorderLayout(this);
        // The border layout must be the content view before anything is added; the scrolling list
        // only goes into its center at the end of onCreate.
        this.setContentView(borderLayout);

        // create linear layout with scrollview
        LinearLayout linearLayoutScroll = Style.createLinearLayout(this);
        linearLayoutScroll.setOrientation(LinearLayout.VERTICAL);
        linearLayoutScroll.setGravity(Gravity.CENTER);
        // create the container linear layout
        LinearLayout linearLayoutPAboutBlock = Style.createLinearLayout(this);
        linearLayoutPAboutBlock.setOrientation(LinearLayout.VERTICAL);
        linearLayoutPAboutBlock.setGravity(Gravity.CENTER);

        // create the scrollview containing the linear layout
        ScrollView scrollView = new ScrollView(this);

        // getPAbouts is called once per creation; a null or empty list leaves the scroll view with
        // an empty container.
        ArrayList<PAbout> pAbouts = getPAbouts();

        if ((pAbouts != null) && (pAbouts.size() > 0)) {
            for (PAbout pAbout : pAbouts) {

                // Each section gets its own TableLayout, so the column-shrink settings made in
                // createBlock apply only within that section.
                TableLayout tableLayout = new TableLayout(this);

                // The title is added to the container before the table, so it appears directly
                // above that section's blocks.
                createTitle(pAbout, linearLayoutPAboutBlock);

                ArrayList<PAboutBlock> pAboutBlocks = pAbout.getpAboutBlocks();

                if ((pAboutBlocks != null) && (pAboutBlocks.size() > 0)) {
                    for (PAboutBlock pAboutBlock : pAboutBlocks) {
                        createBlock(pAboutBlock, tableLayout);
                    }
                }
                linearLayoutPAboutBlock.addView(tableLayout);
            }
        }


        // Nesting order: block container inside the scroll view, scroll view inside the outer
        // centered layout, and that layout in the border layout's center.
        scrollView.addView(linearLayoutPAboutBlock);
        linearLayoutScroll.addView(scrollView);


        borderLayout.setCenter(linearLayoutScroll);
    }

    /**
     * Subclasses return the sections in display order; null or an empty list is allowed and yields
     * an empty page.
     */
    protected abstract ArrayList<PAbout> getPAbouts();


    private void createTitle(PAbout pAbout, LinearLayout linearLayout) {
        String title = pAbout.getTitle();

        // if there is a title
        if ((title != null) && (title.length() > 0)) {
            // add the title
            TextView textViewTitle = Style.createTitleTextView(this);
            textViewTitle.setGravity(Gravity.CENTER);
            textViewTitle.setText(title);
            textViewTitle.setPadding(GraphicsUtil.convertDipToPixel(this, TITLE_PADDING_LEFT_RIGHT), GraphicsUtil.convertDipToPixel(this, TITLE_PADDING_TOP_BOTTOM),
                                     GraphicsUtil.convertDipToPixel(this, TITLE_PADDING_LEFT_RIGHT), GraphicsUtil.convertDipToPixel(this, TITLE_PADDING_TOP_BOTTOM));
            linearLayout.addView(textViewTitle);
        }
    }


    /**
     * Builds one table row for a block: the message TextView is always created and padded first,
     * then the block type decides what goes beside it.
     */
    private void createBlock(PAboutBlock pAboutBlock, TableLayout tableLayout) {

        // create the textview with the message
        TextView textView = Style.createTextView(this);
        // padding
        textView.setPadding(GraphicsUtil.convertDipToPixel(this, MSG_PADDING_LEFT_RIGHT), GraphicsUtil.convertDipToPixel(this, MSG_PADDING_TOP_BOTTOM),
                            GraphicsUtil.convertDipToPixel(this, MSG_PADDING_LEFT_RIGHT), GraphicsUtil.convertDipToPixel(this, MSG_PADDING_TOP_BOTTOM));

        // set the message
        textView.setText(pAboutBlock.getMessage());

        // depending on the style:
        switch (pAboutBlock.getType()) {
            case ICONIFIED: {

                // Column 1 holds the message, and making it shrinkable lets long text wrap instead
                // of pushing the row past the screen width.
                tableLayout.setColumnShrinkable(1, true);

                ImageView imgView = new ImageView(this);
                // padding
                imgView.setPadding(GraphicsUtil.convertDipToPixel(this, IMG_PADDING_LEFT_RIGHT), 0, GraphicsUtil.convertDipToPixel(this, IMG_PADDING_LEFT_RIGHT), 0);

                // create the image
                bitmapIcon = GraphicsUtil.createScaledBitmap(getResources(), pAboutBlock.getRessourceIdIcon(), GraphicsUtil.convertDipToPixel(this, pAboutBlock.getImgWidth()),
                                                             GraphicsUtil.convertDipToPixel(this, pAboutBlock.getImgHeight()));
                // The icon size comes from the block's width and height in dip, converted to
                // pixels before scaling the resource.
                imgView.setImageBitmap(bitmapIcon);

                // add it to the screen with the associated text
                TableRow tableRowIconMsgView = new TableRow(this);
                // Vertically centering the row lines the icon up with the middle of its message
                // text.
                tableRowIconMsgView.setGravity((Gravity.CENTER_VERTICAL));
                tableRowIconMsgView.addView(imgView);
                tableRowIconMsgView.addView(textView);
                tableLayout.addView(tableRowIconMsgView);
            }
            break;
            case NUMBERED: {

                // As with icons, the message sits in column 1 and is allowed to shrink and wrap.
                tableLayout.setColumnShrinkable(1, true);

                // create the textview with the number
                TextView textViewNumber = Style.createTextView(this, "style.text.size", "style.text.title.color");

                // With a null or empty number the number view stays blank but is still added, so
                // the message remains in column 1; a number "3" is shown as "3) ".
                if ((pAboutBlock.getNumber() != null) && (pAboutBlock.getNumber().length() > 0)) {
                    textViewNumber.setText(pAboutBlock.getNumber() + ") ");
                }

                // add it to the screen with the associated text
                TableRow tableRowIndex = new TableRow(this);
                // Top gravity keeps the number level with the first line of a wrapped message.
                tableRowIndex.setGravity((Gravity.TOP));
                tableRowIndex.addView(textViewNumber);
                tableRowIndex.addView(textView);
                tableLayout.addView(tableRowIndex);
            }
            break;
            case SIMPLE: {

                // A simple row has only the message, so column 0 is the one made shrinkable.
                tableLayout.setColumnShrinkable(0, true);

                TableRow tableRow = new TableRow(this);
                tableRow.addView(textView);
                tableLayout.addView(tableRow);
            }
            break;
        }// end: switch(type)
    }// end: createBlock(...)


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release the Bitmap

        if (bitmapIcon != null) {
            // Frees the bitmap's pixel memory once the activity is gone; clearing the field
            // afterwards keeps a later call from recycling the same bitmap again.
            bitmapIcon.recycle();
            bitmapIcon = null;
        }
    }


}// end: class
