package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.HistoryItems;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;

/**
 * The user's past library searches, one searched text per row. Rerunning a search is done by the
 * caller's click handler, which indexes the same list.
 */
public class LibraryHistoryAdapter extends BaseAdapter {
	private List<HistoryItems> items;
	private LayoutInflater inflater;

	/**
	 * Only the context and the list are kept; the rows have no actions of their own, so the
	 * educational context and credentials are not needed here.
	 */
	public LibraryHistoryAdapter(Context context, List<HistoryItems> items,
								 ContextResponse.EducationalContext educationalContext, UserCredentials credentials) {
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
		return items.get(position).hashCode();
	}

	protected int getLayoutToInflate() {
		return R.layout.library_history_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {
		holder.keyword = (CustomTextView) convertView.findViewById(R.id.library_history_item_keyword);
	}

	protected void configureViewHolder(HistoryItems item, ViewHolder holder, int position) {
		holder.keyword.setText(item.getKeyword());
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
		private CustomTextView keyword;
	}
}
