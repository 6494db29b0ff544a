/*
 * Lists the users who liked a feed item, one row each with a round photo, name, description and
 * readable time. Rows are recycled through a holder kept in the view tag: initViewHolderLike fills
 * it once per inflated view, and configureViewHolderLike rebinds it to the like at each position.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Like;

import java.util.List;

public class LikesAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    private List<Like> likes;

    public LikesAdapter(Context context, List<Like> likes, UserCredentials credentials, UserContext user){
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.likes = likes;
    }

    @Override
    public int getCount() {
        return likes.size();
    }

    @Override
    public Object getItem(int position) {
        return likes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow Like.hashCode(), so equal likes report the same id.
        return likes.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderLike holder;
        if (convertView == null) {
            holder = new ViewHolderLike();
            convertView = inflater.inflate(R.layout.feed_like_list_item, parent,false);
            // create holder object
            convertView.setTag(holder);

            initViewHolderLike(convertView, holder);

        }else{
            holder = (ViewHolderLike) convertView.getTag();
        }

        Like like = likes.get(position);
        configureViewHolderLike(like, holder, position);

        return convertView;
    }

    /**
     * Subclasses overriding this still receive the fixed feed_like_list_item layout chosen in
     * getView.
     */
    protected void initViewHolderLike(View convertView, final ViewHolderLike holder){
        holder.userPhoto = (CircularImageView) convertView.findViewById(R.id.feed_like_list_item_user_photo);
        holder.userName = (TextView) convertView.findViewById(R.id.feed_like_list_item_user_name);
        holder.userInfo = (TextView) convertView.findViewById(R.id.feed_like_list_item_user_desc);
        holder.likeTime = (TextView) convertView.findViewById(R.id.feed_like_list_item_time);
    }

    protected void configureViewHolderLike(final Like like, final ViewHolderLike holder, final int position){
        // The photo loads at low priority, with blank_profile shown while loading and on failure.
        // Calling into() on a recycled ImageView replaces the request it had for an earlier row,
        // so a late image does not land on the wrong like.
        Picasso.with(context).load(like.getUserPhoto()).placeholder(R.drawable.blank_profile).error(R.drawable.blank_profile).priority(Picasso.Priority.LOW).into(holder.userPhoto);
        holder.userName.setText(like.getUserName());
        holder.userInfo.setText(like.getUserInfo());
        holder.likeTime.setText(like.getDateReadable());
    }

    private class ViewHolderLike {
        private CircularImageView userPhoto;
        private TextView userName;
        private TextView userInfo;
        private TextView likeTime;
    }
}
