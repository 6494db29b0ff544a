/*
 * Backs a list that shows one feed post followed by its comments: position 0 is the root feed, and
 * positions 1..n map to comments.get(position-1), so every count and index is shifted by one. The
 * root row reuses the text, image and URL row layouts and the init/configure helpers of
 * UserFeedsBaseAdapter, while comment rows use the holder defined here. View types keep the two
 * kinds apart: the root reports its feed type and comment rows report 4, so a recycled convertView
 * carries the holder class its row expects. The constructor dereferences credentials and
 * userContext, so neither may be null.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Comment;
import com.velsatro.vmobile.api.to.feed.Feeds;

import java.util.List;

public class CommentsAdapter extends UserFeedsBaseAdapter {
    private Feeds selectedFeed;
    private List<Comment> comments;

    /**
     * Fills the context, inflater, credentials, userContext and listener fields declared in the
     * base class. It also writes the person type into the passed userContext object, so anything
     * else holding that same object sees the change.
     */
    public CommentsAdapter(Context context, Feeds rootFeed, List<Comment> comments, UserCredentials credentials,  UserContext userContext, FeedListener listener) {
        this.context = context;
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.credentials = credentials;
        this.userContext = userContext;
        this.userContext.setUsrType(credentials.getPersonType());
        selectedFeed = rootFeed;
        this.comments = comments;
        this.listener = listener;

    }

    @Override
    public int getCount() {
        // Adds one slot for the root feed, so three comments give a count of 4. With no comment
        // list the single root row is still shown.
        return comments != null ? comments.size()+1 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 3 returns comments.get(2). Position 0, and any position when there is no
        // comment list, falls back to the root feed.
        if(position==0)
            return selectedFeed;
        else if(comments != null)
            return comments.get(position-1);
        else
            return selectedFeed;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from hashCode, so two equal objects share an id.
        if(position==0)
            return selectedFeed.hashCode();
        else
            return comments.get(position-1).hashCode();
    }

    @Override
    public int getViewTypeCount() {
        // Root rows report their feed type (0 to 3, per the note in getView) and comment rows
        // report 4, so five types are needed when comments exist. Without comments only the root
        // row exists, and four types cover it. Android requires every getItemViewType value to be
        // below this count.
        return comments != null ? 5 : 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position > 0) {
            return 4;
        }
        // Because the root row's type is the feed's own type value, the list only hands it a
        // recycled view built for the same feed kind.
        return selectedFeed.getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            Feeds feed = selectedFeed;
            // feed types: 3 = text, 0 and 1 = image, 2 = url
            if(convertView == null) {
                if(feed.getType() == Feeds.FeedsType.TEXT) {
                    ViewHolderText holder;
                    holder = new ViewHolderText();
                    convertView=inflater.inflate(R.layout.list_user_feed_text_item, parent, false);
                    initViewHolderIText(convertView, holder, feed);
                    configureViewHolderText(feed, holder);
                    convertView.setTag(holder);
                }else if(feed.getType() == Feeds.FeedsType.IMAGE || feed.getType() == Feeds.FeedsType.VIDEO) {
                    ViewHolderImage holder = new ViewHolderImage();
                    convertView=inflater.inflate(R.layout.list_user_feed_image_item, parent, false);
                    initViewHolderImage(convertView, holder, feed);
                    configureViewHolderImage(feed, holder);
                    convertView.setTag(holder);
                }else if(feed.getType() == Feeds.FeedsType.URL) {
                    ViewHolderUrl holder;
                    holder = new ViewHolderUrl();
                    convertView=inflater.inflate(R.layout.list_user_feed_url_item, parent, false);
                    initViewHolderUrl(convertView, holder, feed);
                    configureViewHolderUrl(feed, holder);
                    convertView.setTag(holder);
                }

            }else {
                // On reuse, the view type ensures the tag holds the holder class for this feed
                // kind, so the cast matches and only binding is redone.
                if(feed.getType() == Feeds.FeedsType.TEXT) {
                    ViewHolderText holder = (ViewHolderText)convertView.getTag();
                    configureViewHolderText(feed, holder);
                }else if(feed.getType() == Feeds.FeedsType.IMAGE || feed.getType() == Feeds.FeedsType.VIDEO) {
                    ViewHolderImage holder = (ViewHolderImage)convertView.getTag();
                    configureViewHolderImage(feed, holder);
                }else if(feed.getType() == Feeds.FeedsType.URL) {
                    ViewHolderUrl holder = (ViewHolderUrl)convertView.getTag();
                    configureViewHolderUrl(feed, holder);
                }
            }
        }else{
            ViewHolderComment holder;
            // The tag is set before init, but both refer to the same holder object, so the order
            // has no effect.
            if(convertView==null){
                holder = new ViewHolderComment();
                convertView=inflater.inflate(R.layout.feed_comment_list_item, parent, false);
                convertView.setTag(holder);
                initViewHolderComment(convertView, holder);
            }
            else{
                holder = (ViewHolderComment) convertView.getTag();
            }
            // Shifts by one because position 0 is the root feed.
            Comment comment = comments.get(position-1);
            configureViewHolderComment(comment, holder, position);
        }
        return convertView;
    }


    /**
     * Caches the comment row's child views so that rebinding on scroll skips findViewById.
     */
    protected void initViewHolderComment(View convertView, ViewHolderComment holder) {
        holder.userPhoto = (CircularImageView) convertView.findViewById(R.id.feed_comment_list_item_user_photo);
        holder.userName = (TextView) convertView.findViewById(R.id.feed_comment_list_item_user_name);
        holder.userInfo = (TextView) convertView.findViewById(R.id.feed_comment_list_item_user_desc);
        holder.userComment = (TextView)convertView.findViewById(R.id.feed_comment_list_item_comment);
        holder.commentTime = (TextView)convertView.findViewById(R.id.feed_comment_list_item_time);
        holder.commentHeaderTitle = (TextView)convertView.findViewById(R.id.feed_comment_list_item_title);
    }

    protected void configureViewHolderComment(Comment commment, final ViewHolderComment holder, int position){

        // Picasso loads the commenter photo at low priority, with blank_profile as both the
        // placeholder and the error image.
        Picasso.with(context).load(commment.getUserPhoto()).placeholder(R.drawable.blank_profile).error(R.drawable.blank_profile).priority(Picasso.Priority.LOW).into(holder.userPhoto);
        holder.userName.setText(commment.getUserName());
        holder.userInfo.setText(commment.getUserInfo());
        holder.userComment.setText(commment.getComment());
        holder.commentTime.setText(commment.getDateReadable());
        // Only the first comment (position 1) shows the section title. Every other row sets GONE
        // explicitly, because a recycled view may still have the title visible.
        holder.commentHeaderTitle.setVisibility(position==1?View.VISIBLE:View.GONE);

    }

    private class ViewHolderComment{
        private CircularImageView userPhoto;
        private TextView userName;
        private TextView userInfo;
        private TextView userComment;
        private TextView commentTime;
        private TextView commentHeaderTitle;
    }
}
