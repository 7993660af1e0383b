package jalteno.fonttattoo.tattoodesign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ideas.CategoryFragment;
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
        getSupportFragmentManager().beginTransaction().replace(R.id.category_container, new CategoryFragment()).commit();
        findViewById(R.id.btn_my_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TattooCategoryMainActivity.this, TattooMyCreationActivity.class));
            }
        });
    }
}
