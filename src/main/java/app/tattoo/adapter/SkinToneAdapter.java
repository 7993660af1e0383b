/*
 * Lists skin tone swatches from color strings, painting each cell's background with the parsed
 * color. The two selection views are visible only on the item whose adapter position equals
 * selectedPosition. A tap goes to SkinToneClickListener, which changes selectedPosition and calls
 * notifyDataSetChanged so that every bind recomputes that visibility.
 */
package app.tattoo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jalteno.tattoomaker.fonttattoodesign.R;

public class SkinToneAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<String> colors;
    /**
     * Adapter position of the highlighted swatch, set by the caller and updated by
     * SkinToneClickListener. A value outside the list highlights nothing.
     */
    public int selectedPosition;

    /**
     * Must be a TattooMainActivity.SkinToneCallback, because SkinToneClickListener casts it to
     * that type.
     */
    public SkinToneListener listener;

    public SkinToneAdapter(Context context, ArrayList<String> colors, int selectedPosition, SkinToneListener listener) {
        this.selectedPosition = 0;
        this.context = context;
        this.colors = colors;
        this.selectedPosition = selectedPosition;
        this.listener=listener;
    }


    @Override
    public int getItemCount() {
        return colors != null ? colors.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tattoo_item_skin_ton, parent, false);
        return new SkinToneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        SkinToneViewHolder colorHolder = (SkinToneViewHolder) holder;
        // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a known color name, and
        // throws IllegalArgumentException for anything else. Every entry in colors must use one of
        // these forms.
        colorHolder.colorView.setBackgroundColor(Color.parseColor(colors.get(i)));
        colorHolder.colorView.setOnClickListener(new SkinToneClickListener(this, (SkinToneViewHolder) holder, i));
        // Both indicator views share one visibility value. It defaults to INVISIBLE so a recycled
        // holder drops its old highlight, and INVISIBLE keeps the views' space in the layout.
        int vis = View.INVISIBLE;
        if (selectedPosition == colorHolder.getAdapterPosition()) {
            vis = View.VISIBLE;
        }
        colorHolder.selectionIndicator.setVisibility(vis);
        colorHolder.selectionRing.setVisibility(vis);
    }

    public class SkinToneViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorView, selectionIndicator, selectionRing;

        public SkinToneViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.ivTemplateThumbnail);
            selectionIndicator = itemView.findViewById(R.id.ivTemplateThumbnailSel);
            selectionRing = itemView.findViewById(R.id.ivTemplateThumbnailSelInd);
        }
    }

    public interface SkinToneListener {
    }
}
