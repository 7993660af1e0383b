package app.dialog;

import java.util.List;

import n.d_2;
import n.h0.c_2;
import n.h0.e_2;
import n.h0.o_2;

import jalteno.fonttattoo.tattoodesign.model.TattooCategoryQuotesModel;
import jalteno.fonttattoo.tattoodesign.model.TattooCategoryStickerModel;
import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;
import jalteno.fonttattoo.tattoodesign.model.TattooTemplateModel;

/**
 * All four calls send a single "tag" value and expect a list of models back.
 */
public interface TattooApiService {

    /**
     * The path strings are sent exactly as written, so keep their spelling unchanged when editing.
     */
    @o_2("/StylishFontsTattooDesigner/index.php")
    @e_2
    d_2<List<TattooTemplateModel>> searchTemplates(@c_2("tag") String str);

    @o_2("/StylishFontsTattooDesigner/indexqoutes.php")
    @e_2
    d_2<List<TattooCategoryQuotesModel>> searchQuotes(@c_2("tag") String str);

    @o_2("/StylishFontsTattooDesigner/indexsticker.php")
    @e_2
    d_2<List<TattooCategoryStickerModel>> searchStickers(@c_2("tag") String str);

    @o_2("/StylishFontsTattooDesigner/indextatooidea.php")
    @e_2
    d_2<List<TattooIdeasModel>> searchIdeas(@c_2("tag") String str);
}
