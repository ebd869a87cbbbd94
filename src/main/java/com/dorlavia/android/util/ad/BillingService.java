package com.dorlavia.android.util.ad;

import android.content.Context;
import android.content.Intent;

/**
 * Contract for an in-app purchase flow: start a purchase, report the preference state, take
 * forwarded activity results, and release on destroy.
 */
public interface BillingService {

    public interface PurchaseListener {
        void onPurchase();
    }


    void launchPurchase(Context context);

    boolean isActivateInPreference();

    void onDestroy();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

}
