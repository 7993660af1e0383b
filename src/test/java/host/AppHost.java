package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way a launcher does, with Robolectric as the host: the MAIN/LAUNCHER intent,
 * the main looper run as time passes, every activity that the app starts launched in turn. Prints
 * each screen it reaches and saves a PNG of it into target/screens.
 * Run: mvn -o test -Dtest=AppHost [-Dcontent.server=http://127.0.0.1:PORT of a running stubs/server]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (System.getProperty("content.server") != null) {
            Steps.network(true); // a network that reaches the stand-in
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(context, launcher.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        int screens = 0;
        while (intent != null && screens < 10) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            screens++;
            System.out.println("screen " + screens + ": " + type.getName());
            intent = null;
            for (int second = 0; second < 30 && intent == null; second++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Thread.sleep(100); // real time for the network's answers
                intent = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            save(activity, new File(dir, screens + "-" + type.getSimpleName() + ".png"));
        }
    }

    private static void save(Activity activity, File file) {
        try {
            View view = activity.getWindow().getDecorView();
            if (view.getWidth() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 1080, 1920);
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // Frames a second apart on the looper's clock, as a display draws them: a list's layout
            // animation is bound, run and ended before the last one.
            for (int frame = 0; frame < 3; frame++) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                view.draw(new Canvas(bitmap));
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + file);
        } catch (Throwable e) {
            System.out.println("  no picture: " + e);
        }
    }
}
