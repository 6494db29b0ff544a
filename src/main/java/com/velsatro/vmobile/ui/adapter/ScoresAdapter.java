/*
 * Lists disciplines in a ListView, each row summarising one discipline: its name, absences,
 * overall grade and up to five step names with their grades. getView reuses rows through a cached
 * holder. configureViewHolder formats the absences, hands the step slots to setupSteps, then sets
 * the overall grade and the arrow tint. The absences block is hidden for the whole list when the
 * displayAbscenses flag given at construction is false.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;

import java.util.List;

public class ScoresAdapter extends BaseAdapter {

	private List<Disciplines> items;
	private Context context;
	/**
	 * Must not be null, since configureViewHolder unboxes it with the ! operator.
	 */
	private Boolean displayAbscenses;

	private LayoutInflater inflater;

	public ScoresAdapter(Context context, List<Disciplines> items, Boolean displayAbscenses) {
		super();
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.displayAbscenses = displayAbscenses;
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

	/**
	 * initViewHolder looks up its ids in this layout, so any replacement layout must contain all
	 * of them.
	 */
	protected int getLayoutToInflate() {
		return R.layout.list_school_score_item;
	}

	protected void initViewHolder(View convertView, ViewHolder holder) {
		holder.scoreDiscName = (TextView) convertView.findViewById(R.id.list_school_score_disc_name);
		holder.scoreAbscense = (TextView) convertView.findViewById(R.id.list_school_score_abscense);
		holder.scoreDiscVal = (TextView) convertView.findViewById(R.id.list_school_score_disc_val);

		holder.scoreStepName_1 = (TextView) convertView.findViewById(R.id.list_school_score_step_name_1);
		holder.scoreStepVal_1 = (TextView) convertView.findViewById(R.id.list_school_score_step_val_1);

		holder.scoreStepName_2 = (TextView) convertView.findViewById(R.id.list_school_score_step_name_2);
		holder.scoreStepVal_2 = (TextView) convertView.findViewById(R.id.list_school_score_step_val_2);

		holder.scoreStepName_3 = (TextView) convertView.findViewById(R.id.list_school_score_step_name_3);
		holder.scoreStepVal_3 = (TextView) convertView.findViewById(R.id.list_school_score_step_val_3);

		holder.scoreStepName_4 = (TextView) convertView.findViewById(R.id.list_school_score_step_name_4);
		holder.scoreStepVal_4 = (TextView) convertView.findViewById(R.id.list_school_score_step_val_4);

		holder.scoreStepName_5 = (TextView) convertView.findViewById(R.id.list_school_score_step_name_5);
		holder.scoreStepVal_5 = (TextView) convertView.findViewById(R.id.list_school_score_step_val_5);

		holder.scoreArrowNext = (ImageView) convertView.findViewById(R.id.list_school_score_img_arrow);
		holder.abscenseContainer = (LinearLayout) convertView.findViewById(R.id.list_school_score_abscense_container);
		holder.scoreStepEmptyContainer = (RelativeLayout) convertView.findViewById(R.id.list_school_score_step_empty);
	}

	protected void configureViewHolder(Disciplines discipline, ViewHolder holder, int position) {
		
		holder.scoreDiscName.setText(discipline.getClassDisciplineName());
		
		// The %.0f pattern needs floating-point values and rounds to whole numbers, e.g. 4.0 and
		// 20.0 show as 4/20; a negative limit drops the limit, and a negative total shows the
		// placeholder whatever the limit.
		if (discipline.getTotalAbsences() >= 0 && discipline.getAbsencesLimit() >= 0) {
			holder.scoreAbscense.setText(String.format("%.0f/%.0f", discipline.getTotalAbsences(), discipline.getAbsencesLimit()));
		} else if (discipline.getTotalAbsences() >= 0 && discipline.getAbsencesLimit() < 0) {
			holder.scoreAbscense.setText(String.format("%.0f", discipline.getTotalAbsences()));
		} else {
			holder.scoreAbscense.setText(context.getResources().getString(R.string.empty_number_val));
		}

		// setupSteps also decides whether the arrow is visible; the tint below is applied either
		// way.
		setupSteps(discipline, holder);

		if (discipline.getTotalGrades() != null) {
			holder.scoreDiscVal.setText(discipline.getTotalGrades());
		} else {
			holder.scoreDiscVal.setText(context.getResources().getString(R.string.empty_number_val));
		}

		holder.scoreArrowNext.setColorFilter(context.getResources().getColor(R.color.default_navbar_color));

		holder.abscenseContainer.setVisibility((!displayAbscenses) ? View.GONE : View.VISIBLE);
	}
	
	private void setupSteps(Disciplines discipline, ViewHolder holder) {

		// All five slots are cleared first because a recycled row still shows the previous
		// discipline's steps; a two-step discipline would otherwise keep slots 3 to 5 from an
		// earlier row.
		holder.scoreStepName_1.setText("");
		holder.scoreStepVal_1.setText("");

		holder.scoreStepName_2.setText("");
		holder.scoreStepVal_2.setText("");

		holder.scoreStepName_3.setText("");
		holder.scoreStepVal_3.setText("");

		holder.scoreStepName_4.setText("");
		holder.scoreStepVal_4.setText("");

		holder.scoreStepName_5.setText("");
		holder.scoreStepVal_5.setText("");
		
		String emptyVal = context.getResources().getString(R.string.empty_number_val);

		// With no steps the empty container is shown and the arrow becomes INVISIBLE, keeping its
		// space; otherwise the reverse.
		if (discipline.getSteps().size() > 0) {
			
			holder.scoreArrowNext.setVisibility(View.VISIBLE);
			holder.scoreStepEmptyContainer.setVisibility(View.GONE);

			// Index i fills slot i + 1; steps past the fifth match no branch and are not shown.
			for (int i = 0; i < discipline.getSteps().size(); i++) {
				if (i + 1 == 1) {

					holder.scoreStepName_1.setText(discipline.getSteps().get(i).getStepName());
					// A null step grade shows the placeholder, as the overall grade does.
					holder.scoreStepVal_1.setText((discipline.getSteps().get(i).getTotalGrades() != null) ? discipline.getSteps().get(i).getTotalGrades() : emptyVal);

				} else if (i + 1 == 2) {

					holder.scoreStepName_2.setText(discipline.getSteps().get(i).getStepName());
					holder.scoreStepVal_2.setText((discipline.getSteps().get(i).getTotalGrades() != null) ? discipline.getSteps().get(i).getTotalGrades() : emptyVal);

				} else if (i + 1 == 3) {

					holder.scoreStepName_3.setText(discipline.getSteps().get(i).getStepName());
					holder.scoreStepVal_3.setText((discipline.getSteps().get(i).getTotalGrades() != null) ? discipline.getSteps().get(i).getTotalGrades() : emptyVal);

				} else if (i + 1 == 4) {

					holder.scoreStepName_4.setText(discipline.getSteps().get(i).getStepName());
					holder.scoreStepVal_4.setText((discipline.getSteps().get(i).getTotalGrades() != null) ? discipline.getSteps().get(i).getTotalGrades() : emptyVal);

				} else if (i + 1 == 5) {

					holder.scoreStepName_5.setText(discipline.getSteps().get(i).getStepName());
					holder.scoreStepVal_5.setText((discipline.getSteps().get(i).getTotalGrades() != null) ? discipline.getSteps().get(i).getTotalGrades() : emptyVal);

				}
			}
		} else {
			holder.scoreStepEmptyContainer.setVisibility(View.VISIBLE);
			holder.scoreArrowNext.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The holder is created only with a freshly inflated view; recycled views bring theirs
		// back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(getLayoutToInflate(), parent, false);
			convertView.setTag(holder);
			initViewHolder(convertView, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Disciplines disciplines = items.get(position);

		configureViewHolder(disciplines, holder, position);

		return convertView;
	}

	/**
	 * Caches one row's views so that rebinding a recycled row only sets values.
	 */
	private class ViewHolder {

		private TextView scoreDiscName;
		private TextView scoreDiscVal;
		private TextView scoreStepName_1;
		private TextView scoreStepVal_1;
		private TextView scoreStepName_2;
		private TextView scoreStepVal_2;
		private TextView scoreStepName_3;
		private TextView scoreStepVal_3;
		private TextView scoreStepName_4;
		private TextView scoreStepVal_4;
		private TextView scoreStepName_5;
		private TextView scoreStepVal_5;
		private ImageView scoreArrowNext;
		private TextView scoreAbscense;
		private LinearLayout abscenseContainer;
		private RelativeLayout scoreStepEmptyContainer;
		
	}
}
