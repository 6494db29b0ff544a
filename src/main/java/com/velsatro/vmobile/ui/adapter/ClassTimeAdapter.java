/*
 * Lists schedule entries in an expandable list, each group titled by its name and holding rows of
 * class times. Group and row views are inflated once, their children cached in holders kept in the
 * view tag, and refilled on each getGroupView or getChildView call through the protected init and
 * configure hooks. Rows show the time span, class name, place and a reformatted date. They show
 * the teacher only when the adapter was not built for a teacher.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolschedule.GroupsTimes;
import com.velsatro.vmobile.api.to.schoolschedule.Times;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ClassTimeAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<GroupsTimes> groups;
	
	/**
	 * Unboxed when rows are bound, so a null value throws NullPointerException in
	 * configureViewHolderItem.
	 */
	private Boolean isTeacher;

	public ClassTimeAdapter(Context context, List<GroupsTimes> groups, Boolean isTeacher) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groups = groups;
		
		this.isTeacher = isTeacher;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this.groups.get(groupPosition).getTimes().get(childPosititon);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions double as ids, so they are not stable across data changes, and hasStableIds
		// reports false.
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
		
		// The holder may belong to a recycled row that showed another entry, so
		// configureViewHolderItem sets every field again.
		this.configureViewHolderItem(this.groups.get(groupPosition).getTimes().get(childPosition), holderItem, childPosition);

		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return this.groups.get(groupPosition).getTimes().size();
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

		// Only the group's name reaches the header, since the header holder has a single text
		// view.
		this.configureViewHolderHeader(this.groups.get(groupPosition).getName(), holderHeader);
			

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
	 * Protected so a subclass can supply another layout; its init hooks must still find the ids
	 * used here.
	 */
	protected int getLayoutToInflateHeader()
	{
		return R.layout.list_classtime_weekday_header;
	}
	
	protected int getLayoutToInflateItem()
	{
		return R.layout.list_classtime_weekday_item;
	}
	
	/**
	 * Called once per inflated header; configureViewHolderHeader then runs on every bind.
	 */
	protected void initViewHolderHeader(View view, ViewHolderHeader holder)
	{
		holder.eventDayTitle = (TextView) view.findViewById(R.id.list_classtime_week_day_title);
	}
	
	protected void configureViewHolderHeader(final String category, final ViewHolderHeader holder)
	{
		holder.eventDayTitle.setText(category);
	}
	
	
	protected void initViewHolderItem(View view, ViewHolderItem holder)
	{
		holder.eventTime = (TextView) view.findViewById(R.id.list_classtime_week_day_time);
				
		holder.eventClassName = (TextView) view.findViewById(R.id.list_classtime_week_class_name);

		holder.eventTeacherNameTitle = (TextView) view.findViewById(R.id.list_classtime_week_class_theacher_name_title);
		holder.eventTeacherName = (TextView) view.findViewById(R.id.list_classtime_week_class_theacher_name);
		
		holder.eventDate = (TextView) view.findViewById(R.id.list_classtime_week_class_date);
		holder.eventPlace = (TextView) view.findViewById(R.id.list_classtime_week_class_place);
	}
	
	
	protected void configureViewHolderItem(final Times times, final ViewHolderItem holder, int position) {
		// Joins the start and end hours as given, so "08:00" and "09:40" become "08:00 às 09:40".
		holder.eventTime.setText(String.format("%s às %s", times.getStartHour(), times.getEndHour()));
		
		holder.eventClassName.setText(times.getName());
		
		// When isTeacher is true, the teacher name and its title are hidden. Otherwise both are
		// made visible again, because a recycled row may still have them hidden.
		if(isTeacher)
		{
			holder.eventTeacherName.setVisibility(View.GONE);
			holder.eventTeacherNameTitle.setVisibility(View.GONE);
		}
		else
		{
			holder.eventTeacherName.setText(times.getTeacher());
			holder.eventTeacherName.setVisibility(View.VISIBLE);
			holder.eventTeacherNameTitle.setVisibility(View.VISIBLE);
		}
		
		holder.eventPlace.setText(times.getLocal());
		
		// Dates arrive as "yyyy-MM-dd'T'HH:mm:ss" and show as dd/MM/yyyy. Text that fails to parse
		// clears eventDate.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		    Format f = new SimpleDateFormat("dd/MM/yyyy");
		    
		    holder.eventDate.setText(f.format(sdf.parse(times.getDate())));
		} catch (ParseException pe) {
		    holder.eventDate.setText("");
		    pe.printStackTrace();
		}
	}
	
	public static class ViewHolderHeader
	{
		public TextView eventDayTitle;
	}
	
	/**
	 * Caches a row's text views so that rebinding a recycled row needs no findViewById lookups.
	 */
	public static class ViewHolderItem
	{
		public TextView eventTime;
		public TextView eventClassName;
		public TextView eventTeacherName;
		public TextView eventTeacherNameTitle;
		public TextView eventPlace;
		public TextView eventDate;
	}
}
