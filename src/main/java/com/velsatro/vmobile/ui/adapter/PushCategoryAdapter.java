/*
 * Shows one row per push category, where each category is given as a list of messages that share
 * it. A row takes its icon and title from the first message of its list and shows how many
 * messages in that list are unread. getView reuses row views through a holder kept in the view tag
 * and rebinds every time. A comparator orders messages by category id, largest first.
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
import com.velsatro.vmobile.api.to.notification.PushMessage;

import java.util.Comparator;
import java.util.List;

public class PushCategoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private List<List<PushMessage>> categories;

	public PushCategoryAdapter(Context context, List<List<PushMessage>> categories) {
		this.context = context;
		this.categories = categories;
		// Without a context no inflater is made, and getView cannot build rows.
		if(this.context != null) {
			this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		return this.categories.size();
	}

	@Override
	public Object getItem(int position) {
		return this.categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an item when the list changes.
		return position;
	}

	protected int getLayoutToInflate() {
		return R.layout.push_category_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {

		// Configurações aqui!
		holder.thumb = (ImageView) convertView.findViewById(R.id.push_category_item_thumb);
		holder.name = (TextView) convertView.findViewById(R.id.push_category_item_title);
		holder.count = (TextView) convertView.findViewById(R.id.push_category_item_count);

	}

	/**
	 * The first message stands for the whole category, so every list must hold at least one
	 * message.
	 */
	protected void configureViewHolder(List<PushMessage> category, ViewHolder holder, int position) {

		// Configurações aqui!
		PushMessage pMessage = category.get(0);
		// Icon by push category id
		switch(pMessage.getPushCategoryId()) {
			// Category ids map to fixed icons. Ids 7 and 8 share one icon, as do 11 and 12, and
			// any unlisted id falls back to the same icon as id 5.
			case 5:
				holder.thumb.setImageResource(R.drawable.ico_avisos);
				break;
			case 6:
				holder.thumb.setImageResource(R.drawable.ico_aviso_professor);
				break;
			case 3:
				holder.thumb.setImageResource(R.drawable.ico_calendario_academico);
				break;
			case 2:
				holder.thumb.setImageResource(R.drawable.ico_material_didatico);
				break;
			case 1:
				holder.thumb.setImageResource(R.drawable.ico_notas_faltas);
				break;
			case 10:
				holder.thumb.setImageResource(R.drawable.ico_ia);
				break;
			case 11:
			case 12:
				holder.thumb.setImageResource(R.drawable.icon_feed);
				break;
			case 7:
			case 8:
				holder.thumb.setImageResource(R.drawable.ico_vap);
				break;
			default:
				holder.thumb.setImageResource(R.drawable.ico_avisos);

		}
		// Tints whichever icon was picked with the default icon color.
		holder.thumb.setColorFilter(context.getResources().getColor(R.color.default_icon_color));
		int unReadCount = this.getUnreadMessagesCount(category);
		holder.name.setText(pMessage.getExtraPushCategoryName());
		holder.count.setText(Integer.toString(unReadCount));
		// INVISIBLE keeps the badge's space in the layout. For example, a list of three messages
		// with one read shows 2, and a list with all messages read hides the badge.
		holder.count.setVisibility(unReadCount <= 0 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Counts the messages whose read flag is false in one full pass over the list.
	 */
	private int getUnreadMessagesCount(List<PushMessage> category) {
		int count = 0;
		for(PushMessage item:category) {
			if(!item.isRead()) {
				count++;
			}
		}
		return count;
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
		List<PushMessage> category = this.categories.get(position);
		// Binding runs on both new and reused rows, so recycled views show the current category.
		this.configureViewHolder(category, holder, position);

		return convertView;
	}

	private static class ViewHolder{

		// Push category thumb
		private ImageView thumb;

		// Push category name
		private TextView name;

		// Push category count
		private TextView count;
	}

	/**
	 * Sorts by descending category id. Comparing ids 5 and 2 returns -1, which places 5 before 2;
	 * equal ids return 0.
	 */
	public class PushCategoryComparator implements Comparator<PushMessage> {

		@Override
		public int compare(PushMessage item1, PushMessage item2) {

			if (item1.getPushCategoryId() > item2.getPushCategoryId()) {

				return -1;

			} else if (item1.getPushCategoryId() < item2.getPushCategoryId()) {

				return 1;

			}

			return 0;

		}

	}

}
