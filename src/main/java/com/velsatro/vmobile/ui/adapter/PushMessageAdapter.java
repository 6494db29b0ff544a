/*
 * Lists push messages one per row, showing the payload's title, the alert text and an unread
 * marker. The adapter holds the caller's list. delete and read change it in place and then call
 * update, which tells the list to redraw. Rows are recycled through a holder kept in the view tag
 * and rebound on each getView call.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.notification.Payload;
import com.velsatro.vmobile.api.to.notification.PushMessage;

import java.util.List;

public class PushMessageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<PushMessage> messages;

	public PushMessageAdapter(Context context, List<PushMessage> messages) {
		this.context = context;
		this.messages = messages;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<PushMessage> getMessages() {
		// Returns the adapter's own list reference, so changes made through it show on the next
		// redraw.
		return this.messages;
	}

	/**
	 * Any exception, such as an index out of range, is swallowed and the redraw is skipped.
	 */
	public void delete(int index) {
		try {
			this.messages.remove(index);
			this.update();
		} catch(Exception e) {}
	}

	/**
	 * Marks the message read in place; failures are swallowed as in delete.
	 */
	public void read(int index) {
		try {
			this.messages.get(index).setRead(true);
			this.update();
		} catch(Exception e) {}
	}

	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from message hash codes.
		return this.messages.get(position).hashCode();
	}

	protected int getLayoutToInflate() {
		return R.layout.push_message_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {

		// Configurações aqui!
		holder.unreadMessageThumb = (ImageView) convertView.findViewById(R.id.push_message_item_unread_message_thumb);
		holder.title = (TextView) convertView.findViewById(R.id.push_message_item_title);
		holder.description = (TextView) convertView.findViewById(R.id.push_message_item_description);

	}

	/**
	 * The payload JSON is parsed again on every bind to get the title.
	 */
	protected void configureViewHolder(PushMessage message, ViewHolder holder, int position) {

		// Configurações aqui!
		Payload p = Payload.createByJson(message.getPayload(), Payload.class);
		holder.title.setText(p.getTitle());
		holder.description.setText(message.getAlert());
		// INVISIBLE keeps the marker's space, so read and unread rows line up.
		holder.unreadMessageThumb.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
		holder.unreadMessageThumb.setColorFilter(context.getResources().getColor(R.color.default_navbar_color));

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
		PushMessage message = this.messages.get(position);
		// Binding runs for new and reused rows alike, rewriting every field.
		this.configureViewHolder(message, holder, position);

		return convertView;
	}

	private static class ViewHolder{

		// Unread message image
		private ImageView unreadMessageThumb;

		// Push message title
		private TextView title;

		// Push message description
		private TextView description;
	}

}
