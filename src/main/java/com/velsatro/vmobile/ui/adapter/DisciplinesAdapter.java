/*
 * Follows the same view-holder flow as the other list adapters: getView inflates discipline_item
 * only when no view is recycled, keeps the name view in a holder stored in the row's tag, and
 * configureViewHolder writes the name on every call. The list is held by reference, so changes the
 * caller makes show after notifyDataSetChanged.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.material.GetClassDisciplinesResponse;

import java.util.List;

/**
 * Rows for the disciplines of the current context, each showing the discipline's name. Items are
 * the Discipline objects themselves, so a click handler can read them back with
 * getItemAtPosition.
 */
public class DisciplinesAdapter extends BaseAdapter {

	private List<GetClassDisciplinesResponse.Discipline> items;
	private LayoutInflater inflater;

	public DisciplinesAdapter(Context context, List<GetClassDisciplinesResponse.Discipline> items) {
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
		// The row id is the item's hashCode widened to long, so two items with equal hashes share
		// an id; hasStableIds is not overridden and keeps the BaseAdapter default of false.
		return items.get(position).hashCode();
	}

	protected int getLayoutToInflate() {
		return R.layout.discipline_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {
		holder.name = (TextView) convertView.findViewById(R.id.discipline_item_name);
	}

	protected void configureViewHolder(GetClassDisciplinesResponse.Discipline discipline, ViewHolder holder, int position) {
		holder.name.setText(discipline.getDisciplineName());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// convertView is null the first time a row slot is needed; after that the list passes a
		// scrolled-off row back for reuse.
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
