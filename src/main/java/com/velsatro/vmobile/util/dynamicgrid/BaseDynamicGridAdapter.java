package com.velsatro.vmobile.util.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter base for DynamicGridView. It keeps its own copy of the items, so reordering them by
 * drag does not touch the caller's list; each item keeps the same id wherever it moves.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<Object>();
    private final Map<Object, Long> ids = new IdentityHashMap<Object, Long>();
    private final int columnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        for (Object item : items) {
            this.ids.put(item, (long) this.items.size());
            this.items.add(item);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Columns of the grid showing this adapter; DynamicGridView takes it when the adapter is set.
     */
    public int getColumnCount() {
        return columnCount;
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
        return ids.get(items.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Moves the item at originalPosition to newPosition, shifting the ones between: moving 0 to 2
     * in [A, B, C] gives [B, C, A].
     */
    public void reorderItems(int originalPosition, int newPosition) {
        items.add(newPosition, items.remove(originalPosition));
        notifyDataSetChanged();
    }
}
