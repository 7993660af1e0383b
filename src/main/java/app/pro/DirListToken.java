/*
 * Gson type token for a list of subscription offer details. Its PremiumPrefs argument is not used.
 */
package app.pro;

import com.android.billingclient.api.ProductDetails;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DirListToken extends TypeToken<List<ProductDetails.SubscriptionOfferDetails>> {

    public DirListToken(PremiumPrefs prefs) {

    }
}
