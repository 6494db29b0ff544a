/*
 * Lists support tickets, one row each showing the ticket's display id, its opening date
 * reformatted to day/month/year, its name as subject and its current step. Rows are recycled
 * through a holder and alternate between two background colors by position.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.ia.ticket.Tickets;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class TicketsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Tickets> items;
    private Context context;


	public TicketsAdapter(Context context, List<Tickets> result) {
		items = result;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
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
		// Ids come from the ticket's hashCode.
		return items.get(position).hashCode();
	}

	private class ViewHolder {
		private TextView ticketId;
        private TextView ticketOpenDate;
        private TextView ticketSubject;
		private TextView ticketStatus;
	}

    /**
     * Objetivo: Recuperar o layout a ser inflado para o respectivo item
     *
     * Nota: Alterar este método para sobreescrever um novo layout para o respectivo item
     */
    protected int getLayoutToInflate(){ return R.layout.list_ia_ticket_item;}

    /**
     * Objetivo: inicializar as instancias do cada view do menu
     * @param convertView
     * @param holder
     */
    protected void initViewHolder(View convertView, ViewHolder holder){
        holder.ticketId = (TextView)convertView.findViewById(R.id.list_ticket_id);
        holder.ticketOpenDate = (TextView) convertView.findViewById(R.id.list_ticket_open_date);
        holder.ticketSubject = (TextView) convertView.findViewById(R.id.list_ticket_subject);
		holder.ticketStatus = (TextView) convertView.findViewById(R.id.list_ticket_status);
    }

    /**
     * Objetivo: inicializar os valores de <code>ViewHolder</code>
     * @param ticket
     * @param holder
     * @param position
     */
    protected void configureViewHolder(Tickets ticket, ViewHolder holder, int position){
        holder.ticketId.setText(ticket.getIdUI());

        try {
            // The open date must match "yyyy-MM-dd'T'HH:mm:ss"; text after the seconds is ignored
            // by parse, and a value that does not match leaves the date blank instead of failing
            // the row. Both formatters are local to each bind.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Format formatter = new SimpleDateFormat("dd/MM/yyyy");
            holder.ticketOpenDate.setText(formatter.format(sdf.parse(ticket.getOpenDate())));
        } catch (ParseException pe) {
            holder.ticketOpenDate.setText("");
            pe.printStackTrace();
        }

        holder.ticketSubject.setText(ticket.getName());
		holder.ticketStatus.setText(ticket.getCurrentStep());
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
        Tickets ticket;

		// A holder is made only for a new row; the data and color below are applied on every call.
		if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(getLayoutToInflate(), parent, false);
            convertView.setTag(holder);
            initViewHolder(convertView, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ticket = items.get(position);
        configureViewHolder(ticket, holder, position);

		// Odd positions take the title background color and even ones the plain background; the
		// color is set on every call because a recycled row keeps the one from its earlier
		// position.
		if(position % 2 == 1) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.score_title_background_color));
        }
        else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.score_background_color));
        }

		return convertView;
	}
}
