/*
 * Rows use the coaching_allies_list_item layout with two CustomTextView fields, filled by
 * configureViewHolder from getNameAllie and getFamilyLink. getView reuses row views through a
 * holder kept in each view's tag, so recycled rows only get the two setText calls. The list
 * belongs to the caller and is read on every getCount and getItem, and row ids are item hash codes
 * rather than positions.
 */
package com.velsatro.vmobile.ui.adapter.coaching;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.coaching.AlliesItems;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;

/**
 * Adapter para exibir os aliados: one row per ally with its name and family link, in the order of
 * the list, which the caller's click handler indexes directly.
 */
public class CoachingAlliesAdapter extends BaseAdapter {

    private List<AlliesItems> items;
    private LayoutInflater inflater;

    public CoachingAlliesAdapter(Context context, List<AlliesItems> items) {
        this.items = items;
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
        // The int hashCode is widened to long; items with equal hashes share an id.
        return items.get(position).hashCode();
    }

    protected int getLayoutToInflate() {
        return R.layout.coaching_allies_list_item;
    }

    protected void initViewHolder(View convertView, ViewHolder holder) {
        // The casts require both ids to be CustomTextView in the layout; any other view type there
        // throws ClassCastException on the first row built.
        holder.name = (CustomTextView) convertView.findViewById(R.id.coaching_allies_list_item_name);
        holder.familyLink = (CustomTextView) convertView.findViewById(R.id.coaching_allies_list_item_link);
    }

    protected void configureViewHolder(AlliesItems ally, ViewHolder holder, int position) {
        holder.name.setText(ally.getNameAllie());
        // Both fields are set on every bind, so a recycled row never keeps a previous ally's text.
        holder.familyLink.setText(ally.getFamilyLink());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(getLayoutToInflate(), parent, false);
            convertView.setTag(holder);
            // initViewHolder runs only for newly inflated rows; recycled rows get their holder
            // back from the tag.
            initViewHolder(convertView, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        configureViewHolder(items.get(position), holder, position);

        return convertView;
    }

    private class ViewHolder {
        private CustomTextView name;
        private CustomTextView familyLink;
    }
}
