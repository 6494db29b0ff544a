/*
 * Shows a discipline's individual tests in a ListView, one recycled row per SchoolTests item.
 * getView inflates the row layout once for each recycled view and caches its three TextViews in a
 * holder. configureViewHolder then fills in the test type, the class average and the total, using
 * a placeholder string when a value is null. The average column is visible only when the current
 * educational context, read from the hosting Home activity, enables test values.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.schoolscore.SchoolTests;
import com.velsatro.vmobile.ui.Home;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ScoreDetailTestAdapter extends BaseAdapter {

	private List<SchoolTests> items;
	private Context context;

	private LayoutInflater inflater;

	public ScoreDetailTestAdapter(Context context, List<SchoolTests> items) {
		super();
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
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

	protected int getLayoutToInflate() {
		return R.layout.list_school_score_test_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {
		holder.testName = (TextView) convertView
				.findViewById(R.id.list_school_score_test_name);
		holder.testVal = (TextView) convertView
				.findViewById(R.id.list_school_score_test_val);
		holder.testTotal = (TextView) convertView
				.findViewById(R.id.list_school_score_test_total);
	}

	protected void configureViewHolder(SchoolTests schoolTests,
			ViewHolder holderTest, int position) {

		holderTest.testName.setText(schoolTests.getType());
		
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat("0.00", otherSymbols);
		df.setMaximumFractionDigits(2);
		
		// Null grade strings fall back to the shared placeholder rather than showing an empty
		// field.
		if (schoolTests.getAverageGradeClass() != null) {
			holderTest.testVal.setText(schoolTests.getAverageGradeClass());
		} else {
			holderTest.testVal.setText(context.getResources().getString(R.string.empty_number_val));
		}
			
		if (schoolTests.getTotalGrades() != null) {
			holderTest.testTotal.setText(schoolTests.getTotalGrades());
		} else {
			holderTest.testTotal.setText(context.getResources().getString(R.string.empty_number_val));
		}
		
		// The adapter's Context must be the Home activity; any other Context fails this cast with
		// a ClassCastException when a row is bound.
		ContextResponse.EducationalContext educationalContext = ((Home) context).getCurrentContext();
		if (educationalContext.getSchoolTestValueEnabled() == 1) {
			holderTest.testVal.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the hidden value's space in the row layout.
			holderTest.testVal.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The tag is set before the lookups, which works because the holder object stored is the
		// same one filled just after.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(getLayoutToInflate(), parent, false);
			convertView.setTag(holder);
			initViewHolder(convertView, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SchoolTests schoolTests = items.get(position);

		configureViewHolder(schoolTests, holder, position);

		return convertView;
	}

	private class ViewHolder {

		private TextView testName;
		private TextView testVal;
		private TextView testTotal;

	}
}
