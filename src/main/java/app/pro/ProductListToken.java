package app.pro;

import e.b.a.a.h_2;

import java.util.List;

public class ProductListToken extends e.e.e.b0.a<List<h_2>> {

    public ProductListToken(PremiumPrefs prefs) {

    }
}
