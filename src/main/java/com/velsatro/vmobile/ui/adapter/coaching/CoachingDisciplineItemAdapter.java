/*
 * Drives a two-level expandable list in which each group is a discipline, shown as a colored
 * header with its name, and each child is one of its planning types. A child row takes one of
 * three forms based on its type id: an auto-schedule button only, a bare description, or counts of
 * scheduled and unscheduled events above a nested list. The nested list is built with
 * CoachingDisciplineEventAdapter. Each PlanningTypes keeps an expanded flag that a tap on the row
 * container toggles, and every bind rebuilds the nested list from that flag, so the open state
 * follows the data rather than the recycled view. Taps are forwarded to one listener.
 */
package com.velsatro.vmobile.ui.adapter.coaching;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.coaching.planning.PlanningEvents;
import com.velsatro.vmobile.api.to.coaching.planning.PlanningItems;
import com.velsatro.vmobile.api.to.coaching.planning.PlanningTypes;
import com.velsatro.vmobile.ui.widget.CustomButton;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class CoachingDisciplineItemAdapter extends BaseExpandableListAdapter {
    private interface Predicate<T> { boolean apply(T type); }

    /**
     * Copies the elements that pass the predicate into a new ArrayList in their original order,
     * leaving the input collection unchanged.
     */
    private static <T> Collection<T> filter(Collection<T> col, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element: col) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public interface CoachingDisciplineItemAdapterListener {
        void onAddTouched(PlanningItems dicipline, PlanningTypes type, PlanningEvents event);
        void onAutoScheduleTouched(PlanningItems dicipline);
        void onItemTouched(PlanningItems dicipline, PlanningTypes type, PlanningEvents event);
    }

    private Context context;
    private LayoutInflater inflater;
    private List<PlanningItems> groups;
    private CoachingDisciplineItemAdapterListener listener;

    public CoachingDisciplineItemAdapter(Context context, List<PlanningItems> groups,
                                         CoachingDisciplineItemAdapterListener listener) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        this.listener = listener;
    }

    @Override public Object getChild(int groupPosition, int childPosititon) {
        return groups.get(groupPosition).getPlanningTypes().get(childPosititon);
    }

    /**
     * Child and group ids are plain positions, and these are what hasStableIds reports as stable.
     */
    @Override public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
        final ViewHolderItem holderItem;

        if (convertView == null) {
            convertView = inflater.inflate(getLayoutToInflateItem(), parent, false);
            holderItem = new ViewHolderItem();
            // The holder is tagged before its fields are filled; this is harmless because it is
            // filled in the next step, before any use.
            convertView.setTag(holderItem);

            initViewHolderItem(convertView, holderItem);
        } else {
            holderItem = (ViewHolderItem) convertView.getTag();
        }

        // The type is read again on every bind, so a recycled row always reflects the group and
        // child it is now showing.
        final PlanningTypes planningType = groups.get(groupPosition).getPlanningTypes().get(childPosition);
        configureViewHolderItem(planningType, holderItem, groupPosition, childPosition);
        return convertView;
    }

    @Override public int getChildrenCount(int groupPosition) {
        // The child count is the size of the discipline's type list, so each planning type gets
        // exactly one child row.
        return groups.get(groupPosition).getPlanningTypes().size();
    }

    @Override public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override public int getGroupCount() {
        return groups.size();
    }

    @Override public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolderHeader holderHeader;

        if (convertView == null) {
            convertView = inflater.inflate(getLayoutToInflateHeader(), parent, false);
            holderHeader = new ViewHolderHeader();

            initViewHolderHeader(convertView, holderHeader);

            convertView.setTag(holderHeader);
        } else {
            holderHeader = (ViewHolderHeader) convertView.getTag();
        }

        PlanningItems item = groups.get(groupPosition);
        configureViewHolderHeader(item, holderHeader);
        return convertView;
    }

    @Override public boolean hasStableIds() {
        return true;
    }

    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Layout header para ser inflado.
     * @return Id do layout
     */
    protected int getLayoutToInflateHeader() {
        return R.layout.coaching_disciplines_header;
    }

    /**
     * Layout para ser inflado.
     * @return Id do layout
     */
    protected int getLayoutToInflateItem() {
        return R.layout.coaching_disciplines_item;
    }

    public static class ViewHolderHeader {
        public View icon;
        public TextView itemName;
    }

    public static class ViewHolderItem {
        public ViewGroup autoScheduleContainnerView;
        public ViewGroup listContainnerView;
        public CustomButton autoScheduleButton;
        public TextView eventTypeName;
        public TextView eventTScheduleHint;
        public TextView eventTUnScheduleHint;
        public CustomListView eventsList;
    }

    /**
     * Inicializa o holder
     * @param convertView View a ser lida
     * @param holder ViewHolder
     */
    protected void initViewHolderHeader(View convertView, ViewHolderHeader holder) {
        holder.icon = convertView.findViewById(R.id.coaching_disciplines_item_icon);
        holder.itemName = (TextView) convertView.findViewById(R.id.coaching_disciplines_item_name);
    }

    /**
     * Configura o holder header com os dados da disciplina
     * @param planningItems Disciplina a ser exibida
     * @param holder ViewHolder
     */
    protected void configureViewHolderHeader(PlanningItems planningItems, ViewHolderHeader holder) {
        // backColor must be a string that Color.parseColor accepts, such as #RRGGBB; otherwise
        // parseColor throws IllegalArgumentException and the header cannot be drawn.
        holder.icon.setBackgroundColor(Color.parseColor(planningItems.getBackColor().toUpperCase()));
        holder.itemName.setText(planningItems.getDisciplineName());
    }

    /**
     * Inicializa o holder Item
     * @param convertView View a ser lida
     * @param holder ViewHolder
     */
    protected void initViewHolderItem(View convertView, ViewHolderItem holder) {
        //Botões para agendamento automatico ou manual em listas de eventos
        holder.autoScheduleContainnerView = (ViewGroup) convertView.findViewById(R.id.coaching_disciplines_type_containner);
        holder.listContainnerView = (ViewGroup) convertView.findViewById(R.id.coaching_disciplines_type_list_containner);
        holder.autoScheduleButton = (CustomButton) convertView.findViewById(R.id.coaching_disciplines_type_auto);

        //Nome do tipo de evento
        holder.eventTypeName = (TextView) convertView.findViewById(R.id.coaching_disciplines_type_name);
        holder.eventTScheduleHint = (TextView) convertView.findViewById(R.id.coaching_disciplines_type_schedule_title);
        holder.eventTUnScheduleHint = (TextView) convertView.findViewById(R.id.coaching_disciplines_type_unschedule_title);
        holder.eventsList = (CustomListView) convertView.findViewById(R.id.coaching_disciplines_type_list);
    }

    /**
     * Configura o holder Item com os dados do tipo de evento
     * @param planningType Tipo de evento a ser exibido
     * @param holder ViewHolder
     * @param groupPosition Posição da disciplina
     * @param childPosition Posição do tipo de evento
     */
    protected void configureViewHolderItem(final PlanningTypes planningType, final ViewHolderItem holder,
                                           final int groupPosition, final int childPosition) {
        // An id of "-1" gets the auto-schedule form only at child position 0. A "-1" at position
        // 2, for example, fails this test and also fails the "-2" test below, so it falls to the
        // last branch and is shown as a normal event type.
        if(childPosition == 0 && planningType.getTypeEventId().equalsIgnoreCase("-1")) {
            holder.autoScheduleContainnerView.setVisibility(View.VISIBLE);
            holder.listContainnerView.setVisibility(View.GONE);
            holder.eventTypeName.setText("");
            holder.eventTScheduleHint.setText("");
            holder.eventTUnScheduleHint.setText("");

            // This handler calls the listener without a null check, so a listener must be given
            // whenever a discipline contains this row.
            holder.autoScheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                        listener.onAutoScheduleTouched(groups.get(groupPosition));
                }
            });
        } else if(planningType.getTypeEventId().equalsIgnoreCase("-2")) {
            holder.autoScheduleContainnerView.setVisibility(View.GONE);
            holder.listContainnerView.setVisibility(View.VISIBLE);
            holder.eventTypeName.setText(planningType.getTypeEventDesc());
            holder.eventTScheduleHint.setText("");
            holder.eventTUnScheduleHint.setText("");
            holder.listContainnerView.setOnClickListener(null);
            holder.eventsList.setOnItemClickListener(null);
            holder.eventsList.setVisibility(View.GONE);
        } else {
            holder.autoScheduleContainnerView.setVisibility(View.GONE);
            holder.listContainnerView.setVisibility(View.VISIBLE);
            holder.eventTypeName.setText(planningType.getTypeEventDesc());

            Predicate<PlanningEvents> validFieldsPredicate = new Predicate<PlanningEvents>() {
                @Override public boolean apply(PlanningEvents fields) {
                    return fields.isScheduled();
                }
            };

            // Only scheduled events are counted. For example, 5 events with 2 scheduled give "2
            // atividade(s) agendada(s)" and "3 atividade(s) não agendada(s)".
            ArrayList<PlanningEvents> filteredItens =
                    new ArrayList<>(
                            filter(planningType.getPlanningEvents(),
                                    validFieldsPredicate));

            int totalSchedules = filteredItens.size();
            holder.eventTScheduleHint.setText(String.format(Locale.getDefault(), "%d atividade(s) agendada(s)", totalSchedules));
            holder.eventTUnScheduleHint.setText(
                    String.format(Locale.getDefault(),"%d atividade(s) não agendada(s)",
                    (planningType.getPlanningEvents().size() - totalSchedules)));

            // The flag is flipped first and then read to choose a branch: a closed type gets a
            // real nested adapter and is shown, and an open one is emptied and hidden.
            holder.listContainnerView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Alternar o estado de expansão deste tipo de evento
                    planningType.setExpanded(!planningType.isExpanded());
                    if(planningType.isExpanded()) {
                        // The nested adapter's add callback is wrapped in a null check, so add
                        // taps are dropped when this adapter has no listener.
                        holder.eventsList.setAdapter(new CoachingDisciplineEventAdapter(context, groups.get(groupPosition), planningType,
                                new CoachingDisciplineEventAdapter.CoachingDisciplineEventAdapterListener() {
                            @Override
                            public void onAddTouched(PlanningItems planningItems, PlanningTypes planningTypes,
                                                     PlanningEvents planningEvents) {
                                if(listener != null) {
                                    listener.onAddTouched(planningItems, planningTypes, planningEvents);
                                }
                            }
                        }));

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override public void run() {
                                holder.eventsList.setExpanded(true);
                                holder.eventsList.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Collapsing swaps in an adapter over a fresh PlanningTypes in
                                // place of the real type's events, with no listener attached.
                                holder.eventsList.setAdapter(new CoachingDisciplineEventAdapter(context, groups.get(groupPosition),
                                        new PlanningTypes(), null));

                                holder.eventsList.setVisibility(View.GONE);
                                holder.eventsList.setExpanded(false);
                            }
                        });
                    }
                }
            });

            // This repeats the toggle's result without a tap, so a type left open is shown open
            // again when its row is rebound or recycled into place.
            if (planningType.isExpanded()) {
                holder.eventsList.setAdapter(new CoachingDisciplineEventAdapter(context, groups.get(groupPosition), planningType,
                        new CoachingDisciplineEventAdapter.CoachingDisciplineEventAdapterListener() {
                    @Override
                    public void onAddTouched(PlanningItems planningItems, PlanningTypes planningTypes,
                                             PlanningEvents planningEvents) {
                        if (listener != null) {
                            listener.onAddTouched(planningItems, planningTypes, planningEvents);
                        }
                    }
                }));

                holder.eventsList.setExpanded(true);
                holder.eventsList.setVisibility(View.VISIBLE);
            } else {
                // A closed type gets the same adapter over a fresh PlanningTypes, so a recycled
                // row never shows another type's events.
                holder.eventsList.setAdapter(new CoachingDisciplineEventAdapter(
                        context, groups.get(groupPosition), new PlanningTypes(), null));

                holder.eventsList.setVisibility(View.GONE);
                holder.eventsList.setExpanded(false);
            }

            // The tapped position indexes this type's own event list. Only events that are both
            // scheduled and editable reach onItemTouched, so taps on unscheduled or read-only rows
            // are ignored.
            holder.eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    if(listener != null) {
                        PlanningEvents event = planningType.getPlanningEvents().get(position);

                        // Disparar somente se o evento estiver agendado e for editável
                        if(event.isScheduled() && event.getEditable()) {
                            listener.onItemTouched(groups.get(groupPosition), planningType, event);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the list itself, so changes to it affect what this adapter shows.
     */
    public List<PlanningItems> getGroups() {
        return groups;
    }

    /**
     * Only the reference is swapped; the caller must call notifyDataSetChanged for the list to
     * redraw with the new groups.
     */
    public void setGroups(List<PlanningItems> groups) {
        this.groups = groups;
    }
}
