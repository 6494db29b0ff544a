/*
 * Each row is the ia_request_service_item layout with one text view. getView builds it once,
 * caches that view in a holder set as the row's tag, and on recycled rows only rebinds the service
 * name. getItem returns the Services object straight from the caller's list, and getItemId returns
 * its hashCode.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.ia.request.Services;

import java.util.List;

/**
 * Read-only list of the services included in a request type, one name per row.
 */
public class IARequestServicesAdapter extends BaseAdapter {

	private List<Services> items;
	private LayoutInflater inflater;

	public IARequestServicesAdapter(Context context, List<Services> items) {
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
		// The int hashCode is widened to long; objects that are equal under equals get equal ids.
		return items.get(position).hashCode();
	}

	protected int getLayoutToInflate() {
		return R.layout.ia_request_service_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {
		holder.name = (TextView) convertView.findViewById(R.id.ia_request_service_item_name);
	}

	protected void configureViewHolder(Services service, ViewHolder holder, int position) {
		holder.name.setText(service.getName());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(getLayoutToInflate(), parent, false);
			// The holder is attached before initViewHolder fills it; the order has no effect
			// because the tag holds a reference to the same object.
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
