package com.dorlavia.android.util.ad.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.dorlavia.android.util.ad.BillingService;

/**
 * A BillingService that never activates billing and handles no activity results. A purchase
 * request shows a dialog instead of starting a purchase.
 */
public class BillingServiceTestImpl implements BillingService {
    @Override
    public boolean isActivateInPreference() {
        return false;
    }

    @Override
    public void launchPurchase(Context context) {
        // Uses the passed context to show the dialog, so it needs a context that can display one.
        new AlertDialog.Builder(context).setMessage("Not supported in Test").show();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller that the result was not handled here.
        return false;
    }
}
