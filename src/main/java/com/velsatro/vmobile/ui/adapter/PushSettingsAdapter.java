/*
 * Lists the notification categories of a device response, one row each with a name and a checkbox.
 * Checking a row writes the new state straight into the category object held by the response, so
 * getMyDevice returns the edited settings. Rows are recycled through a holder kept in the view tag
 * and rebound on each getView call.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.notification.MyDeviceResponse;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceRequest;

public class PushSettingsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private MyDeviceResponse mDevice;

	public PushSettingsAdapter(Context context, MyDeviceResponse mDevice) {
		this.context = context;
		this.mDevice = mDevice;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public MyDeviceResponse getMyDevice() {
		// Returns the same response the rows edit, so it holds any toggles made so far.
		return this.mDevice;
	}

	@Override
	public int getCount() {
		// Calls getCategories() on each use; count, item and bind all index that same list.
		return this.mDevice.getCategories().size();
	}

	@Override
	public Object getItem(int position) {
		return this.mDevice.getCategories().get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.mDevice.getCategories().get(position).hashCode();
	}

	protected int getLayoutToInflate() {
		return R.layout.push_settings_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {

		// Configurações aqui!
		holder.name = (TextView) convertView.findViewById(R.id.push_settings_item_title);
		holder.check = (CheckBox) convertView.findViewById(R.id.push_settings_item_check);
		// Tinting is done once at inflation, since the color is the same for every row.
		holder.check.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		holder.containerCheck = (ViewGroup) convertView.findViewById(R.id.push_settings_item_container_check);

	}

	protected void configureViewHolder(final UpdateDeviceRequest.Category category, final ViewHolder holder, int position) {

		// Configurações aqui!
		holder.name.setText(category.getCategoryName());
		// setChecked does not fire the click listener, so binding a recycled row leaves the
		// category unchanged.
		holder.check.setChecked(category.getEnabled());
		// Listeners are replaced on each bind, so a recycled row writes to its current category
		// rather than the one it showed before.
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the checkbox has already toggled itself, so its new
				// state is copied.
				category.setEnabled(holder.check.isChecked());
			}
		});
		holder.containerCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the container flips the box by hand, then copies the state just as a
				// direct tap would.
				holder.check.setChecked(!holder.check.isChecked());
				category.setEnabled(holder.check.isChecked());
			}
		});

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// View Holder
		ViewHolder holder;

		// Criação da primeira vez
		if(convertView == null) {

			// Instancia view holder
			holder = new ViewHolder();

			// Infla layout
			convertView = this.inflater.inflate(this.getLayoutToInflate(), parent, false);
			convertView.setTag(holder);

			// Inicia view holder
			this.initViewHolder(convertView, holder);

			// Reusa views
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Configura as views
		UpdateDeviceRequest.Category category = this.mDevice.getCategories().get(position);
		// Binding runs for new and reused rows alike, so the name, check state and both listeners
		// always match this position.
		this.configureViewHolder(category, holder, position);

		return convertView;
	}

	private static class ViewHolder{

		// Push settings item title
		private TextView name;

		// Push settings item check
		private CheckBox check;

		// Check container
		private ViewGroup containerCheck;
	}

}
