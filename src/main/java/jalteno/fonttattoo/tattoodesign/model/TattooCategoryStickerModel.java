/*
 * Holds one sticker category: a name plus a list of Dir entries that each carry only a url. The
 * fields are read through getters only.
 */
package jalteno.fonttattoo.tattoodesign.model;

import java.util.List;

/**
 * One sticker category from the content server.
 */
public class TattooCategoryStickerModel {

    private String name;
    private List<Dir> dir;

    public String getName() {
        return name;
    }

    public List<Dir> getDir() {
        return dir;
    }

    public static class Dir {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
