/*
 * Holds one idea category as nested Dir nodes. Only the leaf image entries (DirImg) are
 * Parcelable, so an image list can travel in an Intent extra such as "image_list" or "list" and be
 * rebuilt on the other side.
 */
package jalteno.fonttattoo.tattoodesign.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One idea category from the content server: dir[0] is the thumbnail node, dir[1] the folder
 * whose dir holds the images.
 */
public class TattooIdeasModel {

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
        private List<DirImg> dir;

        public String getUrl() {
            return url;
        }

        public List<DirImg> getDir() {
            return dir;
        }
    }

    public static class DirImg implements Parcelable {

        private String file;
        private String url;

        /**
         * Reads file, then url, in the same order writeToParcel writes them. Changing one order
         * without the other swaps the two fields.
         */
        protected DirImg(Parcel in) {
            file = in.readString();
            url = in.readString();
        }

        public String getFile() {
            return file;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are set.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(file);
            dest.writeString(url);
        }

        /**
         * Android finds this field by the name CREATOR to rebuild entries and arrays of entries
         * from a Parcel.
         */
        public static final Creator<DirImg> CREATOR = new Creator<DirImg>() {
            @Override
            public DirImg createFromParcel(Parcel in) {
                return new DirImg(in);
            }

            @Override
            public DirImg[] newArray(int size) {
                return new DirImg[size];
            }
        };
    }
}
