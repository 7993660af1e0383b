/*
 * Gson type token for a list of ProductDetails. Its PremiumPrefs argument is not used.
 */
package app.pro;

import com.android.billingclient.api.ProductDetails;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ProductListToken extends TypeToken<List<ProductDetails>> {

    public ProductListToken(PremiumPrefs prefs) {

    }
}
