/*
 * Describes where a background image comes from: a local file path, an asset path with a folder
 * flag, or nothing. hasSource needs both a type and a non-empty path. toBundle and the Bundle
 * constructor round-trip the three fields under fixed keys, and a missing type stays null.
 */
package app.ui.crop;

import android.os.Bundle;

/**
 * Class for image source
 *
 */
public class ImageSource {

    public enum SourceType {
        local_file,
        assets
    }

    public SourceType sourceType = null;
    public String path = null;
    public boolean assetFolder = false;

    @SuppressWarnings("WeakerAccess")
    public ImageSource(Bundle bundle) {
        if (bundle != null) {
            assetFolder = bundle.getBoolean("imgSrcAssetFolder");

            path = bundle.getString("imgSrcPath");
            // SourceType.valueOf throws IllegalArgumentException if the stored name matches no
            // constant.
            sourceType = bundle.getString("imgSrcSourceType") != null
                    ? SourceType.valueOf(bundle.getString("imgSrcSourceType"))
                    : null;
        }
    }

    public ImageSource copy() {
        ImageSource copy = new ImageSource();
        copy.sourceType = sourceType;
        copy.path = path;
        copy.assetFolder = assetFolder;
        return copy;
    }

    public ImageSource(String path) {
        sourceType = SourceType.local_file;
        this.path = path;
    }

    public ImageSource(String src, boolean assetFolder) {
        this.assetFolder = assetFolder;
        sourceType = SourceType.assets;
        path = src;
    }

    public ImageSource() {
    }

    public boolean hasSource() {
        return sourceType != null && path != null && !path.isEmpty();
    }

    /**
     * The assetFolder flag is left as it was.
     */
    public void setLocalFile(String file) {
        sourceType = SourceType.local_file;
        path = file;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("imgSrcAssetFolder", assetFolder);
        if (sourceType != null) {
            bundle.putString("imgSrcSourceType", sourceType.name());
        }
        if (path != null) {
            bundle.putString("imgSrcPath", path);
        }
        return bundle;
    }
}
