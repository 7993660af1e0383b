/*
 * Shows one idea category as a grid. onCreate reads the "name" and "image_list" extras, puts the
 * name in the title and gives the image list to IdeasCategoryAdapter. The adapter also gets an
 * IdeasAdapterListenerImp that holds this activity and the category name.
 */
package jalteno.fonttattoo.tattoodesign.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.tattoo.adapter.IdeasCategoryAdapter;
import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * One idea category (extras "name" and "image_list", from the home screen's ideas list) as a grid
 * of images; a tap opens TattooIdeasPreviewActivity at that image.
 */
public class TattooCategoryListActivity extends AppCompatActivity {

    public ArrayList<TattooIdeasModel.DirImg> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tattoo_activity_category_list);
        String name = getIntent().getStringExtra("name");
        // Each DirImg is rebuilt through DirImg.CREATOR. If the extra is absent this is null, and
        // the adapter is handed null.
        imageList = getIntent().getParcelableArrayListExtra("image_list");
        ((TextView) findViewById(R.id.category_list_title)).setText(name);
        findViewById(R.id.category_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button follows the same path as the system back key.
                onBackPressed();
            }
        });
        RecyclerView list = findViewById(R.id.category_list_grid);
        // The tap listener is built per screen so that it carries this screen's category name
        // alongside the activity.
        list.setAdapter(new IdeasCategoryAdapter(this, imageList, new IdeasAdapterListenerImp(this, name)));
    }

    /** The grid's tap target: IdeasItemClickListener opens the preview through it. */
    public static class IdeasAdapterListenerImp implements IdeasCategoryAdapter.IdeasCategoryListener {
        public final TattooCategoryListActivity activity;
        public final String categoryName;

        /**
         * Both values are stored as given; neither is checked for null.
         */
        public IdeasAdapterListenerImp(TattooCategoryListActivity activity, String categoryName) {
            this.activity = activity;
            this.categoryName = categoryName;
        }
    }
}
