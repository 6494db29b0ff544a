/*
 * Binds a list of class notification posts to a ListView and groups consecutive posts by calendar
 * day. getItemViewType asks isNewGroup whether a row's date falls on a different day than the row
 * above it. Such rows, and row 0, use a header layout that adds a date title; all other rows use a
 * plain layout. getView inflates a view and caches a holder for each type, then
 * configureViewHolder picks the fill method by holder class to set the text, the unsent indicator,
 * a tinted background and a click listener that reports the post. Only neighbouring rows are
 * compared, so posts from one day split into several groups if the list is not in date order.
 */
package com.velsatro.vmobile.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SchoolClassPostsAdapter extends BaseAdapter {

	/**
	 * Same list object the caller passed in; update appends to it, so the caller's list grows too.
	 */
	private List<SchoolClassNotificationRequest> items;

	private Context context;

	private SchoolClassPostsAdapterListener listener;

	private LayoutInflater inflater;

	private static final int VIEW_TYPE_GROUP_START = 0;
	private static final int VIEW_TYPE_GROUP_CONT = 1;
	/**
	 * Two row layouts; ListView recycles a convertView only into a row of the same type, which
	 * keeps the holder casts in getView and configureViewHolder matching.
	 */
	private static final int VIEW_TYPE_COUNT = VIEW_TYPE_GROUP_CONT + 1;

	public SchoolClassPostsAdapter(Context context,
			List<SchoolClassNotificationRequest> items,
			SchoolClassPostsAdapterListener listener) {
		super();
		this.context = context;
		this.items = items;
		this.listener = listener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends to the end and redraws; the new post gets a header only if its day differs from the
	 * post now before it.
	 */
	public void update(SchoolClassNotificationRequest item) {
		this.items.add(item);
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void unsentMessage(SchoolClassNotificationRequest item) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.items.get(position).hashCode();
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 is tested first because isNewGroup reads position - 1 and would fail at index 0.
		return position == 0 || isNewGroup(position) ? VIEW_TYPE_GROUP_START
				: VIEW_TYPE_GROUP_CONT;
	}

	@Override
	public boolean isEnabled(int position) {
		// we disable all headers
		return getItemViewType(position) != VIEW_TYPE_GROUP_START;
	}

	/**
	 * Compares day-of-year and year in the default time zone, so posts with the same day-of-year
	 * in different years still start separate groups, while the time of day is ignored.
	 */
	private boolean isNewGroup(int position) {
		long nWhenThis = items.get(position).getDate();
		long nWhenPrev = items.get(position - 1).getDate();
		Calendar calThis = Calendar.getInstance();
		calThis.setTimeInMillis(nWhenThis);
		Calendar calPrev = Calendar.getInstance();
		calPrev.setTimeInMillis(nWhenPrev);

		int nDayThis = calThis.get(Calendar.DAY_OF_YEAR);
		int nDayPrev = calPrev.get(Calendar.DAY_OF_YEAR);
		return nDayThis != nDayPrev
				|| calThis.get(Calendar.YEAR) != calPrev.get(Calendar.YEAR);
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {

		if (holder instanceof HeaderViewHolder) {
			initHeaderView(convertView, (HeaderViewHolder) holder);
		} else {
			initSectionView(convertView, (SectionViewHolder) holder);
		}
	}

	private void initHeaderView(View convertView, HeaderViewHolder holder) {
		holder.title = (TextView) convertView
				.findViewById(R.id.school_class_posts_group_item_header);
		holder.message = (TextView) convertView
				.findViewById(R.id.school_class_posts_group_item_message);
		holder.unsentMessageContainer = (ViewGroup) convertView
				.findViewById(R.id.school_class_posts_group_item_unsent_message_container);
	}

	private void initSectionView(View convertView, SectionViewHolder holder) {
		holder.message = (TextView) convertView
				.findViewById(R.id.school_class_posts_item_message);
		holder.unsentMessageContainer = (ViewGroup) convertView
				.findViewById(R.id.school_class_posts_item_unsent_message_container);
	}

	@SuppressLint("SimpleDateFormat")
	protected void configureViewHolder(
			final SchoolClassNotificationRequest item, ViewHolder holder,
			int position) {

		if (holder instanceof HeaderViewHolder) {
			configureHeaderView(item, (HeaderViewHolder) holder, position);
		} else {
			configureSectionView(item, (SectionViewHolder) holder, position);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void configureHeaderView(final SchoolClassNotificationRequest item,
			HeaderViewHolder holder, int position) {

		// Today and yesterday come from the current clock on every bind, so a header's label can
		// change when the list is redrawn on a later day.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_YEAR);
		int thisYear = calendar.get(Calendar.YEAR);

		Calendar yesterday = Calendar.getInstance();
		// Subtracting a day through Calendar rolls over the year, so on the first day of a year
		// yesterday carries the previous year; that is why its own YEAR is compared below.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(item.getDate());
		int day = c.get(Calendar.DAY_OF_YEAR);

		if (day == today && c.get(Calendar.YEAR) == thisYear) {
			holder.title.setText("Hoje");
		} else if (day == yesterday.get(Calendar.DAY_OF_YEAR)
				&& c.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
			holder.title.setText("Ontem");
		} else {
			// Older dates use a fixed day/month/year pattern regardless of the device locale's
			// ordering.
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			String date = format.format(item.getDate());

			holder.title.setText(date);
		}

		holder.message.setText(item.getText());
		
		// SRC_IN keeps the background's shape but paints all of it in the navbar color.
		holder.message.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

		holder.unsentMessageContainer
				.setVisibility(item.isUnsent() ? View.VISIBLE : View.GONE);

		// Set on every bind because a recycled view still holds the listener for the post it
		// showed before.
		holder.message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onItemClick(item);
			}
		});
	}

	private void configureSectionView(final SchoolClassNotificationRequest item,
			SectionViewHolder holder, int position) {
		holder.message.setText(item.getText());
		holder.unsentMessageContainer
				.setVisibility(item.isUnsent() ? View.VISIBLE : View.GONE);

		holder.message.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

		holder.message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onItemClick(item);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);

		// A view is inflated only when none is recycled; its holder goes into the tag so reuse
		// skips the findViewById lookups.
		if (convertView == null) {
			if (type == VIEW_TYPE_GROUP_START) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(
						R.layout.school_class_posts_group_item, parent, false);
			} else {
				holder = new SectionViewHolder();
				convertView = inflater.inflate(
						R.layout.school_class_posts_item, parent, false);
			}

			initViewHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			// Because getViewTypeCount reports both types, a recycled view here was built for this
			// row's type, so its tag is the matching holder class.
			holder = (ViewHolder) convertView.getTag();
		}

		final SchoolClassNotificationRequest item = items.get(position);

		configureViewHolder(item, holder, position);

		return convertView;
	}

	private abstract static class ViewHolder {
	}

	private static class HeaderViewHolder extends ViewHolder {

		private TextView title;
		private TextView message;
		private ViewGroup unsentMessageContainer;

	}

	private static class SectionViewHolder extends ViewHolder {

		private TextView message;
		private ViewGroup unsentMessageContainer;
	}

	/**
	 * Receives the post whose message was tapped, from header rows and plain rows alike.
	 */
	public interface SchoolClassPostsAdapterListener {

		void onItemClick(SchoolClassNotificationRequest item);

	}
}
