/*
 * Pages through one discipline's grading steps as fragments, optionally followed by a final
 * absences page. getCount, getItem and getTabView share the same boundary: step pages come first
 * in list order, and when absences are shown the extra last position maps to the absences fragment
 * and tab. getTabView builds each tab's custom view, showing the step name and grades, or the
 * absences against their limit, with a placeholder string for missing values.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.api.to.schoolscore.Steps;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.fragment.SchoolScoresAbscences;
import com.velsatro.vmobile.ui.fragment.SchoolScoresTests;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class SchoolScoreStepPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private List<Steps> stepList;
	private Disciplines selectedDiscipline;
	private Boolean displayAbscenses;

	public SchoolScoreStepPagerAdapter(FragmentManager fm, Context context, Disciplines discipline, boolean displayAbscenses) {
		super(fm);
		this.context = context;
		this.selectedDiscipline = discipline;
		this.stepList = discipline.getSteps();
		this.displayAbscenses = Boolean.valueOf(displayAbscenses);
	}

	@Override
	public int getCount() {
		// Example: three steps with absences shown give four pages; without absences, three.
		return ((!displayAbscenses) ? 0 : 1) + stepList.size();
	}

	@Override
	public FragmentBase getItem(int position) {
		// With three steps and absences shown the bound is 2, so positions 0 to 2 are steps and 3
		// is absences; without absences the bound is 3, which every position 0 to 2 passes, so
		// only step pages appear.
		if (position <= stepList.size() - ((!displayAbscenses) ? 0 : 1)) {
			return SchoolScoresTests.newInstance(context, stepList.get(position));
		} else {
			return SchoolScoresAbscences.newInstance(context, selectedDiscipline);
		}
	}

	public View getTabView(int position) {

		View tab = null;

		if (position <= stepList.size() - ((!displayAbscenses) ? 0 : 1)) {

			tab = LayoutInflater.from(context).inflate(R.layout.tab_school_score_step, null);

			TextView tvStepName = (TextView) tab.findViewById(R.id.tab_school_score_step_name);
			tvStepName.setText(stepList.get(position).getStepName());

			TextView tvStepVal = (TextView) tab.findViewById(R.id.tab_school_score_step_val);
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
			otherSymbols.setDecimalSeparator('.');
			DecimalFormat df = new DecimalFormat("0.00", otherSymbols);
			df.setMaximumFractionDigits(2);
			
			// Grades arrive as text and are shown as given; a null value shows the shared empty
			// placeholder.
			if (stepList.get(position).getTotalGrades() != null) {
				tvStepVal.setText(stepList.get(position).getTotalGrades());
			} else {
				tvStepVal.setText(context.getResources().getString(R.string.empty_number_val));
			}
			
			TextView tvStepAvgVal = (TextView) tab.findViewById(R.id.tab_school_score_step_avg_val);
			if (stepList.get(position).getAverageGradeClassStep() != null) {
				tvStepAvgVal.setText(stepList.get(position).getAverageGradeClassStep());
			} else {
				tvStepAvgVal.setText(context.getResources().getString(R.string.empty_number_val));
			}

		} else {

			tab = LayoutInflater.from(context).inflate(R.layout.tab_school_score_abscence, null);
			
			TextView tvAbsVal = (TextView) tab.findViewById(R.id.tab_school_score_abs_val);
			
			// Negative values are treated as absent: both present give total/limit, only the total
			// gives the total alone, otherwise the placeholder.
			if (selectedDiscipline.getTotalAbsences() >= 0 && selectedDiscipline.getAbsencesLimit() >= 0) {
				tvAbsVal.setText(String.format("%s/%s", selectedDiscipline.getTotalAbsences(), selectedDiscipline.getAbsencesLimit()));
			} else if (selectedDiscipline.getTotalAbsences() >= 0) {
				tvAbsVal.setText(String.format("%s", selectedDiscipline.getTotalAbsences()));
			} else {
				tvAbsVal.setText(context.getResources().getString(R.string.empty_number_val));
			}

		}

		return tab;
	}
}
