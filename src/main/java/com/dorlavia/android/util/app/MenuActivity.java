/*
 * Base menu screen that builds a column of buttons through a MenuBuilder over optional background
 * and top images, inside a BorderLayout. create makes the builder, lets subclasses add buttons
 * through addButtons and then builds the views; resume and onPurchase clear and rebuild the
 * buttons so they reflect current state. Subclasses pick images by returning resource ids from
 * getBackgroundImage and getTopImage, where -1 means none. Clicks on the menu's leaf views are
 * turned off when an activity or dialog is started and back on at resume or when the window
 * regains focus.
 */
package com.dorlavia.android.util.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.ad.Ad;
import com.dorlavia.android.util.analytics.AnalyticsUtil;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.log.AndroidConfig;
import com.dorlavia.android.util.social.SocialUtil;
import com.dorlavia.android.util.widget.BorderLayout;

public class MenuActivity extends PActivity {

    /**
     * Style keys, not values, handed to the MenuBuilder for button text size and color.
     */
    public static final String MENU_BUTTON_TEXT_SIZE = "style.menu.button.text.size";

    public static final String MENU_BUTTON_TEXT_COLOR = "style.menu.button.text.color";

    /**
     * Top padding of the top image in dip, converted to pixels when applied.
     */
    private static final int PADDING_TOP_IMAGE = 10;

    protected MenuBuilder menuBuilder;

    protected FrameLayout frameLayoutMenuActivity;
    private ImageView imageViewTop;
    protected FrameLayout frameLayoutMenuBuilder;
    protected Bitmap bitmapBackgroundImage;
    protected Bitmap bitmapTopImage;
    protected BorderLayout borderLayoutMenuActivity;

    @Override
    public void create() {
        super.create();
        // The builder must exist before addButtons and initView, which both use it.
        menuBuilder = new MenuBuilder(this);
        menuBuilder.setButtonTextSize(MENU_BUTTON_TEXT_SIZE);
        menuBuilder.setButtonTextColor(MENU_BUTTON_TEXT_COLOR);
        addButtons(menuBuilder);
        initView();
    }

    @Override
    public void destroy() {
        super.destroy();

        // Bitmaps are recycled and set to null so a later destroy or iniTopImage does not recycle
        // them again.
        if (bitmapBackgroundImage != null) {
            bitmapBackgroundImage.recycle();
            bitmapBackgroundImage = null;
        }

        if (bitmapTopImage != null) {
            bitmapTopImage.recycle();
            bitmapTopImage = null;
        }
    }

    @Override
    public void onPurchase() {
        super.onPurchase();
        Log.d(TAG, "onPurchase");
        if (menuBuilder != null) {
            Log.d(TAG, "menuBuilder removeAll");
            menuBuilder.removeAll();
            addButtons(menuBuilder);
        }
    }

    @Override
    public void resume() {
        super.resume();
        // menuBuilder is null until create has run, so the rebuild is skipped then.
        if (menuBuilder != null) {
            menuBuilder.removeAll();
            addButtons(menuBuilder);
        }
        ActivityAnimations.onResume(this, getBorderLayoutToApplyAnimation());
        // Re-enables clicks turned off by startActivity or onCreateDialog.
        setClickable(borderLayoutMenuActivity, true);
    }

    @Override
    public void pause() {
        super.pause();
        ActivityAnimations.onPause(this, getBorderLayoutToApplyAnimation());
    }

    protected BorderLayout getBorderLayoutToApplyAnimation() {
        return borderLayoutMenuActivity;
    }

    /**
     * Builds, from back to front, an optional top-aligned background image in
     * frameLayoutMenuActivity, then the centered button layout and any overlay in
     * frameLayoutMenuBuilder; the whole frame becomes the center of the border layout and the top
     * image its top.
     */
    protected void initView() {

        borderLayoutMenuActivity = new BorderLayout(this);
        // initParentView gets the border layout already set as content so subclasses can add to it
        // before the menu views are built.
        this.setContentView(borderLayoutMenuActivity);

        initParentView(borderLayoutMenuActivity);

        frameLayoutMenuActivity = new FrameLayout(this);
        frameLayoutMenuBuilder = new FrameLayout(this);
        LinearLayout linearLayout;
        if (getBackgroundImage() != -1) {
            linearLayout = Style.createLinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.TOP);
            ImageView imageView = new ImageView(this);
            linearLayout.addView(imageView);
            bitmapBackgroundImage = GraphicsUtil.createBitmap(getResources(), getBackgroundImage());
            imageView.setImageBitmap(bitmapBackgroundImage);
            frameLayoutMenuActivity.addView(linearLayout);
        }

        iniTopImage();

        linearLayout = Style.createLinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(menuBuilder.getLayout());
        frameLayoutMenuBuilder.addView(linearLayout);
        if (getLinearLayoutOnTopMenuBuilder() != null) {
            frameLayoutMenuBuilder.addView(getLinearLayoutOnTopMenuBuilder());
        }
        frameLayoutMenuActivity.addView(frameLayoutMenuBuilder);

        borderLayoutMenuActivity.setCenter(frameLayoutMenuActivity);

    }

    /**
     * Subclasses may return a view stacked above the buttons; it is asked for twice, so it should
     * return the same view each time.
     */
    public ViewGroup getLinearLayoutOnTopMenuBuilder() {
        return null;
    }

    /**
     * Recycles any previous top bitmap, then, when getTopImage gives an id, puts a new image view
     * at the top of the border layout, which must already exist.
     */
    public void iniTopImage() {
        if (bitmapTopImage != null) {
            bitmapTopImage.recycle();
            bitmapTopImage = null;
        }
        if (getTopImage() != -1) {
            imageViewTop = new ImageView(this);
            refreshImageTopViewSize();
            imageViewTop.setAdjustViewBounds(true);
            imageViewTop.setPadding(0, GraphicsUtil.convertDipToPixel(this, PADDING_TOP_IMAGE), 0, 0);
            bitmapTopImage = GraphicsUtil.createBitmap(getResources(), getTopImage());
            imageViewTop.setImageBitmap(bitmapTopImage);
            borderLayoutMenuActivity.setTop(imageViewTop);
        }
    }

    private void refreshImageTopViewSize() {
        if (imageViewTop == null) {
            return;
        }
        Point screenSize = GraphicsUtil.getScreenSize(this);
        if (screenSize != null) {
            // Caps the top image at a quarter of the screen height, e.g. 200 px on an 800 px tall
            // screen.
            imageViewTop.setMaxHeight(screenSize.y * 25 / 100);
        }
        imageViewTop.invalidate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the cap after rotation, since the screen height changes.
        refreshImageTopViewSize();
    }

    protected int getBackgroundImage() {
        return -1;
    }

    protected int getTopImage() {
        return -1;
    }

    protected void addButtons(MenuBuilder menuBuilder) {
    }

    protected void initParentView(BorderLayout borderLayout) {
    }

    /**
     * Adds a partner button only when the ad builder supports partner ads; the click shows an
     * interstitial and is tracked.
     */
    protected void addPartnerButton(MenuBuilder menuBuilder) {
        if (adBuilder != null && adBuilder.isPartnerAdSupport()) {
            Button button = menuBuilder.createButton();
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adBuilder != null) {
                        adBuilder.showInterstialWhenPartner();
                        trackMenu("Partner");
                    }
                }
            });
            button.setText(AndroidI18nBundle.get("partners"));
        }
    }

    protected Button addOtherAppsButton(MenuBuilder menuBuilder) {
        Button otherAppsButton = menuBuilder.createButton();
        otherAppsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Ad.getService().showInfosAppDialog(MenuActivity.this);
                trackMenu("Other Apps");
            }
        });
        otherAppsButton.setText(AndroidI18nBundle.get("other.apps.button"));
        Typeface typeface = otherAppsButton.getTypeface();
        otherAppsButton.setTypeface(typeface, Typeface.BOLD);
        return otherAppsButton;
    }

    protected Button addShareButton(MenuBuilder menuBuilder) {
        Button shareButton = menuBuilder.createButton();
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SocialUtil.share(MenuActivity.this);
                trackMenu("Share");
            }
        });
        shareButton.setText(AndroidI18nBundle.get("share"));
        return shareButton;
    }

    protected void addPaidButton(MenuBuilder menuBuilder) {
        // The paid-version button appears only with an ad builder and when the package named by
        // package.paid is available in the market.
        if (adBuilder != null && (SocialUtil.isMarketAvailable(this, AndroidConfig.getDefaultInstance().get("package.paid")))) {
            Button paidButton = menuBuilder.createButton();
            paidButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchPurchase();
                    trackMenu("Paid");
                }
            });
            paidButton.setText(AndroidI18nBundle.getInAndroidOrStructure("paid.version"));
        }
    }

    /**
     * Sends an event such as Share from Menu, only when the inherited tracker exists.
     */
    protected void trackMenu(String sendView) {
        if (tracker != null) {
            AnalyticsUtil.sendEvent(TAG, sendView + " from Menu");
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Disabling clicks before starting an activity keeps further taps from acting until resume
        // re-enables them.
        setClickable(borderLayoutMenuActivity, false);
        super.startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        setClickable(borderLayoutMenuActivity, false);
        return super.onCreateDialog(id);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A dismissed dialog gives focus back without a resume, so clicks are re-enabled here.
        if (hasFocus) {
            setClickable(borderLayoutMenuActivity, true);
        }
    }

    /**
     * Recurses through view groups and changes only leaf views, so the groups' own clickable state
     * is left as is.
     */
    private static void setClickable(View view, boolean clickable) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setClickable(viewGroup.getChildAt(i), clickable);
            }
        } else {
            view.setClickable(clickable);
        }
    }
}
