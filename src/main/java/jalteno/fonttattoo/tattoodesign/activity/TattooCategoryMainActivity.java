package jalteno.fonttattoo.tattoodesign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import app.ideas.CategoryFragment;
import app.rating.AppRateDialog;
import app.util.AppUtils;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Home screen, opened by the splash with extra "from" = "splash". Its layout holds the container
 * for the ideas list and the buttons for a new design and My Creations.
 */
public class TattooCategoryMainActivity extends AppCompatActivity {

    /** Rate-us dialog, built with the screen so the review info is requested ahead of showing. */
    public AppRateDialog rateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tattoo_activity_category_main);
        rateDialog = AppUtils.createRatingDialog(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.category_container, new CategoryFragment()).commit();
        findViewById(R.id.btn_new_design).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewDesign();
            }
        });
        findViewById(R.id.btn_my_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TattooCategoryMainActivity.this, TattooMyCreationActivity.class));
            }
        });
    }

    /** Leaving the app asks for a rating when the dialog's gates allow it; otherwise it leaves. */
    @Override
    public void onBackPressed() {
        if (!rateDialog.showIfNeeded(this, true)) {
            super.onBackPressed();
        }
    }

    /** Opens the editor on a new project: a copy of the blank design in assets/new_design. */
    void startNewDesign() {
        File data = TattooStorageUtils.storeToPackageDirectory(this, "new_design", "data.qc");
        try {
            FileUtils.copyInputStreamToFile(getAssets().open("new_design/data.qc"), data);
        } catch (IOException e) {
            Toast.makeText(this, "Could not create a new design", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, TattooMainActivity.class).putExtra("json_path", data.getAbsolutePath()));
    }
}
