package com.dorlavia.android.util.ad.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;

import com.dorlavia.android.util.ad.AdService;
import com.dorlavia.android.util.ad.BillingService;
import com.dorlavia.android.util.ad.Service;
import com.dorlavia.android.util.app.PActivity;

/**
 * Fallback Service that Ad.getService uses when the named implementation cannot be created.
 * Billing is reported as off, registration, loading and configuration changes are ignored, and the
 * info request shows a plain dialog.
 */
public class AppServiceTestImpl implements Service {

    @Override
    public boolean isBillingActivateInPreference(Context context) {
        return false;
    }

    @Override
    public void registerApp(Activity context) {
    }

    @Override
    public void showInfosAppDialog(Activity context) {
        // Shows a dialog on the given activity stating that the feature is not supported.
        new AlertDialog.Builder(context).setMessage("Not supported in Test").show();
    }

    @Override
    public void loadInBackground(Activity context) {
    }

    @Override
    public void onConfigurationChangedAppDialog(Configuration newConfig) {
    }

    @Override
    public BillingService createBillingService(PActivity context, BillingService.PurchaseListener purchaseListener) {
        // Returns a new no-op billing helper on each call, ignoring both arguments.
        return new BillingServiceTestImpl();
    }

    @Override
    public AdService createAdService(Activity context) {
        // Returns a new AdService with no behavior on each call.
        return new AdServiceTestImpl();
    }

}
