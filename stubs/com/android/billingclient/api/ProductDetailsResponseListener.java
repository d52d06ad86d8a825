/* Stand-in for Google Play Billing (a billing service, not rebuilt here): hears the products found by a query. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
