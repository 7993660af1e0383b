package jalteno.fonttattoo.tattoodesign.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.tattoo.IdeasBackListener;
import app.dialog.tattoo.IdeasCloseListener;
import app.dialog.tattoo.IdeasDownloadListener;
import app.dialog.tattoo.IdeasSaveListener;
import app.tattoo.adapter.IdeasPagerAdapter;
import app.ui.binding.IdeasPreviewBinding;
import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;

/**
 * The images of one idea category full screen (extras "list", "click_pos" and "name"), one page
 * each. Download saves the shown image into BodyImages as "<name>_<file>.jpg"; Save does the same
 * and then tries it on a body (TattooBodyPreviewActivity). An image saved before is not fetched
 * again.
 */
public class TattooIdeasPreviewActivity extends AppCompatActivity {

    public IdeasPreviewBinding binding;
    public List<TattooIdeasModel.DirImg> ideasList;
    /** The page shown; the saved checks read position, the download reads currentPosition. */
    public int position;
    public int currentPosition;
    public String namePrefix;
    public List<String> savedFileNames = new ArrayList<>();
    public List<String> savedFilePaths = new ArrayList<>();
    public String savedPath = "";
    public String savedImagePath;
    public Bitmap bitmap;
    public Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = IdeasPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.container);
        ideasList = getIntent().getParcelableArrayListExtra("list");
        namePrefix = getIntent().getStringExtra("name");
        binding.title.setText(namePrefix);
        binding.pager.setAdapter(new IdeasPagerAdapter(this, getSupportFragmentManager(), ideasList,
                new PreviewActivityCallback() {
                }, getLifecycle()));
        binding.pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int page) {
                position = page;
                currentPosition = page;
            }
        });
        binding.pager.setCurrentItem(getIntent().getIntExtra("click_pos", 0), false);
        binding.back.setOnClickListener(new IdeasBackListener(this));
        binding.close.setOnClickListener(new IdeasCloseListener(this));
        binding.save.setOnClickListener(new IdeasSaveListener(this));
        binding.download.setOnClickListener(new IdeasDownloadListener(this));
    }

    /** Refills savedFilePaths and savedFileNames (same order) from the files in dir. */
    public void loadSavedFiles(File dir) {
        savedFilePaths.clear();
        savedFileNames.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                savedFilePaths.add(file.getAbsolutePath());
                savedFileNames.add(file.getName());
            }
        }
    }

    /** Tries the saved image (savedPath) on a body. */
    public void handleSavedImage() {
        startActivity(new Intent(this, TattooBodyPreviewActivity.class).putExtra("Path", savedPath));
    }

    /**
     * IdeasLoadTask has queued the download on AsyncTask's serial executor; what is queued after
     * it runs once the image is saved, and then the saved image is used.
     */
    public void onDownloadQueued() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (savedImagePath != null) {
                            savedPath = savedImagePath;
                            handleSavedImage();
                        }
                    }
                });
            }
        });
    }

    /** The pages' link to this screen. */
    public interface PreviewActivityCallback {
    }
}
