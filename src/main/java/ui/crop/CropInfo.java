/*
 * Moves crop settings between a Bundle and plain fields: the constructor reads them back, and
 * toBundle writes the same keys. Rect coordinates are kept as integers in thousandths, and a null
 * bundle gives the whole-image rect with no rotation, circle or flips.
 */
package ui.crop;

import android.graphics.RectF;
import android.os.Bundle;

public class CropInfo
{
    public RectF cropRect;
    public int rotation;
    public boolean circle;
    public boolean flipHorizontal;
    public boolean flipVertical;

    public CropInfo(Bundle bundle)
    {
        // Defaults apply only for a null bundle; a non-null bundle missing these keys yields 0
        // from getInt, so the rect becomes 0,0,0,0.
        cropRect = new RectF(0, 0, 100, 100);
        rotation=0;
        circle=false;
        flipHorizontal=false;
        flipVertical=false;

        if(bundle!=null)
        {
            // Crop bounds are stored as integers scaled by 1000
            float left = bundle.getInt("cropInfoPorLeft")*0.001f;
            float top = bundle.getInt("cropInfoPorTop")*0.001f;
            float right = bundle.getInt("cropInfoPorRight")*0.001f;
            float bottom = bundle.getInt("cropInfoPorBottom")*0.001f;

            cropRect.set(left, top, right, bottom);
            rotation = bundle.getInt("cropInfRot");
            circle = bundle.getBoolean("cropInfCirc");

            flipHorizontal = bundle.getBoolean("n7gV4v");
            flipVertical = bundle.getBoolean("mHbGHc");
        }
    }

    public static Bundle toBundle(RectF rect, int rotation, boolean circle, boolean hFlip, boolean vFlip)
    {
        Bundle bundle = new Bundle();
        // The cast truncates, so 33.33339 is stored as 33333 and reads back as 33.333; precision
        // is three decimals.
        bundle.putInt("cropInfoPorLeft", (int) (rect.left*1000));
        bundle.putInt("cropInfoPorTop", (int)(rect.top*1000));
        bundle.putInt("cropInfoPorRight", (int) (rect.right*1000));
        bundle.putInt("cropInfoPorBottom", (int) (rect.bottom*1000));
        bundle.putInt("cropInfRot", rotation);
        bundle.putBoolean("cropInfCirc", circle);
        // Each flip is written under the same key the constructor reads into the matching field,
        // so horizontal and vertical round-trip unchanged.
        bundle.putBoolean("mHbGHc", vFlip);
        bundle.putBoolean("n7gV4v", hFlip);

        return bundle;
    }


}
