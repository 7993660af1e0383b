package jalteno.fonttattoo.tattoodesign.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Home screen, opened by the splash with extra "from" = "splash". Its layout holds the container
 * for the ideas list and the buttons for a new design and My Creations.
 */
public class TattooCategoryMainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tattoo_activity_category_main);
    }
}
