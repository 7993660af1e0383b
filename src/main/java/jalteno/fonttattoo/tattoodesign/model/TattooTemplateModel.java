package jalteno.fonttattoo.tattoodesign.model;

import java.util.List;

/**
 * One template tab from the content server: its folders (DirMain) hold the template entries
 * (DirCate: "thumb" files, "data.qc" files and the "res" folder whose dir lists resources).
 */
public class TattooTemplateModel {

    private String name;
    private List<DirMain> dir;

    public String getName() {
        return name;
    }

    public List<DirMain> getDir() {
        return dir;
    }

    public static class DirMain {

        private List<DirCate> dir;

        public List<DirCate> getDir() {
            return dir;
        }
    }

    public static class DirCate {

        private String name;
        private String file;
        private String url;
        private List<DirRes> dir;

        public String getName() {
            return name;
        }

        public String getFile() {
            return file;
        }

        public String getUrl() {
            return url;
        }

        public List<DirRes> getDir() {
            return dir;
        }
    }

    public static class DirRes {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
