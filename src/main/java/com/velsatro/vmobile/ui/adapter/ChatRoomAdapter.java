/*
 * A BaseAdapter built on the view-holder pattern: getView inflates a row only when no recycled
 * view is offered, stores a holder in its tag, and then reuses that holder, so findViewById runs
 * once per row view. getLayoutToInflate, initViewHolder and configureViewHolder are the protected
 * steps that getView calls in that order, so a subclass can swap the layout or the binding.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.chat.Rooms;

import java.util.List;

/**
 * List of chat rooms, showing each room's name, its teacher and its opening times. The list is
 * kept by reference, so rooms added to it appear after notifyDataSetChanged.
 */
public class ChatRoomAdapter extends BaseAdapter {

	private List<Rooms> rooms;
	private LayoutInflater inflater;

	public ChatRoomAdapter(Context context, List<Rooms> rooms) {
		this.rooms = rooms;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The room's own id is the row id, so the id argument of a click listener identifies the
		// room directly.
		return rooms.get(position).getId();
	}

	protected int getLayoutToInflate() {
		return R.layout.chat_room_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {
		holder.name = (TextView) convertView.findViewById(R.id.chat_room_item_name);
		holder.admin = (TextView) convertView.findViewById(R.id.chat_room_item_admin);
		holder.times = (TextView) convertView.findViewById(R.id.chat_room_item_times);
	}

	protected void configureViewHolder(Rooms room, ViewHolder holder, int position) {
		holder.name.setText(room.getName());
		// The teacher name gets a fixed Prof.: prefix; string concatenation turns a null name into
		// Prof.: null.
		holder.admin.setText("Prof.: " + room.getAdminName());
		holder.times.setText(room.getWorkingTimes());
		// A room without working times drops the line instead of leaving a blank gap.
		holder.times.setVisibility(room.getWorkingTimes() == null || room.getWorkingTimes().isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(getLayoutToInflate(), parent, false);
			// The else branch casts this tag back, so every recycled view must carry a holder set
			// here.
			convertView.setTag(holder);
			initViewHolder(convertView, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding runs for new and recycled rows alike, so each field, including the visibility of
		// the times line, is set every time and nothing from a previous room remains.
		configureViewHolder(rooms.get(position), holder, position);

		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private TextView admin;
		private TextView times;
	}
}
