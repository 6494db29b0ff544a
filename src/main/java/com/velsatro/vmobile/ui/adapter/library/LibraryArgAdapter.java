/*
 * Renders search arguments as check boxes in a dynamic grid and keeps at most one of them checked.
 * On bind, checkedPosition decides which box shows as checked. The click handler built in the view
 * holder updates that position, unchecks the other visible boxes and forwards the click to the
 * grid as an item click, so the grid's own listener learns of the selection.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.library.SearchArgs;
import com.velsatro.vmobile.util.dynamicgrid.BaseDynamicGridAdapter;
import com.velsatro.vmobile.util.dynamicgrid.DynamicGridView;

import java.util.List;

public class LibraryArgAdapter extends BaseDynamicGridAdapter {

    /**
     * Adapter position of the checked argument. It becomes -1 once the user unchecks the selected
     * box, and then no row binds as checked.
     */
    private int checkedPosition = 0;

    public LibraryArgAdapter(Context context, List<SearchArgs> items, int columnCount) {
        super(context, items, columnCount);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ArgsViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.library_arg_item, null);
            holder = new ArgsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ArgsViewHolder) convertView.getTag();
        }

        SearchArgs searchArgs = (SearchArgs) getItem(position);
        // The click handler reads this position tag to look up the argument and to find the grid
        // child. It is rewritten on each bind because a recycled view now stands for another
        // position.
        holder.checkBox.setTag(position);
        // The first argument starts selected (checkedPosition 0). The check state is rebound on
        // every bind, so a recycled view shows the state of its new argument.
        holder.checkBox.setChecked(position == checkedPosition);
        holder.build(searchArgs.getName());

        return convertView;
    }

    private class ArgsViewHolder {
        private CheckBox checkBox;

        private ArgsViewHolder(View view) {
            this.checkBox = (CheckBox) view.findViewById(R.id.library_check_arg);
            this.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    SearchArgs selectedArg = (SearchArgs) getItem((Integer) cb.getTag());
                    checkedPosition = cb.isChecked() ? (Integer) cb.getTag() : -1;
                    // The cast relies on the layout nesting: the check box's parent must sit
                    // directly in the grid.
                    DynamicGridView gridView = (DynamicGridView) v.getParent().getParent();
                    int count = gridView.getChildCount();
                    // Single selection: uncheck every other argument in the grid
                    for (int i = 0; i < count; i++)
                    {
                        View child = gridView.getChildAt(i);
                        CheckBox ck = (CheckBox) child.findViewById(R.id.library_check_arg);
                        SearchArgs searchArgs = (SearchArgs) getItem((Integer) ck.getTag());
                        // Arguments are compared by id, not by position, so the clicked box keeps
                        // the state the user just gave it. Only children currently laid out are
                        // touched, which is why the choice is also kept in checkedPosition for
                        // rows bound later.
                        if(searchArgs.getId() != selectedArg.getId())
                            ck.setChecked(false);
                    }
                    // Passes the click on to the grid so its item-click listener still fires. The
                    // child index is the adapter position less the first visible position.
                    gridView.performItemClick(gridView.getChildAt((Integer) cb.getTag() - gridView.getFirstVisiblePosition()), (Integer) cb.getTag(), gridView.getItemIdAtPosition((Integer) cb.getTag()));
                }
            });
        }

        /**
         * Only the label changes per bind. The click listener is attached once, when the holder is
         * created.
         */
        void build(String title) {
            this.checkBox.setText(title);
        }
    }
}
