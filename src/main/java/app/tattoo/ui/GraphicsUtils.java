/*
 * Static helpers for the editor: file and zip copying, bitmap size probing, decoding, saving and
 * percent-rect transforms, plane geometry for points, angles and cubic Bezier curves, dp/sp/px
 * conversion, random name suffixes and a two-button dialog. Several helpers build on one another:
 * getBezierExtremaPoints solves the derivative with solveQuadratic, filters roots with inRange and
 * evaluates them through splitCurvePoints, which interpolates with offsetPointAlong. uniqueFile
 * probes names that buildFileName makes from getBaseName and getFileExtension, and
 * appendRandomSuffix draws from the class-wide SecureRandom. Rects are kept in percent of the
 * image, and flipRect, transformBitmap, rectFromStrings and rectToStringList all use left, top,
 * right, bottom order.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;

public class GraphicsUtils {
    /**
     * Anti-aliased (flag 1) paint set to stroke style once in the static block; it is a single
     * shared instance, so a change made through it is seen by every later user.
     */
    public static Paint strokePaint;
    /**
     * One generator reused by randomAlphanumeric for every character it draws.
     */
    public static SecureRandom random;

    static {
        GraphicsUtils.random = new SecureRandom();
        GraphicsUtils.strokePaint = new Paint(1);
        GraphicsUtils.strokePaint.setStyle(Paint.Style.STROKE);
    }

    // Zip entry names are the absolute paths with the first n characters cut off.
    public static void addFolderToZip(final ZipOutputStream zipOutputStream, final File file, final int n) throws IOException {
        // Recurses into subfolders, so only regular files become entries and empty folders leave
        // nothing in the archive. Example: zipping /tmp/x with n = 5, the length of "/tmp/", turns
        // /tmp/x/a.png into the entry x/a.png.
        for (final File file2 : file.listFiles()) {
            if (file2.isDirectory()) {
                addFolderToZip(zipOutputStream, file2, n);
            } else {
                final byte[] array = new byte[2048];
                final String substring = file2.getAbsolutePath().substring(n);
                final BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file2.getAbsolutePath()), 2048);
                // The entry is opened before any bytes are written so the data lands in it; bytes
                // are copied in 2048-byte chunks until read returns -1.
                zipOutputStream.putNextEntry(new ZipEntry(substring));
                while (true) {
                    final int read = bufferedInputStream.read(array, 0, 2048);
                    if (read == -1) {
                        break;
                    }
                    zipOutputStream.write(array, 0, read);
                }
                bufferedInputStream.close();
            }
        }
    }

    public static Path buildClipPath(final ArrayList<Path> list, float n, float n2, float n3, float n4) {
        final Path path = new Path();
        // With EVEN_ODD filling, a point inside the frame and inside one path is left unfilled, so
        // the paths cut holes in the frame; where two paths overlap, the area is filled again.
        path.setFillType(Path.FillType.EVEN_ODD);
        final Iterator<Path> iterator = list.iterator();
        while (iterator.hasNext()) {
            path.addPath(iterator.next());
        }
        // Each edge moves outward by one unit, e.g. (0, 0, 100, 100) becomes (-1, -1, 101, 101),
        // so the frame lies just outside the given bounds.
        --n;
        --n2;
        ++n3;
        ++n4;
        path.addRect(n, n2, n3, n4, Path.Direction.CCW);
        return path;
    }

    public static String appendRandomSuffix(final String s) {
        // Four characters out of 62 give 62^4 = 14,776,336 possible suffixes, so two calls can
        // still, rarely, produce the same one.
        return s + randomAlphanumeric(4);
    }

    public static float angleBetween(float n, float n2, float n3, float n4, final float n5, final float n6) {
        // Angle of the first point around the centre (n3, n4) minus that of the second, in
        // degrees; the result spans (-360, 360) and is not normalised. Example: (1, 0) and (0, 1)
        // about the origin give 0 - 90 = -90.
        final double n7 = Math.atan2(n2 - n4, n - n3);
        return (float)Math.toDegrees(n7 - Math.atan2(n6 - n4, n5 - n3));
    }

    public static String boolToString(final boolean b) {
        String s;
        if (b) {
            s = "1";
        }
        else {
            s = "";
        }
        return s;
    }

    public static Bitmap loadBitmapFile(final String s, final int inSampleSize) {
        final BitmapFactory.Options bitmapFactory$Options = new BitmapFactory.Options();
        // Passed to the decoder unchanged, unlike loadAssetBitmap, which ignores values below 2.
        bitmapFactory$Options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(s, bitmapFactory$Options);
    }

    public static int calculateInSampleSize(final int n, final int n2, final int n3, final int n4) {
        // Takes the smaller of the two ratios so neither side drops below its target, rounds it
        // down to a power of two and caps it at 32; images smaller than the target give 1.
        // Example: 4000x3000 for 1000x1000 gives ratios 4 and 3, min 3, floor(log2 3) = 1, so 2.
        final double min = Math.min((float)n / n3, (float)n2 / n4);
        return (int)Math.min(Math.pow(2.0, Math.floor(Math.log(Math.max(1.0f, (float)min)) / Math.log(2.0))), 32.0);
    }

    public static File getCacheFile(final Context context, final String s) {
        // Builds <assets storage dir>/Quotes/.cache, creating it when needed and adding a .nomedia
        // marker so media scanners skip the folder.
        final File storageDirectory = TattooStorageUtils.getStorageDirectory(context, "assets");
        final StringBuilder sb = new StringBuilder();
        sb.append(storageDirectory.getAbsolutePath());
        sb.append("/Quotes/.cache");
        final File file = new File(sb.toString());
        file.mkdirs();
        try {
            new File(file, ".nomedia").createNewFile();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        final File file2 = new File(file, s);
        try {
            // createNewFile leaves an existing file untouched, so repeated calls return the same
            // cache file; an IOException here is ignored, and the returned File may then not
            // exist.
            file2.createNewFile();
        }
        catch (IOException ex2) {}
        return file2;
    }

    // Dark grey on light colours, white on dark ones; transparent counts as black.
    public static int contrastColor(int rgb) {
        if (Color.alpha(rgb) == 0) {
            rgb = Color.rgb(0, 0, 0);
        }
        // Weighted luma with factors 0.299, 0.587 and 0.114, compared with 186 on the 0..255
        // scale. Example: yellow (255, 255, 0) scores about 226 and gets the first constant; blue
        // (0, 0, 255) scores about 29 and gets -1.
        final float n = 0.0f + Color.red(rgb) * 0.299f;
        if (n + Color.green(rgb) * 0.587f + Color.blue(rgb) * 0.114f > 186.0f) {
            rgb = -12303292;
        }
        else {
            rgb = -1;
        }
        return rgb;
    }

    public static void copyFile(final File parent, final File file) throws IOException {
        // Copying a path onto itself returns at once, which also keeps FileOutputStream from
        // truncating the source before it is read.
        if (parent.getAbsolutePath().equals(file.getAbsolutePath())) {
            return;
        }
        // Directories are copied recursively, with each target folder created first; a folder that
        // cannot be created aborts with an IOException and leaves what was already copied in
        // place.
        if (parent.isDirectory()) {
            if (!file.exists() && !file.mkdirs()) {
                final StringBuilder sb = new StringBuilder();
                sb.append("Cannot create dir ");
                sb.append(file.getAbsolutePath());
                throw new IOException(sb.toString());
            }
            for (final String s : parent.list()) {
                copyFile(new File(parent, s), new File(file, s));
            }
        }
        else {
            // For a single file only the parent folder is created; an existing target is
            // overwritten, and try-with-resources closes both streams even when a read or write
            // fails.
            final File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                final StringBuilder sb2 = new StringBuilder();
                sb2.append("Cannot create dir ");
                sb2.append(parentFile.getAbsolutePath());
                throw new IOException(sb2.toString());
            }
            try (final FileInputStream fileInputStream = new FileInputStream(parent);
                 final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                final byte[] array = new byte[1024];
                while (true) {
                    final int read = fileInputStream.read(array);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(array, 0, read);
                }
            }
        }
    }

    public static void createFileInDir(final File file, final String child) {
        // Does nothing when the folder is missing or is a plain file; an existing child is left as
        // it is.
        if (file.exists() && file.isDirectory()) {
            try {
                new File(file, child).createNewFile();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void createNoMediaFile(final File file) {
        // Same rule as createFileInDir, with the name fixed to the .nomedia marker.
        if (file.isDirectory() && file.exists()) {
            try {
                new File(file, ".nomedia").createNewFile();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static float distance(final float n, final float n2, final float n3, final float n4) {
        return (float)Math.sqrt((n - n3) * (n - n3) + (n2 - n4) * (n2 - n4));
    }

    public static float dpToPx(final int n) {
        // Uses the system display density, e.g. 16 dp at density 2.0 is 32 px.
        return n * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPxInt(final int n) {
        // Truncates rather than rounds, so 16.5 px becomes 16.
        return (int)dpToPx(n);
    }

    // Roots of the cubic Bezier's derivative in x and in y give its extrema.
    public static ArrayList<PointF> getBezierExtremaPoints(final PointF pointF, final PointF pointF2, final PointF pointF3, final PointF pointF4) {
        final ArrayList<PointF> list = new ArrayList<PointF>();
        final float x0 = pointF.x;
        final float x1 = pointF2.x;
        final float x2 = pointF3.x;
        // Coefficients of the derivative in x: 3(-x0 + 3x1 - 3x2 + x3), 6(x0 - 2x1 + x2) and 3(x1
        // - x0), so each root is a t where the x velocity is zero.
        final float[] solveQuadratic = solveQuadratic((x1 * 3.0f + -x0 - x2 * 3.0f + pointF4.x) * 3.0f, (x0 - x1 * 2.0f + x2) * 6.0f, (x1 - x0) * 3.0f);
        for (int i = 0; i < solveQuadratic.length; ++i) {
            final float n = solveQuadratic[i];
            // The open interval drops t = 0 and t = 1, so the curve's endpoints are never
            // returned; index 4 of the split is the point on the curve at t.
            if (inRange(n, 0.0f, 1.0f, false)) {
                list.add(splitCurvePoints(pointF, pointF2, pointF3, pointF4, n)[4]);
            }
        }
        final float y0 = pointF.y;
        final float y1 = pointF2.y;
        final float y2 = pointF3.y;
        // Same for y. A t that is an extremum in both axes is added twice, and x results always
        // come before y results.
        final float[] solveQuadratic2 = solveQuadratic((y1 * 3.0f + -y0 - y2 * 3.0f + pointF4.y) * 3.0f, (y0 - 2.0f * y1 + y2) * 6.0f, (y1 - y0) * 3.0f);
        for (int j = 0; j < solveQuadratic2.length; ++j) {
            final float n2 = solveQuadratic2[j];
            if (inRange(n2, 0.0f, 1.0f, false)) {
                list.add(splitCurvePoints(pointF, pointF2, pointF3, pointF4, n2)[4]);
            }
        }
        return list;
    }

    public static String getBaseName(final String s) {
        final StringBuilder sb = new StringBuilder();
        int i = 0;
        // Stops at the first dot, while getFileExtension uses the last one; a name without dots
        // comes back whole, and one starting with a dot gives an empty string.
        while (i < s.length() && s.charAt(i) != '.') {
            try {
                sb.append(s.charAt(i));
                ++i;
            }
            catch (Exception ex) {
                return "";
            }
        }
        return sb.toString();
    }

    public static int[] getFileImageSize(final String s) {
        final BitmapFactory.Options bitmapFactory$Options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; the result is {width, height}.
        bitmapFactory$Options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(s, bitmapFactory$Options);
        return new int[] { bitmapFactory$Options.outWidth, bitmapFactory$Options.outHeight };
    }

    public static String getFileExtension(final String s) {
        String substring;
        try {
            final int lastIndex = s.lastIndexOf(".");
            // lastIndex > 0 skips names that only start with a dot, so ".nomedia" has no
            // extension, and the second test skips a trailing dot, as in "a.". A null name throws
            // inside the try and also ends with an empty string.
            if (lastIndex > 0 && lastIndex + 1 < s.length()) {
                substring = s.substring(lastIndex + 1);
                substring = substring.toLowerCase();
                return substring;
            }
        }
        catch (Exception ex) {}
        substring = "";
        return substring;
    }

    public static boolean isNotEmpty(final String s) {
        // Throws NullPointerException for null, so callers must pass a string.
        return !s.isEmpty();
    }

    public static boolean inRange(final float n, final float n2, final float n3, final boolean b) {
        // b selects the closed range [n2, n3], otherwise the open range (n2, n3) is used; e.g.
        // inRange(0, 0, 1, false) is false. NaN fails both.
        if (b) {
            if (n >= n2 && n <= n3) {
                return true;
            }
        }
        else if (n > n2 && n < n3) {
            return true;
        }
        return false;
    }

    public static boolean isValidBitmap(final Bitmap bitmap) {
        return bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static boolean isValidRect(final RectF rectF) {
        // Rejects null, empty and inverted rects, e.g. one with left == right.
        return rectF != null && rectF.left < rectF.right && rectF.top < rectF.bottom;
    }

    public static int[] getAssetImageSize(final String name, final Context context) throws IOException {
        final InputStream open = context.getAssets().open(name);
        final BitmapFactory.Options bitmapFactory$Options = new BitmapFactory.Options();
        bitmapFactory$Options.inJustDecodeBounds = true;
        // Header-only decode of an asset, the same way getFileImageSize handles files.
        BitmapFactory.decodeStream(open, (Rect)null, bitmapFactory$Options);
        return new int[] { bitmapFactory$Options.outWidth, bitmapFactory$Options.outHeight };
    }

    public static Bitmap loadAssetBitmap(final Context context, final String name, final int inSampleSize) throws IOException {
        final InputStream open = context.getAssets().open(name);
        final BitmapFactory.Options bitmapFactory$Options = new BitmapFactory.Options();
        // Values below 2 keep the default sample size, i.e. full resolution.
        if (inSampleSize >= 2) {
            bitmapFactory$Options.inSampleSize = inSampleSize;
        }
        final Bitmap decodeStream = BitmapFactory.decodeStream(open, (Rect)null, bitmapFactory$Options);
        open.close();
        return decodeStream;
    }

    public static float spToPx(final int n) {
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the system font scale is applied along with
        // density.
        return TypedValue.applyDimension(2, (float)n, Resources.getSystem().getDisplayMetrics());
    }

    // Maps any angle to the range (-180, 180].
    public static int normalizeAngle(final float n) {
        // Fractions are floored first. Example: -190 stays -190 after % 360, adding 360 gives 170;
        // 540 gives 180 and stays; 181 becomes -179; -0.5 becomes -1.
        final int n2 = (int)Math.floor(n) % 360;
        final int n3 = (n2 + 360) % 360;
        if (n3 > 180) {
            return n3 - 360;
        }
        return n3;
    }

    // 0 when the three points are collinear, otherwise 1 or 2 depending on the turning direction.
    public static int orientation(final PointF pointF, final PointF pointF2, final PointF pointF3) {
        final float y = pointF2.y;
        final float n = y - pointF.y;
        final float x = pointF3.x;
        final float x2 = pointF2.x;
        final float n2 = x2 - pointF.x;
        // The negated cross product of (p2 - p1) and (p3 - p2). Example: (0, 0), (1, 0), (1, 1)
        // gives 0·0 - 1·1 = -1, so 2. The zero test is exact, so nearly collinear points still get
        // 1 or 2.
        final double n3 = (x - x2) * n - (pointF3.y - y) * n2;
        if (n3 == 0.0) {
            return 0;
        }
        return n3 > 0.0 ? 1 : 2;
    }

    public static PointF offsetPoint(final PointF pointF, final PointF pointF2, final float n) {
        // Plain linear interpolation: n = 0 gives pointF, n = 1 gives pointF2 and 0.5 the
        // midpoint.
        return offsetPointAlong(pointF, pointF2, n, 0.0f);
    }

    // Point at fraction n of the segment, moved further by |abs| along the segment's direction.
    public static PointF offsetPointAlong(final PointF pointF, final PointF pointF2, final float n, float abs) {
        final float x = pointF.x;
        final float y = pointF.y;
        final float x2 = pointF2.x;
        final float y2 = pointF2.y;
        abs = Math.abs(abs);
        final PointF pointF3 = new PointF(x2 - x, y2 - y);
        final PointF pointF4 = new PointF(x + pointF3.x * n, y + pointF3.y * n);
        float abs2 = 0.0f;
        // The extra distance is split across the axes through the slope m = dy/dx: x moves
        // abs/sqrt(m² + 1) and y moves |m| times that, with signs taken from the direction. A
        // vertical segment puts all of abs on y, and coincident points leave only the base point.
        // Example: (0, 0) to (3, 4), n = 0.5, abs = 5 gives base (1.5, 2), m = 4/3, shifts 3 and
        // 4, result (4.5, 6).
        if (pointF3.x != 0.0f) {
            final float n2 = pointF3.y / pointF3.x;
            final float n3 = n2 * n2;
            abs2 = (float)(abs / Math.sqrt(n3 + 1.0f));
            abs = Math.abs(n2 * abs2);
        }
        pointF4.offset(Math.signum(pointF3.x) * abs2, Math.signum(pointF3.y) * abs);
        return pointF4;
    }

    public static float pointDistance(final PointF pointF, final PointF pointF2) {
        return (float)Math.sqrt((pointF.x - pointF2.x) * (pointF.x - pointF2.x) + (pointF.y - pointF2.y) * (pointF.y - pointF2.y));
    }

    public static float pxToDp(final int n) {
        // Inverse of dpToPx; returns a fractional dp value.
        return n / Resources.getSystem().getDisplayMetrics().density;
    }

    // De Casteljau split of a cubic Bezier at n; the last element is the point on the curve.
    public static PointF[] splitCurvePoints(final PointF pointF, final PointF pointF2, final PointF pointF3, final PointF pointF4, float n) {
        // Each call is a linear interpolation at n. The array is {P01, P23, P012, P123, P}: the
        // left half uses pointF, [0], [2], [4] as control points and the right half [4], [3], [1],
        // pointF4. The middle first-level point is used only to build [2] and [3] and is not
        // returned.
        final PointF offsetPointAlong = offsetPointAlong(pointF, pointF2, n, 0.0f);
        final PointF offsetPointAlong2 = offsetPointAlong(pointF2, pointF3, n, 0.0f);
        final PointF offsetPointAlong3 = offsetPointAlong(pointF3, pointF4, n, 0.0f);
        final PointF offsetPointAlong4 = offsetPointAlong(offsetPointAlong, offsetPointAlong2, n, 0.0f);
        final PointF offsetPointAlong5 = offsetPointAlong(offsetPointAlong2, offsetPointAlong3, n, 0.0f);
        return new PointF[] { offsetPointAlong, offsetPointAlong3, offsetPointAlong4, offsetPointAlong5, offsetPointAlong(offsetPointAlong4, offsetPointAlong5, n, 0.0f) };
    }

    public static float[] solveQuadratic(final float n, final float n2, final float n3) {
        // Discriminant of n·t² + n2·t + n3.
        final float n4 = n2 * n2 - 4.0f * n * n3;
        float[] array;
        // A zero leading coefficient falls back to the linear root -n3/n2, and there is no root
        // when n2 is also zero.
        if (n == 0.0f) {
            if (n2 != 0.0f) {
                array = new float[] { -n3 / n2 };
            }
            else {
                array = new float[0];
            }
        }
        else if (n4 < 0.0f) {
            array = new float[0];
        }
        else if (n4 == 0.0f) {
            // Only an exactly zero discriminant gives the single double root.
            array = new float[] { -n2 / (2.0f * n) };
        }
        else {
            // The minus root comes first, so for n > 0 the roots are ascending. Example: (1, -3,
            // 2) gives discriminant 1 and roots {1, 2}.
            array = new float[] { (float)((-n2 - Math.sqrt(n4)) / (2.0f * n)), (float)((-n2 + Math.sqrt(n4)) / (2.0f * n)) };
        }
        return array;
    }

    public static String randomAlphanumeric(final int capacity) {
        final StringBuilder sb = new StringBuilder(capacity);
        for (int i = 0; i < capacity; ++i) {
            // Each character is drawn uniformly from 62 digits and letters by the shared
            // SecureRandom; capacity 0 yields an empty string.
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(GraphicsUtils.random.nextInt(62)));
        }
        return sb.toString();
    }

    public static RectF rectFromStrings(final ArrayList<String> list) {
        // Needs at least four entries in left, top, right, bottom order and ignores any extras;
        // null or shorter lists give an all-zero rect, and a non-numeric entry throws
        // NumberFormatException.
        if (list != null && list.size() >= 4) {
            return new RectF(Float.parseFloat(list.get(0)), Float.parseFloat(list.get(1)), Float.parseFloat(list.get(2)), Float.parseFloat(list.get(3)));
        }
        return new RectF();
    }

    public static ArrayList<String> rectToStringList(final RectF rectF) {
        ArrayList<String> list;
        if (rectF == null) {
            list = new ArrayList<String>();
        }
        else {
            // Writes in the order rectFromStrings reads, so the two round-trip; null gives an
            // empty list, which rectFromStrings turns into an all-zero rect.
            list = new ArrayList<String>(Arrays.asList(String.valueOf(rectF.left), String.valueOf(rectF.top), String.valueOf(rectF.right), String.valueOf(rectF.bottom)));
        }
        return list;
    }

    // Rotates (n, n2) around (n3, n4) by n5 degrees and writes the result into array.
    public static void rotatePointInto(final float n, final float n2, final float n3, final float n4, final int n5, final float[] array) {
        // A zero angle copies the point unchanged, skipping the trigonometry and its rounding;
        // array needs at least two slots.
        if (n5 == 0) {
            array[0] = n;
            array[1] = n2;
            return;
        }
        final double n6 = Math.toRadians(n5);
        final double cos = Math.cos(n6);
        final double sin = Math.sin(n6);
        final double n7 = n - n3;
        final double n8 = n2 - n4;
        // Standard rotation of the offset from the centre, shifted back; e.g. (1, 0) about (0, 0)
        // by 90 gives about (0, 1).
        array[0] = (float)(n7 * cos - n8 * sin) + n3;
        array[1] = (float)(n8 * cos + n7 * sin) + n4;
    }

    public static PointF rotatePoint(final PointF pointF, final PointF pointF2, final float offset) {
        final double n = Math.toRadians(offset);
        // Works on a copy, so neither input point is changed; there is no zero-angle shortcut, so
        // 0 also goes through cos and sin.
        final PointF pointF3 = new PointF(pointF.x, pointF.y);
        pointF3.offset(-pointF2.x, -pointF2.y);
        final double cos = Math.cos(n);
        final double sin = Math.sin(n);
        final double n2 = pointF3.x;
        final double n3 = pointF3.y;
        final double n4 = pointF3.x;
        pointF3.set((float)(n2 * cos - n3 * sin), (float)(n3 * cos + n4 * sin));
        pointF3.offset(pointF2.x, pointF2.y);
        return pointF3;
    }

    // n: 1 saves as PNG, 2 as JPEG. Returns whether the image was written.
    public static boolean saveBitmap(final Bitmap bitmap, final File file, final int n) {
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            boolean written = false;
            // Quality 100 is the highest JPEG setting, and PNG is lossless and ignores it; any
            // other n compresses nothing and returns false.
            if (n == 1) {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            }
            else if (n == 2) {
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            }
            fileOutputStream.close();
            return written;
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        return false;
    }

    /**
     * textView12 runs onCancel and textView13 runs onConfirm. Both dismiss the dialog
     * even when the callback is null.
     */
    public static Dialog showCustomDialog(final Context context, final String text, final String text2, final String text3, final String text4, final ActionListener dialogCallback) {
        final AlertDialog.Builder alertDialog$Builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        final View inflate = LayoutInflater.from(context).inflate(R.layout.tattoo_custom_dialog_new, null);
        alertDialog$Builder.setView(inflate);
        final AlertDialog create = alertDialog$Builder.create();
        // Transparent window background, so only the inflated layout is drawn, over a 0.8 dim; the
        // texts are set after show() on the already inflated view.
        create.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        create.getWindow().setDimAmount(0.8f);
        create.show();
        final TextView textView = (TextView)inflate.findViewById(R.id.textView10);
        final TextView textView2 = (TextView)inflate.findViewById(R.id.textView11);
        final TextView textView3 = (TextView)inflate.findViewById(R.id.textView12);
        final TextView textView4 = (TextView)inflate.findViewById(R.id.textView13);
        textView.setText(text);
        textView2.setText(text2);
        textView3.setText(text3);
        textView4.setText(text4);
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The callback runs before dismiss, so it still sees the dialog open.
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
                create.dismiss();
            }
        });
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
                create.dismiss();
            }
        });
        // Returned already showing, so the caller can dismiss it later.
        return create;
    }

    // Base name, then the suffix, then the lower-cased extension if there is one.
    public static String buildFileName(final String s, final String s2) {
        // getFileExtension lower-cases the extension, so "Photo.PNG" with suffix "1" becomes
        // "Photo1.png"; a name without an extension gets no dot.
        final String fileExtension = getFileExtension(s);
        final StringBuilder sb = new StringBuilder();
        sb.append(getBaseName(s));
        sb.append(s2);
        String string;
        if (!fileExtension.equals("")) {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append(".");
            sb2.append(fileExtension);
            string = sb2.toString();
        }
        else {
            string = fileExtension;
        }
        sb.append(string);
        return sb.toString();
    }

    public static File uniqueFile(final File dir, final String name) {
        int n = 0;
        String suffix;
        // Tries the bare name first, then the suffixes 1, 2, 3 and so on; e.g. with photo.png and
        // photo1.png present it returns photo2.png. It only checks existence and creates no file.
        for (suffix = ""; new File(dir, buildFileName(name, suffix)).exists(); suffix = String.valueOf(n)) {
            ++n;
        }
        return new File(dir, buildFileName(name, suffix));
    }

    public static boolean equalsNullSafe(final String s, final String anObject) {
        // Two nulls count as equal; a null and a non-null never do.
        return (s == null) ? (anObject == null) : s.equals(anObject);
    }

    // The rect is in percent, so flipping mirrors it inside 0..100.
    public static void flipRect(final RectF rectF, final boolean b, final boolean b2) {
        float right;
        if (b) {
            // A horizontal flip swaps and mirrors the x edges so left stays below right: (10, 20,
            // 30, 60) becomes (70, 20, 90, 60). A vertical flip does the same with top and bottom.
            right = 100.0f - rectF.right;
        }
        else {
            right = rectF.left;
        }
        float top;
        if (b2) {
            top = 100.0f - rectF.bottom;
        }
        else {
            top = rectF.top;
        }
        float right2;
        if (b) {
            right2 = 100.0f - rectF.left;
        }
        else {
            right2 = rectF.right;
        }
        float bottom;
        if (b2) {
            bottom = 100.0f - rectF.top;
        }
        else {
            bottom = rectF.bottom;
        }
        rectF.set(right, top, right2, bottom);
    }

    // Moves pointF by |abs| in the direction from pointF2 to pointF3.
    public static void movePointAlong(final PointF pointF, final PointF pointF2, final PointF pointF3, float abs) {
        final PointF pointF4 = new PointF(pointF3.x - pointF2.x, pointF3.y - pointF2.y);
        abs = Math.abs(abs);
        float abs2 = 0.0f;
        if (pointF4.x != 0.0f) {
            final float n = pointF4.y / pointF4.x;
            final float n2 = n * n;
            abs2 = (float)(abs / Math.sqrt(n2 + 1.0f));
            abs = Math.abs(n * abs2);
        }
        pointF.offset(Math.signum(pointF4.x) * abs2, Math.signum(pointF4.y) * abs);
    }

    // Crops by a percent rect, then rotates by n degrees and mirrors as asked.
    public static Bitmap transformBitmap(final Bitmap bitmap, final RectF rectF, final int n, final boolean b, final boolean b2) {
        // With a full rect and no rotation or flips, the input bitmap itself is returned, so the
        // result may be the same object as the input.
        if (rectF.left == 0.0f && rectF.top == 0.0f && rectF.right == 100.0f && rectF.bottom == 100.0f && n == 0 && !b && !b2) {
            return bitmap;
        }
        // Odd multiples of 90 swap width and height: 90 and -90 give true, 0 and 180 false, and 45
        // counts as 0.
        final boolean isTransposed = n / 90 % 2 != 0;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Percent edges become pixel edges by truncation.
        final Rect rect = new Rect((int)(rectF.left / 100.0f * width), (int)(rectF.top / 100.0f * height), (int)(rectF.right / 100.0f * width), (int)(rectF.bottom / 100.0f * height));
        int n2;
        if (isTransposed) {
            n2 = rect.height();
        }
        else {
            n2 = rect.width();
        }
        int n3;
        if (isTransposed) {
            n3 = rect.width();
        }
        else {
            n3 = rect.height();
        }
        final Bitmap bitmap2 = Bitmap.createBitmap(n2, n3, bitmap.getConfig());
        final RectF rectF2 = new RectF(0.0f, 0.0f, bitmap2.getWidth(), (float)bitmap2.getHeight());
        final Canvas canvas = new Canvas(bitmap2);
        final Paint paint = new Paint(1);
        paint.setFilterBitmap(true);
        // Canvas transforms pre-concatenate, so drawn pixels are rotated first and then mirrored
        // about the output centre.
        canvas.scale(b ? -1.0f : 1.0f, b2 ? -1.0f : 1.0f, rectF2.centerX(), rectF2.centerY());
        canvas.rotate((float)n, rectF2.centerX(), rectF2.centerY());
        final RectF rectF3 = new RectF(rectF2);
        final Matrix matrix = new Matrix();
        // The destination is the output rect rotated by n about its centre, so the canvas rotation
        // brings the crop back onto the output. Example: a 1000x800 bitmap with rect (10, 0, 60,
        // 100) and n = 90 crops 500x800 pixels into an 800x500 output; the destination becomes
        // (150, -150, 650, 650), which the 90 degree canvas rotation maps onto (0, 0, 800, 500).
        matrix.setRotate((float)n, rectF2.centerX(), rectF2.centerY());
        matrix.mapRect(rectF3);
        canvas.drawBitmap(bitmap, rect, rectF3, paint);
        return bitmap2;
    }
}
