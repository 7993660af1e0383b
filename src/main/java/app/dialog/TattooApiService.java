package app.dialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import jalteno.fonttattoo.tattoodesign.model.TattooCategoryQuotesModel;
import jalteno.fonttattoo.tattoodesign.model.TattooCategoryStickerModel;
import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;
import jalteno.fonttattoo.tattoodesign.model.TattooTemplateModel;

/**
 * All four calls send a single "tag" value and expect a list of models back.
 */
public interface TattooApiService {

    /**
     * The content server's address: the system property "content.server" when it is set (runs and
     * tests point it at the stand-in in stubs/server), else the address the caller names.
     */
    static String baseUrl(String written) {
        return System.getProperty("content.server", written);
    }

    /**
     * The path strings are sent exactly as written, so keep their spelling unchanged when editing.
     */
    @POST("/StylishFontsTattooDesigner/index.php")
    @FormUrlEncoded
    Call<List<TattooTemplateModel>> searchTemplates(@Field("tag") String tag);

    @POST("/StylishFontsTattooDesigner/indexqoutes.php")
    @FormUrlEncoded
    Call<List<TattooCategoryQuotesModel>> searchQuotes(@Field("tag") String tag);

    @POST("/StylishFontsTattooDesigner/indexsticker.php")
    @FormUrlEncoded
    Call<List<TattooCategoryStickerModel>> searchStickers(@Field("tag") String tag);

    @POST("/StylishFontsTattooDesigner/indextatooidea.php")
    @FormUrlEncoded
    Call<List<TattooIdeasModel>> searchIdeas(@Field("tag") String tag);
}
