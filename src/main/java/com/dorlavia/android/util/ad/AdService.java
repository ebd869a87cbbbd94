package com.dorlavia.android.util.ad;

import android.content.Context;
import android.content.res.Configuration;

import com.dorlavia.android.util.widget.BorderLayout;

/**
 * Contract for showing ads on an activity. It covers banners placed at the top or bottom of a
 * BorderLayout, with an optional loading bar; interstitials; the minimum height to reserve; and
 * hooks that follow the activity lifecycle and configuration changes.
 */
public interface AdService {

    boolean isPartnerAdSupport();

    void showInterstialWhenPartner();

    boolean showInterstialWhenBack();

    void showBannerOnBottom(BorderLayout borderLayout, boolean addLoadingBar);

    void showBannerOnTop(BorderLayout borderLayout, boolean addLoadingBar);

    void showBannerOnBottom(BorderLayout borderLayout);

    void showBannerOnTop(BorderLayout borderLayout);

    int getMinHeightForAd(Context context);

    void resume();

    void pause();

    void destroy();

    void onConfigurationChanged(Configuration newConfig);

}
