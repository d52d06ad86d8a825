/* Stand-in for Google Play Billing (a billing service, not rebuilt here): hears the purchases that are paid and not consumed. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
