package jalteno.fonttattoo.tattoodesign.model;

import java.util.List;

/**
 * One quote category from the content server.
 */
public class TattooCategoryQuotesModel {

    private String category;
    private List<String> quotes;

    public String getCategory() {
        return category;
    }

    public List<String> getQuotes() {
        return quotes;
    }
}
