/*
 * Shows a list of Photos as circular images in a RecyclerView. Each image URL is loaded with
 * Picasso, and a local icon is used when the URL is null or the load fails. The click handler is
 * attached to the image during onBindViewHolder. It captures that bind's photo and position and
 * passes them to the listener given to setOnItemClickListener, which must be set before any image
 * is tapped.
 */
package com.velsatro.vmobile.ui.adapter.coaching;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.coaching.Photos;

import java.util.List;

/**
 * Adapter para exibir os sonhos.
 */
public class CoachingDreamsAdapter extends RecyclerView.Adapter<CoachingDreamsAdapter.DreamViewHolder> {
    private List<Photos> photosList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Photos photo, View view, int position);
    }

    public CoachingDreamsAdapter(Context context, List<Photos> photosList) {
        this.photosList = photosList;
        this.mContext = context;
    }

    @Override
    public DreamViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent and given no layout params, so the root's XML layout
        // attributes are not applied and the RecyclerView supplies default params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coaching_dreams_list_item, null);
        DreamViewHolder viewHolder = new DreamViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DreamViewHolder customViewHolder, final int position) {
        final Photos photo = photosList.get(position);

        if(photo.getPhotoUrl() == null) {
            customViewHolder.imageView.setImageResource(R.drawable.no_photo_icon);
        } else {
            Picasso.with(mContext).load(photo.getPhotoUrl())
                    .placeholder(R.drawable.no_photo_icon)
                    .error(R.drawable.no_photo_icon)
                    .into(customViewHolder.imageView);
        }

        // Configurar o onclick
        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                onItemClickListener.onItemClick(photo, v, position);
            }
        };

        customViewHolder.imageView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // A null photo list counts as zero items.
        return (null != photosList ? photosList.size() : 0);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * View Holder do item de sonho
     */
    class DreamViewHolder extends RecyclerView.ViewHolder {
        protected CircularImageView imageView;

        public DreamViewHolder(View view) {
            super(view);
            this.imageView = (CircularImageView)view.findViewById(R.id.coaching_dreams_list_item_photo);
        }
    }
}
