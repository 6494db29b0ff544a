/*
 * Each row is a single ImageView that Picasso fills from the video's thumbnail URL. getView
 * follows the holder pattern, so the image view is looked up once per row view, and every bind
 * starts a new Picasso request into it. The Context is kept only for Picasso.with. Picasso ties
 * each request to its target ImageView and cancels one still pending for the same view, so a
 * fast-scrolled recycled row ends on the thumbnail of the video it now shows.
 */
package com.velsatro.vmobile.ui.adapter.coaching;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.coaching.Videos;

import java.util.List;

/**
 * Adapter para exibir os combinados: one row per video, showing its thumbnail. The caller's click
 * handler opens the video at the same position.
 */
public class CoachingArrangesAdapter extends BaseAdapter {

    private List<Videos> items;
    private LayoutInflater inflater;
    private Context context;

    public CoachingArrangesAdapter(Context context, List<Videos> items) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the video's hashCode widened to long, not its position, so equal hashes
        // give equal ids.
        return items.get(position).hashCode();
    }

    protected int getLayoutToInflate() {
        return R.layout.coaching_arranges_list_item;
    }

    protected void initViewHolder(View convertView, ViewHolder holder) {
        // Only the thumbnail view is cached; the row has no text fields.
        holder.thumb = (ImageView) convertView.findViewById(R.id.coaching_arranges_list_item_thumb);
    }

    protected void configureViewHolder(Videos video, ViewHolder holder, int position) {
        // The video icon stands in while the thumbnail loads and when it fails to load.
        Picasso.with(context).load(video.getVideoThumb())
                .placeholder(R.drawable.video_icon)
                .error(R.drawable.video_icon)
                .into(holder.thumb);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(getLayoutToInflate(), parent, false);
            convertView.setTag(holder);
            initViewHolder(convertView, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The request goes out on every getView, including when the same row is rebound with the
        // same video.
        configureViewHolder(items.get(position), holder, position);

        return convertView;
    }

    private class ViewHolder {
        private ImageView thumb;
    }
}
