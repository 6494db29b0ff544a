/*
 * Lists the events of one planning type in an AdapterView, one row per event, each with a title,
 * start and end dates and an add button. getView reuses rows through a ViewHolder kept in the
 * view's tag. The protected hooks getLayoutToInflate, initViewHolder and configureViewHolder
 * supply the layout and the binding. Scheduled events show their reformatted dates and hide the
 * add button. Unscheduled ones show a placeholder text and the button, whose tap passes the
 * discipline, the type and the event to the listener when one was given.
 */
package com.velsatro.vmobile.ui.adapter.coaching;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.coaching.planning.PlanningEvents;
import com.velsatro.vmobile.api.to.coaching.planning.PlanningItems;
import com.velsatro.vmobile.api.to.coaching.planning.PlanningTypes;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CoachingDisciplineEventAdapter extends BaseAdapter {
    private Context context;

    public interface CoachingDisciplineEventAdapterListener {
        void onAddTouched(PlanningItems dicipline, PlanningTypes type, PlanningEvents event);
    }

    /**
     * The discipline is only handed back to the listener; the type supplies the events that make
     * up the rows.
     */
    private PlanningItems planningItems;
    private PlanningTypes planningTypes;

    private LayoutInflater inflater;
    private CoachingDisciplineEventAdapterListener listener;

    public CoachingDisciplineEventAdapter(Context context, PlanningItems items, PlanningTypes types,
                                          CoachingDisciplineEventAdapterListener listener) {
        this.planningItems = items;
        this.planningTypes = types;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        this.listener = listener;
    }

    @Override public int getCount() {
        // A null event list yields zero rows, so the position-based methods below are not called
        // for it.
        return (planningTypes.getPlanningEvents() != null ? planningTypes.getPlanningEvents().size() : 0);
    }

    @Override public Object getItem(int position) {
        return planningTypes.getPlanningEvents().get(position);
    }

    @Override public long getItemId(int position) {
        // Each id comes from the event's hashCode, and these are the ids that hasStableIds reports
        // as stable.
        return planningTypes.getPlanningEvents().get(position).hashCode();
    }

    @Override public boolean hasStableIds() {
        return true;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row is built only when there is no recycled view; the holder stored in the tag
        // lets recycled rows skip the view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(getLayoutToInflate(), parent, false);

            initViewHolder(convertView, holder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PlanningEvents event = planningTypes.getPlanningEvents().get(position);

        configureViewHolder(event, holder, position);

        return convertView;
    }

    /**
     * Layout para ser inflado.
     * @return Id do layout
     */
    protected int getLayoutToInflate() {
        return R.layout.coaching_disciplines_event_item;
    }

    /**
     * Inicializa o holder
     * @param convertView View a ser lida
     * @param holder ViewHolder
     */
    protected void initViewHolder(View convertView, ViewHolder holder) {
        holder.eventTitle = (TextView) convertView.findViewById(R.id.coaching_disciplines_event_name);
        holder.eventStartDate = (TextView) convertView.findViewById(R.id.coaching_disciplines_event_start_date);
        holder.eventEndDate = (TextView) convertView.findViewById(R.id.coaching_disciplines_event_end_date);
        holder.addEventButton = (ImageButton) convertView.findViewById(R.id.coaching_disciplines_event_add_button);
    }

    /**
     * Configura o holder com os dados do evento
     * @param event Evento a ser exibido
     * @param holder ViewHolder
     * @param position Posição do item
     */
    protected void configureViewHolder(final PlanningEvents event, ViewHolder holder,
                                       final int position) {
        holder.eventTitle.setText(event.getTitle());

        if(event.isScheduled()) {
            holder.addEventButton.setVisibility(View.INVISIBLE);
            // Dates are cleared before parsing, so a recycled row never keeps the previous event's
            // dates and a parse failure leaves them blank.
            holder.eventStartDate.setText("");
            holder.eventEndDate.setText("");

            try {
                // The incoming pattern yyyy-MM-dd'T'HH:mm:ss is rewritten as dd/MM/yyyy HH:mm,
                // dropping the seconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Format formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                holder.eventStartDate.setText(formatter.format(sdf.parse(event.getStart())));
                // Start is set before end is parsed, so if only the end fails to parse, the start
                // stays shown and the end stays empty.
                holder.eventEndDate.setText(formatter.format(sdf.parse(event.getEnd())));
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        } else {
            holder.addEventButton.setVisibility(View.VISIBLE);
            holder.eventStartDate.setText(" a definir ");
            holder.eventEndDate.setText(" a definir ");
        }

        // The tint is applied in both branches, so every row's button has the same color whether
        // or not it is visible.
        holder.addEventButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color),
                PorterDuff.Mode.SRC_IN);

        // A new click handler is set on each bind, so a recycled button always reports the event
        // it currently shows.
        holder.addEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onAddTouched(planningItems, planningTypes, event);
                }
            }
        });
    }

    private static class ViewHolder {
        private TextView eventTitle;

        private TextView eventStartDate;
        private TextView eventEndDate;

        private ImageButton addEventButton;
    }
}
