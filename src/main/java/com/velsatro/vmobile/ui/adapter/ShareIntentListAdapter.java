/*
 * Unlike the BaseAdapter lists, this adapter extends ArrayAdapter over a plain Object array, so
 * the count and item lookup come from the superclass and only getView is written here. On every
 * bind, recycled rows included, each row casts its item to ResolveInfo and asks the activity's
 * PackageManager for the app's label and icon.
 */
package com.velsatro.vmobile.ui.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.R;

/**
 * Share-target picker rows: each item is a ResolveInfo for an app that accepts ACTION_SEND, shown
 * with its icon and label. getItem returns the ResolveInfo for the click handler.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	private Activity context;
	private LayoutInflater inflater;

	public ShareIntentListAdapter(Activity context, Object[] items) {
		// The layout given to super is the same one inflated in getView; because getView is
		// overridden, ArrayAdapter's default row building is not used for list rows.
		super(context, R.layout.share_intent_item, items);
		this.context = context;
		this.inflater = context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.share_intent_item, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.share_intent_item_icon);
			holder.label = (TextView) convertView.findViewById(R.id.share_intent_item_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every item must be a ResolveInfo, or this cast throws ClassCastException.
		ResolveInfo info = (ResolveInfo) getItem(position);
		PackageManager packageManager = context.getPackageManager();
		// Label and icon are loaded again each time a row is bound; nothing is cached between
		// binds.
		holder.label.setText(info.loadLabel(packageManager));
		holder.icon.setImageDrawable(info.loadIcon(packageManager));

		return convertView;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView label;
	}
}
