package com.solvino.hurry.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.a.a.a.a.c_2;

import d.s;

public final class PurchaseManager implements c_2.b_2 {

    public static final Companion companion = new Companion((d.e.b.g) null);
    private c_2 billingClient;
    private final String productId = "upgrade";
    private d.e.a.b_2<? super PurchaseManager.Companion.PurchaseResult, s> resultCallback;
    private final Context context;

    public PurchaseManager(Context context) {
        this.context = context;
        this.billingClient = new c_2(this.context, "YOUR_PLAY_LICENSE_KEY", (c_2.b_2) this);
    }

    public final void launchPurchase(Activity activity) {
        c_2 client = this.billingClient;
        if (client != null) {
            client.a(activity, this.productId);
        }

    }

    public final void setResultCallback(d.e.a.b_2<? super PurchaseManager.Companion.PurchaseResult, s> callback) {
        this.resultCallback = callback;
    }

    public final void dispose() {
        c_2 client = this.billingClient;
        if (client != null) {
            client.c();
        }

        this.billingClient = null;
    }

    @Override
    public void b() {
        c_2 client = this.billingClient;
        if (client != null) {
            client.e();
        }

    }

    private final void updatePurchaseState(boolean purchased) {
        if (purchased) {
            d.e.a.b_2<? super PurchaseManager.Companion.PurchaseResult, s> callback = this.resultCallback;
            if (callback != null) {
                callback.a(PurchaseManager.Companion.PurchaseResult.PURCHASED);
            }

            Prefs.INSTANCE.setFlag(this.context, Prefs.INSTANCE.getPurchased(), true);
        } else {
            d.e.a.b_2<? super PurchaseManager.Companion.PurchaseResult, s> callback = this.resultCallback;
            if (callback != null) {
                callback.a(PurchaseManager.Companion.PurchaseResult.NOT_PURCHASED);
            }

            Prefs.INSTANCE.setFlag(this.context, Prefs.INSTANCE.getPurchased(), false);
        }

    }

    @Override
    public void a() {
        c_2 client = this.billingClient;
        this.updatePurchaseState(client != null ? client.a(this.productId) : false);
    }

    @Override
    public void a(String productId, com.a.a.a.a.h details) {
        Prefs.INSTANCE.setFlag(this.context, Prefs.INSTANCE.getPurchased(), true);
        d.e.a.b_2<? super PurchaseManager.Companion.PurchaseResult, s> callback = this.resultCallback;
        if (callback != null) {
            callback.a(PurchaseManager.Companion.PurchaseResult.PURCHASED);
        }

    }

    @Override
    public void a(int errorCode, Throwable throwable) {
        d.e.a.b_2<? super PurchaseManager.Companion.PurchaseResult, s> callback = this.resultCallback;
        if (callback != null) {
            callback.a(PurchaseManager.Companion.PurchaseResult.ERROR);
        }

    }

    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        c_2 client = this.billingClient;
        return client != null ? client.a(requestCode, resultCode, data) : false;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(d.e.b.g $constructor_marker) {
            this();
        }

        public static enum PurchaseResult {
            PURCHASED,
            ERROR,
            NOT_PURCHASED;
        }
    }
}
