package com.dorlavia.android.util.ad.test;

import android.content.Context;
import android.content.res.Configuration;

import com.dorlavia.android.util.ad.AdService;
import com.dorlavia.android.util.widget.BorderLayout;

/**
 * An AdService whose methods all do nothing; AppServiceTestImpl returns it.
 */
public class AdServiceTestImpl implements AdService {

    @Override
    public boolean isPartnerAdSupport() {
        // No partner ads are supported, and no interstitial is shown.
        return false;
    }

    @Override
    public void showInterstialWhenPartner() {
    }

    @Override
    public boolean showInterstialWhenBack() {
        // Returning false tells the caller that no interstitial was shown on back.
        return false;
    }

    @Override
    public void showBannerOnBottom(BorderLayout borderLayout, boolean addLoadingBar) {

    }

    @Override
    public void showBannerOnTop(BorderLayout borderLayout, boolean addLoadingBar) {

    }

    @Override
    public void showBannerOnBottom(BorderLayout borderLayout) {

    }

    @Override
    public void showBannerOnTop(BorderLayout borderLayout) {

    }

    @Override
    public int getMinHeightForAd(Context context) {
        // Returning zero means callers reserve no space for an ad.
        return 0;
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }

    /**
     * This method is not part of AdService and does nothing.
     */
    public void setColor(int backgroundColor) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

}
