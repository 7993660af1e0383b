package jalteno.fonttattoo.tattoodesign.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.dialog.tattoo.PreviewDeleteListener;
import app.dialog.tattoo.PreviewShareListener;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * One saved tattoo, opened from My Creations ("from" = "Creation") or after an export ("from" =
 * "MainActivity"): shows the image at extra "Path", with back, share and delete.
 */
public class TattooPreviewActivity extends AppCompatActivity {

    public String imagePath;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tattoo_activity_preview);
        context = this;
        imagePath = getIntent().getStringExtra("Path");
        ImageView image = findViewById(R.id.iv_preview_image);
        // The file may have been written again under the same name, so nothing is cached.
        Glide.with(this).load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(image);
        findViewById(R.id.btn_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_preview_share).setOnClickListener(new PreviewShareListener(this));
        findViewById(R.id.btn_preview_delete).setOnClickListener(new PreviewDeleteListener(this));
    }
}
