/*
 * Shows the picked photo paths as at most three tiles, with one add tile after them while fewer
 * than three are held. getItemCount and onBindViewHolder both derive this from photos.size(). Each
 * holder's delete button removes a photo and sends the matching remove and insert notices. Taps on
 * a whole tile go through the adapter's onClick to the OnItemClickListener.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.glide.ImageLoadUtils;

import java.util.List;

import net.prinelin.www.R;

public class SelectPhotoAdapter extends RecyclerView.Adapter<SelectPhotoAdapter.PhotoViewHolder> implements View.OnClickListener {
    /**
     * The adapter keeps the caller's list rather than a copy, so deletions made here also change
     * that list.
     */
    public List<String> photos;
    public Context context;
    public OnItemClickListener clickListener;

    public SelectPhotoAdapter(List<String> photos, Context context) {

        this.photos = photos;
        this.context = context;
    }

    /**
     * Redraws every tile because the add tile may appear or vanish with the new list.
     */
    public void setPhotos(List<String> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 0 photos give 1 item (the add tile alone), 2 give 3, and 3 or more give 3 with
        // no add tile, so only the first three photos ever show.
        return photos.size() < 3 ? photos.size()+1 : 3;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {

        int size = photos.size();
        if (size == 3) {
            ImageLoadUtils.loadUrlTransformed(context, photos.get(position),holder.photoView);
            holder.deleteView.setVisibility(View.VISIBLE);
        }else {
            // The add tile sits at index size, one past the last photo: with two photos, positions
            // 0 and 1 show photos and 2 shows the add tile without a delete button.
            if (size == position) {
                holder.deleteView.setVisibility(View.GONE);
                // Going through Glide also replaces any photo load still pending on this recycled
                // view.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.add_img_icon);
                Glide.with(context)
                        .load(bitmap)
                        .into(holder.photoView);
            }else {
                holder.deleteView.setVisibility(View.VISIBLE);
                ImageLoadUtils.loadUrlTransformed(context, photos.get(position),holder.photoView);

            }
        }
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_selected_item, viewGroup, false);

        return new PhotoViewHolder(layout);
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.click(view);
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView, deleteView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.ivPicture);
            deleteView = itemView.findViewById(R.id.delete_view);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: deleting b from a, b, c removes index 1 and leaves a, c; the add
                    // tile inserted below keeps the count at three.
                    int layoutPos = getAdapterPosition();
                    photos.remove(layoutPos);
                    notifyItemRemoved(layoutPos);
                    // Three photos had no add tile; with two left it comes back at the end.
                    if (photos.size() == 2) {
                        notifyItemInserted(2);
                    }
                }
            });
            itemView.setOnClickListener(SelectPhotoAdapter.this);
        }
    }

    public interface OnItemClickListener {

        void click(View view);
    }
}
