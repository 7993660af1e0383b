/*
 * Feeds a RecyclerView of body templates from a TypedArray of drawable resources, where position 0
 * is a camera tile and every other position is a template thumbnail. The view type is the layout
 * resource ID itself, so onCreateViewHolder inflates exactly the layout getItemViewType returned,
 * and onBindViewHolder branches on that same value. Tapping the camera tile starts a permission
 * check through the listener's activity. Tapping a thumbnail goes to BodyTemplateClickListener,
 * which changes selectedPosition and calls notifyDataSetChanged so that every bind recomputes the
 * selection marks.
 */
package app.tattoo.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.tattoo.CameraLaunchRunnable;
import app.dialog.tattoo.PermissionCallback;

import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity.BodyPreviewHolder;
import jalteno.gun0912.tedpermission.TattooTedPermission;
import jalteno.tattoomaker.fonttattoodesign.R;

public class BodyTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public TypedArray imageArray;
    public Context context;
    /**
     * Adapter position of the highlighted template. It starts at 1, the first slot after the
     * camera tile at 0, and BodyTemplateClickListener rewrites it on each tap.
     */
    public int selectedPosition;
    /**
     * Must be a TattooBodyPreviewActivity.BodyPreviewHolder, because both the camera tap and
     * BodyTemplateClickListener cast it to that type to reach the activity.
     */
    public BodyTemplateListener listener;

    public BodyTemplateAdapter(Context context, TypedArray imageArray, BodyTemplateListener listener) {

        this.selectedPosition = 1;

        this.context = context;
        this.imageArray = imageArray;

        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        // Counts every TypedArray entry, including index 0. Position 0 binds as the camera tile,
        // so the resource at index 0 is never shown as an image. A null array yields an empty
        // list.
        return imageArray != null ? imageArray.length() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        // The returned layout ID serves as the view type, so onCreateViewHolder can compare it
        // directly against the layout it must inflate.
        return position == 0 ? R.layout.tattoo_item_body_camera : R.layout.tattoo_item_body;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.tattoo_item_body_camera) {
            View cameraview = LayoutInflater.from(context).inflate(R.layout.tattoo_item_body_camera, parent, false);
            return new CameraViewHolder(cameraview);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.tattoo_item_body, parent, false);
            return new TemplateViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The camera tile's click asks for CAMERA and READ_EXTERNAL_STORAGE. It passes a
        // PermissionCallback built from the listener's activity and a CameraLaunchRunnable bound
        // to the listener.
        if (holder.getItemViewType() == R.layout.tattoo_item_body_camera) {
            CameraViewHolder cameraViewHolder=(CameraViewHolder)holder;
            cameraViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BodyPreviewHolder bodyPreviewHolder=(BodyPreviewHolder)listener;
                    new TattooTedPermission(bodyPreviewHolder.activity).setPermissionListener(new PermissionCallback(bodyPreviewHolder.activity,new CameraLaunchRunnable(bodyPreviewHolder))).setDeniedMessage(R.string.denied_message_).setPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE").check();

                }
            });
        }
        else {

            TemplateViewHolder templateViewHolder = (TemplateViewHolder) holder;
            // Position i indexes the TypedArray directly, and 0 is the fallback resource ID when
            // the entry is not a resource.
            templateViewHolder.thumbnail.setImageResource(imageArray.getResourceId(i, 0));

            // The listener keeps both the holder and the bind-time position i. It reads the
            // holder's live position for the selection but uses i to pick the body image.
            templateViewHolder.thumbnail.setOnClickListener(new BodyTemplateClickListener(this,templateViewHolder,i
            ));


            // The holder's adapter position is compared with selectedPosition, so with the
            // starting value of 1 the first template after the camera tile is highlighted. Both
            // branches set the state because a recycled holder keeps its previous value.
            if (selectedPosition == templateViewHolder.getAdapterPosition()) {
                templateViewHolder.selectionIndicator.setSelected(true);
            } else {
                templateViewHolder.selectionIndicator.setSelected(false);
            }
        }
    }



    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, selectionIndicator;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivTemplateThumbnail);
            selectionIndicator = (ImageView) itemView.findViewById(R.id.ivTemplateThumbnailSel);

        }
    }


    public class CameraViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;

        public CameraViewHolder(View itemView) {
            super(itemView);
            // The whole camera tile reacts to taps through the view with ID ivTemplateThumbnail in
            // the camera layout, which must be a LinearLayout.
            root = itemView.findViewById(R.id.ivTemplateThumbnail);
        }

    }


    /**
     * Empty marker type. The adapter and its click listener cast any instance to
     * BodyPreviewHolder.
     */
    public interface BodyTemplateListener {
    }
}
