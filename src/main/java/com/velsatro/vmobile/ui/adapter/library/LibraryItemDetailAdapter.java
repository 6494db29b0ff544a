/*
 * Shows one list row per TitleDetails entry, each with its label and its value. getView inflates
 * the row layout only when the list offers no recycled view, and keeps a ViewHolder as that view's
 * tag. A reused row gets its holder back from the tag. configureViewHolder then writes the entry's
 * text into the holder. getLayoutToInflate, initViewHolder and configureViewHolder are the
 * protected steps of that path, so a subclass can swap the layout, the lookups or the binding.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;

/**
 * The details of a library title as label/value rows (for example "Editora" and its name).
 */
public class LibraryItemDetailAdapter extends BaseAdapter {
	private List<TitleDetails> items;
	private LayoutInflater inflater;

	/**
	 * Only the context and the list are kept; the rows are read-only, so the educational context
	 * and credentials are not needed here.
	 */
	public LibraryItemDetailAdapter(Context context, List<TitleDetails> items,
									ContextResponse.EducationalContext educationalContext, UserCredentials credentials) {
		this.items = items;
		// The inflater is fetched once from the given context and reused for every row.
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
		return items.get(position).hashCode();
	}

	protected int getLayoutToInflate() {
		return R.layout.library_item_detail_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {
		holder.label = (CustomTextView) convertView.findViewById(R.id.library_item_detail_item_label);
		holder.value = (TextView) convertView.findViewById(R.id.library_item_detail_item_value);
	}

	protected void configureViewHolder(TitleDetails item, ViewHolder holder, int position) {
		holder.label.setText(item.getLabel());
		holder.value.setText(item.getValue());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means the list has no recycled row to give. The tag set in this
		// branch is what the else branch reads back, so setTag must stay with the inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with attachToRoot false builds the row's layout params for this
			// parent without adding the row to it; the list adds it itself.
			convertView = inflater.inflate(getLayoutToInflate(), parent, false);
			convertView.setTag(holder);
			initViewHolder(convertView, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This runs for new and recycled rows alike. Any field not set here would keep the text of
		// the entry the row showed before.
		configureViewHolder(items.get(position), holder, position);

		return convertView;
	}

	private class ViewHolder {
		private CustomTextView label;
		private TextView value;
	}
}
