package com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns and has not consumed yet.
 */
public class Inventory {
    final List<Purchase> purchases = new ArrayList<Purchase>();

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
