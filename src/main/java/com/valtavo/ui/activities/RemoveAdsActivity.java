/*
 * Sells three subscription plans through the Play Billing library. Each button calls buy with its
 * SKU, and buy connects, looks up that SKU's details and launches the purchase flow. Results come
 * back through purchasesUpdatedListener, which sets the premium flag matching each purchased SKU
 * in SharedPrefHelper and acknowledges the purchase. A non-OK answer at setup, lookup, launch or
 * purchase update ends in showFailure's toast. The client is built in onCreate and closed in
 * onDestroy, so buy and the listener rely on onCreate having run.
 */
package com.valtavo.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.kingvpn.free.fast.vpn.R;
import com.valtavo.helpers.SharedPrefHelper;
import com.valtavo.objects.Constants;

import java.util.Collections;
import java.util.List;

import app.media.download.core.common.support.BaseActivity;

/**
 * Sells the three plans through Google Play Billing; a completed purchase sets its premium flag.
 */
public final class RemoveAdsActivity extends BaseActivity {
    public SharedPrefHelper sharedPrefHelper;
    public BillingClient billingClient;

    public final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            // A null purchase list is handled like an error even with an OK code, so the loop
            // below never sees null.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                showFailure(result);
                return;
            }
            for (Purchase purchase : purchases) {
                // Pending and other non-purchased states are skipped, so no flag is set and no
                // acknowledgement is sent for them.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // One purchase may carry several products, and each known SKU sets its own flag
                // while unknown SKUs are ignored. Flags are only ever set to true here, never
                // cleared.
                for (String sku : purchase.getProducts()) {
                    if (Constants.SKU_ONE_MONTH.equals(sku)) {
                        sharedPrefHelper.setPremiumMemberForOneMonth(true);
                    } else if (Constants.SKU_SIX_MONTH.equals(sku)) {
                        sharedPrefHelper.setPremiumMemberForSixMonth(true);
                    } else if (Constants.SKU_ONE_YEAR.equals(sku)) {
                        sharedPrefHelper.setPremiumMemberForOneYear(true);
                    }
                }
                // Google Play refunds a purchase that is not acknowledged within three days.
                if (!purchase.isAcknowledged()) {
                    // Purchases already acknowledged are not acknowledged a second time.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), ackResult -> { });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        sharedPrefHelper = new SharedPrefHelper(this);
        // Purchase results for this client arrive only through purchasesUpdatedListener, which
        // uses sharedPrefHelper, so the helper has to be created on the line before.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        findViewById(R.id.btnOneMonth).setOnClickListener(v -> buy(Constants.SKU_ONE_MONTH));
        findViewById(R.id.btnSixMonth).setOnClickListener(v -> buy(Constants.SKU_SIX_MONTH));
        findViewById(R.id.btnOneYear).setOnClickListener(v -> buy(Constants.SKU_ONE_YEAR));
    }

    @Override
    protected void onDestroy() {
        // Closes the billing connection before the activity goes away, so buy is not meant to run
        // after this.
        billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Each call starts a new connection and chains three asynchronous steps, each inside the
     * previous step's callback. Setup comes first, then a details query for this one SKU as a
     * subscription, then launchBillingFlow with the first SkuDetails returned.
     */
    public final void buy(String sku) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showFailure(result);
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(sku)).setType(BillingClient.SkuType.SUBS).build();
                billingClient.querySkuDetailsAsync(params, (detailsResult, details) -> {
                    // Empty is checked as well as null because get(0) below needs one entry. For
                    // an empty list the toast shows the debug message of an OK result.
                    if (detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                        showFailure(detailsResult);
                        return;
                    }
                    // An OK result here only means the flow was shown; the outcome of the purchase
                    // reaches purchasesUpdatedListener.
                    BillingResult flowResult = billingClient.launchBillingFlow(RemoveAdsActivity.this,
                            BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                    if (flowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        showFailure(flowResult);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    // Billing answers on its own threads; the toast is shown on the main thread.
    private void showFailure(BillingResult result) {
        runOnUiThread(() -> Toast.makeText(this, "Purchase failed: " + result.getDebugMessage(), Toast.LENGTH_SHORT).show());
    }
}
