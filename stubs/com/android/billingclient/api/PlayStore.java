/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): the one store that every
 * BillingClient of the device shares. It holds a catalogue of products, empty until a test adds
 * one, and the purchases that are paid and not consumed yet. Its buyer does not pay unless a test
 * says so. The public methods are for tests alone.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {
    static final Map<String, String> catalogue = new HashMap<>();
    static final List<Purchase> kept = new ArrayList<>();
    static boolean buyerPays;

    private PlayStore() {
    }

    public static void addProduct(String productId, String productType) {
        catalogue.put(productId, productType);
    }

    public static void setBuyerPays(boolean pays) {
        buyerPays = pays;
    }

    /** Keeps a purchase paid while the app was away, to be found by queryPurchasesAsync. */
    public static void keepPaidPurchase(String productId, String productType) {
        keep(productId, productType);
    }

    static boolean sells(String productId, String productType) {
        return productType.equals(catalogue.get(productId));
    }

    /** Keeps a new paid purchase, under a fresh token, until it is consumed. */
    static Purchase keep(String productId, String productType) {
        Purchase purchase = new Purchase(productId, productType, UUID.randomUUID().toString());
        kept.add(purchase);
        return purchase;
    }

    /** The purchases that are paid and not consumed yet. */
    public static List<Purchase> keptPurchases() {
        return new ArrayList<>(kept);
    }
}
