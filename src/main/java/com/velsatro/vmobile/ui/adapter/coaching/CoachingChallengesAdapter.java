/*
 * Shows a list of Photos as circular images with a caption in a RecyclerView. Each image URL is
 * loaded through Picasso, and a local icon is used when the URL is null or the load fails. Each
 * holder registers itself as its row's click handler. On a tap it looks up the photo at its
 * current position and passes it to the listener given to setOnItemClickListener, which must be
 * set before any row is tapped.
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
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;

/**
 * Adapter para exibir os desafios do curso
 */
public class CoachingChallengesAdapter extends RecyclerView.Adapter<CoachingChallengesAdapter.ChallengeViewHolder>{
    private List<Photos> photosList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Photos photo, View view, int position);
    }

    public CoachingChallengesAdapter(Context context, List<Photos> photosList) {
        this.photosList = photosList;
        this.mContext = context;
    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent skips the root's XML layout params, so explicit params are
        // set next to make each row full width and as tall as its content.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coaching_challenges_list_item, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        ChallengeViewHolder viewHolder = new ChallengeViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ChallengeViewHolder customViewHolder, int position) {
        Photos photo = photosList.get(position);

        if(photo.getPhotoUrl() == null) {
            customViewHolder.imageView.setImageResource(R.drawable.no_photo_icon);
        } else {
            Picasso.with(mContext).load(photo.getPhotoUrl())
                    .placeholder(R.drawable.no_photo_icon)
                    .error(R.drawable.no_photo_icon)
                    .into(customViewHolder.imageView);
        }

        // The caption depends only on position: position 0 gets the course-start label and every
        // other position gets the course-end label, so in a three-item list positions 1 and 2 both
        // read as the end.
        customViewHolder.textView.setText((position == 0) ? "Início do Curso" : "Final do Curso");
    }

    @Override
    public int getItemCount() {
        // A null photo list counts as zero items, so binding is never asked for a position.
        return (null != photosList ? photosList.size() : 0);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * View Holder do item de desafio
     */
    class ChallengeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected CircularImageView imageView;
        protected CustomTextView textView;

        public ChallengeViewHolder(View view) {
            super(view);
            this.imageView = (CircularImageView)view.findViewById(R.id.coaching_challenges_list_item_photo);
            this.textView = (CustomTextView)view.findViewById(R.id.coaching_challenges_list_item_name);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Recuperar a foto deste item e informar ao listener.
            int itemPosition = this.getPosition();

            Photos photo = photosList.get(itemPosition);
            onItemClickListener.onItemClick(photo, view, itemPosition);
        }
    }
}
