/*
 * Maps each PurchaseResult ordinal to a small int that code can branch on: PURCHASED gives 1 and
 * ERROR gives 2.
 */
package com.solvino.hurry.ui.other;

import com.solvino.hurry.utils.PurchaseManager;

/**
 * Switch case lookup for purchase results, indexed by ordinal.
 */
public final class BillingStateMap {
    /**
     * Sized to the enum's value count, so any result not set in the static block stays 0.
     */
    public static final int[] $SwitchMap$com$solvino$hurry$utils$PurchaseManager$Listener$Result =
            new int[PurchaseManager.Companion.PurchaseResult.values().length];

    static {
        $SwitchMap$com$solvino$hurry$utils$PurchaseManager$Listener$Result[PurchaseManager.Companion.PurchaseResult.PURCHASED.ordinal()] = 1;
        $SwitchMap$com$solvino$hurry$utils$PurchaseManager$Listener$Result[PurchaseManager.Companion.PurchaseResult.ERROR.ordinal()] = 2;
    }
}
