/*
 * Shows named groups of events in an expandable list, with one header per group and one row per
 * event, and lets the user mark events as synced with checkboxes while editing. Header and row
 * views are inflated once, their children cached in holders kept in the view tag, then rebound on
 * each call through the protected init and configure hooks. A header checkbox writes its state to
 * every event in its group and a row checkbox to its own event. Each click calls
 * notifyDataSetChanged, so headers and rows redraw from the events' synced flags.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolschedule.Events;
import com.velsatro.vmobile.api.to.schoolschedule.GroupsEvents;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ClassEventAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<GroupsEvents> groups;
	
	/**
	 * Read only while binding, so a change made through setEditing shows only after the list next
	 * redraws, for example after notifyDataSetChanged.
	 */
	private boolean isEditing;
	
	
	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	/**
	 * isEditing is unboxed into the primitive field, so a null argument throws
	 * NullPointerException.
	 */
	public ClassEventAdapter(Context context, List<GroupsEvents> groups, Boolean isEditing) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groups = groups;
		
		this.isEditing = isEditing;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this.groups.get(groupPosition).getEvents().get(childPosititon);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the group, which is why hasStableIds returns false.
		return childPosition;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,	boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHolderItem holderItem;
		
		if (convertView == null) {
			convertView = this.inflater.inflate(this.getLayoutToInflateItem(),parent,/*to make "layout root" be the parent - used in layout height*/false);
			holderItem = new ViewHolderItem();

			convertView.setTag(holderItem);
			this.initViewHolderItem(convertView, holderItem);
		}
		else
		{
			holderItem = (ViewHolderItem)convertView.getTag();
		}
		
		this.configureViewHolderItem(this.groups.get(groupPosition).getEvents().get(childPosition), holderItem, childPosition);

		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return this.groups.get(groupPosition).getEvents().size();
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		return this.groups.size();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, final ViewGroup parent) 
	{
		ViewHolderHeader holderHeader;
		if(convertView == null)
		{

			convertView = this.inflater.inflate(this.getLayoutToInflateHeader(), parent, /*to make "layout root" be the parent - used in layout height*/false);
			
			holderHeader = new ViewHolderHeader();
			convertView.setTag(holderHeader);
			
			this.initViewHolderHeader(convertView, holderHeader);
		}
		else
		{
			holderHeader = (ViewHolderHeader)convertView.getTag();
		}

		this.configureViewHolderHeader(this.groups.get(groupPosition), holderHeader);
			

		return convertView;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Protected so a subclass can swap the header or row layout; the matching init method must
	 * then find views that the new layout contains.
	 */
	protected int getLayoutToInflateHeader()
	{
		return R.layout.list_classevent_month_header;
	}
	
	protected int getLayoutToInflateItem()
	{
		return R.layout.list_classevent_month_item;
	}
	
	protected void initViewHolderHeader(View view, ViewHolderHeader holder)
	{
		holder.eventMonthTitle = (TextView) view.findViewById(R.id.list_classevent_month_title);
		
		holder.checkSync = (CheckBox) view.findViewById(R.id.list_classevent_month_check);
	}
	
	/**
	 * The listener is attached before setChecked. As an OnClickListener it fires only on user
	 * clicks, so the setChecked call below does not write back to the events.
	 */
	protected void configureViewHolderHeader(final GroupsEvents group, final ViewHolderHeader holder)
	{
		holder.eventMonthTitle.setText(group.getName());
		
		holder.checkSync.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		
		holder.checkSync.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				for(Events event : group.getEvents())
				{
					// isChecked already holds the new state after the click, so every event in the
					// group takes the header's new value.
					event.setSynced(holder.checkSync.isChecked());
				}
				
				notifyDataSetChanged();
			}
		});
		
		int count = 0;
		
		for(Events event : group.getEvents())
		{
			if(event.isSynced())
				count++;
		}
		
		// The header is checked only when all events are synced; an empty group counts 0 of 0 and
		// shows as checked.
		holder.checkSync.setChecked(count == group.getEvents().size());
	}
	
	
	protected void initViewHolderItem(View view, ViewHolderItem holder)
	{
		holder.eventDay = (TextView) view.findViewById(R.id.list_classevent_day);
		
		
		holder.eventDiscName = (TextView) view.findViewById(R.id.list_classevent_disc_name);
		
		
		holder.eventDesc = (TextView) view.findViewById(R.id.list_classevent_desc);
		
		
		holder.eventVal = (TextView) view.findViewById(R.id.list_classevent_val);
		holder.eventDate = (TextView) view.findViewById(R.id.list_classevent_date);
		
		holder.eventValContainer = (LinearLayout) view.findViewById(R.id.list_classevent_val_container);
		
		

		holder.eventValTitle = (TextView) view.findViewById(R.id.list_classevent_val_title);
		
		holder.checkSync = (CheckBox) view.findViewById(R.id.list_classevent_check);
	}
	
	
	/**
	 * Rebinds every field on each call, since the holder may come from a recycled row that showed
	 * another event; position is not used.
	 */
	protected void configureViewHolderItem(final Events eventDesc, final ViewHolderItem holder, int position) {
		holder.eventDay.setText(eventDesc.getDay());
		
		// Disciplina
		holder.eventDiscName.setText(eventDesc.getDisciplineName());
		holder.eventDiscName.setVisibility(eventDesc.getHoliday() ? View.INVISIBLE : View.VISIBLE);
		// Resumo (description)
		holder.eventDesc.setText(eventDesc.getDescription());
		
		holder.eventDesc.setTextColor(eventDesc.getHoliday() ? context.getResources().getColor(R.color.score_cell_alert_color) : context.getResources().getColor(R.color.score_sub_text_color));
			
		// INVISIBLE keeps the value column's width so rows stay aligned; it is hidden for holidays
		// and for values of zero or less.
		holder.eventValContainer.setVisibility(eventDesc.getHoliday() || eventDesc.getValue() <= 0 ? View.INVISIBLE : View.VISIBLE);
		
		// Value
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
		// Forcing '.' as the separator keeps a decimal point whatever the device locale; with the
		// "0.00" pattern a value of 7.5 shows as 7.50.
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat("0.00", otherSymbols);
		df.setMaximumFractionDigits(2);

		holder.eventVal.setText(df.format(eventDesc.getValue()));
		
		// Date
		holder.eventDate.setText(eventDesc.getDate());
		
		
		holder.checkSync.setVisibility(isEditing ? View.VISIBLE : View.GONE);

		holder.checkSync.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this event changes; the redraw lets the group header recount and update its
				// own checkbox.
				eventDesc.setSynced(holder.checkSync.isChecked());
				
				notifyDataSetChanged();
			}
		});
		
		holder.checkSync.setChecked(eventDesc.isSynced());
	}
	
	/**
	 * Public and static so that subclasses overriding the hooks can build and fill these holders.
	 */
	public static class ViewHolderHeader
	{
		public TextView eventMonthTitle;
		public CheckBox checkSync;
	}
	
	public static class ViewHolderItem
	{
		public TextView eventDay;
		public TextView eventDiscName;
		public TextView eventVal;
		public TextView eventValTitle;
		public TextView eventDate;
		public TextView eventDesc;
		
		public CheckBox checkSync;
		
		public LinearLayout eventValContainer;
	}
}
