/*
 * Lists survey push messages with the payload's title and either the alert text or the survey's
 * start and end times. The end time decides which: when it is present, both times are parsed from
 * the service format and rewritten for display, and the text turns to the expired color once the
 * end time has passed. delete and read change the caller's list in place and redraw. Rows are
 * recycled through a holder kept in the view tag.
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

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushSurveyAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<PushMessage> messages;

	public PushSurveyAdapter(Context context, List<PushMessage> messages) {
		this.context = context;
		this.messages = messages;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<PushMessage> getMessages() {
		return this.messages;
	}

	/**
	 * Any exception, such as an index out of range, is swallowed without a redraw.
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
		return this.messages.get(position).hashCode();
	}

	protected int getLayoutToInflate() {
		// Reuses the plain message row layout, so the same view ids are looked up.
		return R.layout.push_message_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {

		// Configurações aqui!
		holder.unreadMessageThumb = (ImageView) convertView.findViewById(R.id.push_message_item_unread_message_thumb);
		holder.title = (TextView) convertView.findViewById(R.id.push_message_item_title);
		holder.description = (TextView) convertView.findViewById(R.id.push_message_item_description);

	}

	protected void configureViewHolder(PushMessage message, ViewHolder holder, int position) {

		// Configurações aqui!
		Payload p = Payload.createByJson(message.getPayload(), Payload.class);
		holder.title.setText(p.getTitle());
		// The color is reset to the warm color on every bind, so a recycled row that was expired
		// does not keep the expired color.
		holder.description.setTextColor(context.getResources().getColor(R.color.label_warm_color));
		if(p.getDataFinal() != null) {
			try {
				// The formats are built on each bind. The service text must match
				// yyyy-MM-dd'T'HH:mm:ss and is shown as dd/MM/yyyy HH:mm.
				SimpleDateFormat serviceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Format appFormat = new SimpleDateFormat("dd/MM/yyyy" + " " + "HH:mm");
				String dataFinal = appFormat.format(serviceFormat.parse(p.getDataFinal()));
				// The start date is read only when an end date exists. A ParseException on either
				// date clears the description text.
				String dataInicial = appFormat.format(serviceFormat.parse(p.getDataInicial()));
				// Start and end go on two lines, each after its own label.
				String descricao = "Inicia em: " + dataInicial + " \n" + "Finaliza em: " + dataFinal;
				holder.description.setText(descricao);
				// The end time is parsed again and compared with the device's current time; only a
				// past end time switches to the expired color.
				if(new Date().after(serviceFormat.parse(p.getDataFinal()))) {
					holder.description.setTextColor(context.getResources().getColor(R.color.label_expired_color));
				}
			} catch(ParseException pe) {
				holder.description.setText("");
				pe.printStackTrace();
			}
		} else {
			// Without an end time the alert text is shown and the warm color stays.
			holder.description.setText(message.getAlert());
		}
		// INVISIBLE keeps the marker's space, so read and unread rows line up.
		holder.unreadMessageThumb.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);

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
		// Binding runs for new and reused rows alike, so text, color and marker are set again for
		// this position.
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
