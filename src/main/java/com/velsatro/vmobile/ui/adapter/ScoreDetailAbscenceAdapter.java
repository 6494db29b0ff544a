/*
 * Binding formats two values per row: the date text is parsed and rewritten in day/month/year
 * order, and the floating-point absence count is shown with no decimals or, when it fails the
 * non-negative test, replaced by a placeholder. The Context is kept only for that placeholder
 * string lookup. The rest follows the recycled view-holder flow of the other adapters, where
 * configureViewHolder rewrites both fields on every getView call.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolscore.Absenses;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows for a discipline's absences, each with its date and the number of absences on that date.
 */
public class ScoreDetailAbscenceAdapter extends BaseAdapter {

	private List<Absenses> items;
	private LayoutInflater inflater;
	private Context context;

	public ScoreDetailAbscenceAdapter(Context context, List<Absenses> items) {
		this.items = items;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return items.get(position).hashCode();
	}

	protected int getLayoutToInflate() {
		return R.layout.score_detail_abscence_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {
		holder.date = (TextView) convertView.findViewById(R.id.score_detail_abscence_item_date);
		holder.total = (TextView) convertView.findViewById(R.id.score_detail_abscence_item_total);
	}

	protected void configureViewHolder(Absenses absense, ViewHolder holder, int position) {
		holder.date.setText(formatDate(absense.getDate()));
		// A missing count is NaN, which fails the test and shows the shared empty-number placeholder.
		if (absense.getAbsences() >= 0) {
			// %.0f rounds half up to a whole number, so 2.0 shows 2 and 2.5 shows 3; String.format
			// uses the default locale.
			holder.total.setText(String.format("%.0f", absense.getAbsences()));
		} else {
			// Negative counts such as -1 also take this branch.
			holder.total.setText(context.getResources().getString(R.string.empty_number_val));
		}
	}

	/**
	 * Turns a server timestamp (yyyy-MM-ddTHH:mm:ss) into dd/MM/yyyy. Text in any other form is
	 * shown as received.
	 */
	private String formatDate(String date) {
		try {
			// The day, month and year fields are reordered with slashes and the time of day is
			// dropped. Both formats use the default locale and time zone. parse needs only a
			// leading match, so trailing text such as fractional seconds is ignored, and it is
			// lenient by default, so an out-of-range field rolls over instead of failing.
			return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date));
		} catch (ParseException pe) {
			return date;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(getLayoutToInflate(), parent, false);
			convertView.setTag(holder);
			initViewHolder(convertView, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		configureViewHolder(items.get(position), holder, position);

		return convertView;
	}

	private class ViewHolder {
		private TextView date;
		private TextView total;
	}
}
