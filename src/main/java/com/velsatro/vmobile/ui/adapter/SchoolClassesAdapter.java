/*
 * Rows are school_class_item views whose single text shows getContexto for each context. They are
 * built through the getLayoutToInflate, initViewHolder and configureViewHolder steps that getView
 * runs, and recycled: the holder in a view's tag lets a reused row skip findViewById and only have
 * its text replaced. getCount and getItem read the caller's list live, so each change to it should
 * be followed by notifyDataSetChanged.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;

import java.util.List;

/**
 * Lists the user's educational contexts (classes) by their display text. Items are the
 * EducationalContext objects, so the click handler reads them back with getItemAtPosition.
 */
public class SchoolClassesAdapter extends BaseAdapter {

	private List<ContextResponse.EducationalContext> items;
	private LayoutInflater inflater;

	public SchoolClassesAdapter(Context context, List<ContextResponse.EducationalContext> items) {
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
		// The id is the item's hashCode widened to long, not its position.
		return items.get(position).hashCode();
	}

	protected int getLayoutToInflate() {
		return R.layout.school_class_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {
		holder.name = (TextView) convertView.findViewById(R.id.school_class_item_name);
	}

	protected void configureViewHolder(ContextResponse.EducationalContext item, ViewHolder holder, int position) {
		// getContexto is shown as it comes; TextView shows a null value as empty text.
		holder.name.setText(item.getContexto());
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

		configureViewHolder(items.get(position), holder, position);

		return convertView;
	}

	private class ViewHolder {
		private TextView name;
	}
}
