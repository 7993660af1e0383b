/*
 * Checks that BundleJsonConverter.toJson followed by toBundle returns a nested project Bundle with
 * the same values and types. The JSON goes through its text form on the way, and ints, strings, a
 * boolean, a string list and sub-bundles are each read back with their own getter.
 */
package app.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** A project bundle written as data.qc text and read back keeps its values and their types. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundleJsonConverterTest {

    @Test
    public void projectBundleSurvivesTheRoundTrip() throws Exception {
        Bundle shape = new Bundle();
        // A numeric-looking value stored as a string must come back as a string, not as a parsed
        // double.
        shape.putString("shapeWidth", "120.5");
        shape.putInt("shapeX", 40);
        shape.putBoolean("objectLocked", true);
        // Decimal strings in a list check that the list keeps its order and its element type
        // through the text.
        shape.putStringArrayList("Ea", new ArrayList<>(Arrays.asList("1.0", "2.0", "3.0", "4.0")));
        Bundle objects = new Bundle();
        objects.putBundle("shape0", shape);
        Bundle project = new Bundle();
        project.putBundle("objectsBundle", objects);
        // The top bit is set, so this int is negative, which checks that the sign survives the
        // JSON text.
        project.putInt("bgColor", 0xFF112233);
        project.putString("objectsSelectedReference", "0");

        // Parsing the toString output into a new JSONObject makes the test read the text form, not
        // just the in-memory object.
        String text = BundleJsonConverter.toJson(project).toString();
        Bundle back = BundleJsonConverter.toBundle(new JSONObject(text));

        assertEquals(0xFF112233, back.getInt("bgColor"));
        assertEquals("0", back.getString("objectsSelectedReference"));
        Bundle shapeBack = back.getBundle("objectsBundle").getBundle("shape0");
        assertEquals("120.5", shapeBack.getString("shapeWidth"));
        assertEquals(40, shapeBack.getInt("shapeX"));
        assertTrue(shapeBack.getBoolean("objectLocked"));
        assertEquals(Arrays.asList("1.0", "2.0", "3.0", "4.0"), shapeBack.getStringArrayList("Ea"));
    }
}
