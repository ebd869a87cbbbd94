package com.dorlavia.android.util.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.dorlavia.android.util.app.PActivity;

/**
 * Entry point returned by Ad.getService. It registers the app and shows its info dialog, and it
 * acts as the factory for the per-activity ad and billing helpers.
 */
public interface Service {

    boolean isBillingActivateInPreference(Context context);

    void registerApp(Activity activity);

    void showInfosAppDialog(Activity activity);

    void loadInBackground(Activity activity);

    void onConfigurationChangedAppDialog(Configuration newConfig);

    BillingService createBillingService(PActivity activity, BillingService.PurchaseListener purchaseListener);

    AdService createAdService(Activity activity);

}
