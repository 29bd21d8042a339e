/*
 * Wraps the anjlab BillingProcessor for one in-app product, "upgrade", and copies its ownership
 * into the purchased flag that Prefs uses to unlock premium settings. The constructor starts the
 * billing client with this object as its handler. Once the client is initialized, owned purchases
 * are reloaded. Restore, purchase and error events report a PurchaseResult to an optional
 * callback. The hosting Activity must pass its activity results to handleActivityResult. After
 * dispose, launchPurchase and handleActivityResult do nothing, because the client field is null.
 */
package com.solvino.hurry.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import kotlin.Unit;

public final class PurchaseManager implements BillingProcessor.IBillingHandler {

    public static final Companion companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);
    private BillingProcessor billingClient;
    private final String productId = "upgrade";
    /**
     * Optional; while it is unset, results are dropped without notice.
     */
    private kotlin.jvm.functions.Function1<? super PurchaseManager.Companion.PurchaseResult, Unit> resultCallback;
    private final Context context;

    public PurchaseManager(Context context) {
        this.context = context;
        this.billingClient = new BillingProcessor(this.context, "YOUR_PLAY_LICENSE_KEY", (BillingProcessor.IBillingHandler) this);
    }

    public final void launchPurchase(Activity activity) {
        BillingProcessor client = this.billingClient;
        if (client != null) {
            // A false return means the purchase flow could not start; it is reported as ERROR
            // through the same path as library errors.
            if (!client.purchase(activity, this.productId)) this.onBillingError(com.anjlab.android.iab.v3.Constants.BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE, null);
        }

    }

    public final void setResultCallback(kotlin.jvm.functions.Function1<? super PurchaseManager.Companion.PurchaseResult, Unit> callback) {
        this.resultCallback = callback;
    }

    public final void dispose() {
        BillingProcessor client = this.billingClient;
        if (client != null) {
            client.release();
        }

        // Nulling the field makes later launchPurchase, onBillingInitialized and
        // handleActivityResult calls skip the released client.
        this.billingClient = null;
    }

    @Override
    public void onBillingInitialized() {
        BillingProcessor client = this.billingClient;
        if (client != null) {
            client.loadOwnedPurchasesFromGoogle();
        }

    }

    /**
     * The callback fires before the flag is written, so a callback that reads Prefs.isEnabled
     * still sees the previous purchased value.
     */
    private final void updatePurchaseState(boolean purchased) {
        if (purchased) {
            kotlin.jvm.functions.Function1<? super PurchaseManager.Companion.PurchaseResult, Unit> callback = this.resultCallback;
            if (callback != null) {
                callback.invoke(PurchaseManager.Companion.PurchaseResult.PURCHASED);
            }

            Prefs.INSTANCE.setFlag(this.context, Prefs.INSTANCE.getPurchased(), true);
        } else {
            kotlin.jvm.functions.Function1<? super PurchaseManager.Companion.PurchaseResult, Unit> callback = this.resultCallback;
            if (callback != null) {
                callback.invoke(PurchaseManager.Companion.PurchaseResult.NOT_PURCHASED);
            }

            Prefs.INSTANCE.setFlag(this.context, Prefs.INSTANCE.getPurchased(), false);
        }

    }

    @Override
    public void onPurchaseHistoryRestored() {
        BillingProcessor client = this.billingClient;
        // With no client, ownership is reported as false and the stored purchased flag is cleared.
        this.updatePurchaseState(client != null ? client.isPurchased(this.productId) : false);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Here the flag is stored before the callback runs, the opposite order to
        // updatePurchaseState.
        Prefs.INSTANCE.setFlag(this.context, Prefs.INSTANCE.getPurchased(), true);
        kotlin.jvm.functions.Function1<? super PurchaseManager.Companion.PurchaseResult, Unit> callback = this.resultCallback;
        if (callback != null) {
            callback.invoke(PurchaseManager.Companion.PurchaseResult.PURCHASED);
        }

    }

    @Override
    public void onBillingError(int errorCode, Throwable throwable) {
        kotlin.jvm.functions.Function1<? super PurchaseManager.Companion.PurchaseResult, Unit> callback = this.resultCallback;
        if (callback != null) {
            callback.invoke(PurchaseManager.Companion.PurchaseResult.ERROR);
        }

    }

    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        BillingProcessor client = this.billingClient;
        // Returns true when the billing library handled the result. A disposed manager also
        // returns false, so the Activity can fall back to its own handling.
        return client != null ? client.handleActivityResult(requestCode, resultCode, data) : false;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public static enum PurchaseResult {
            PURCHASED,
            ERROR,
            NOT_PURCHASED;
        }
    }
}
