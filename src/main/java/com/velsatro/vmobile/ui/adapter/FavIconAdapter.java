/*
 * Renders Report items as icon cells in a dynamic grid, whose item storage and column count live
 * in BaseDynamicGridAdapter. Each cell shows the report description and a drawable looked up at
 * bind time from the report's icon name.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.util.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;

public class FavIconAdapter extends BaseDynamicGridAdapter {

    public FavIconAdapter(Context context, List<Report> items,
                                     int columnCount) {
        super(context, items, columnCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavIconViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the XML root's layout parameters are not resolved
            // against the grid. The holder is built once per cell and kept as the tag.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_favorite_icon, null);
            holder = new FavIconViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FavIconViewHolder) convertView.getTag();
        }
        //set icon
        Report report = (Report)getItem(position);
        // getIdentifier resolves 'drawable/' plus the lowercased icon name in this app's package
        // at run time, so an icon name 'Star' finds drawable 'star'. A name with no matching
        // drawable yields id 0.
        holder.build(report.getDescricao(), getContext().getResources().getIdentifier("drawable/" + report.getNomeImgIcone().toLowerCase(), null, getContext().getPackageName()));
        return convertView;
    }

    private class FavIconViewHolder {
        private TextView titleText;
        private ImageView image;

        private FavIconViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.iconName);
            image = (ImageView) view.findViewById(R.id.iconImage);
            // The tint is set once per holder because it is the same for every cell and persists
            // when the cell is recycled.
            image.setColorFilter(getContext().getResources().getColor(R.color.bg_home_cell_icon_color));
        }

        void build(String title, int resId) {
            titleText.setText(title);
            image.setImageResource(resId);
        }
    }
}
