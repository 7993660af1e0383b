// Stand-in for Play Billing (not served here): a product's details (the stand-in never returns any).
package com.android.billingclient.api;

import java.util.List;

/**
 * Nothing assigns these fields, so every getter returns null; in Play Billing they are read from
 * its JSON.
 */
public final class ProductDetails {
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private String offerToken;
        private PricingPhases pricingPhases;
        private List<String> offerTags;

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }

        public List<String> getOfferTags() {
            return offerTags;
        }
    }

    public static final class PricingPhases {
        private List<PricingPhase> pricingPhaseList;

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private String formattedPrice;

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
