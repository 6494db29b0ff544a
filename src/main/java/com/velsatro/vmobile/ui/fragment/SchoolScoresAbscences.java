/*
 * Shows the absence records of one discipline in a list. newInstance passes the discipline as its
 * toString text in the arguments. onCreateView rebuilds it with Disciplines.createByJson and gives
 * its absences to a ScoreDetailAbscenceAdapter.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.ui.adapter.ScoreDetailAbscenceAdapter;

import java.util.Observable;

public class SchoolScoresAbscences extends FragmentBase {
	
	public static final String PARAM_SELECTED_SCORE_ABS = "PARAM_SELECTED_SCORE_ABS";
	private Disciplines seletedDiscipline;
	private ListView abscences;
	
	public static SchoolScoresAbscences newInstance(Context context, Disciplines seletedDiscipline) {
		Bundle params = new Bundle();
		params.putString(PARAM_SELECTED_SCORE_ABS, seletedDiscipline.toString());
		SchoolScoresAbscences schoolScoresAbscences = (SchoolScoresAbscences)Fragment.instantiate(context, SchoolScoresAbscences.class.getName(), params);
		return schoolScoresAbscences;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_score_detail_abscences, container, false);
		
		// The discipline is parsed again on each view creation, so the list reflects only the
		// arguments.
		this.seletedDiscipline = Disciplines.createByJson(getArguments().getString(PARAM_SELECTED_SCORE_ABS), Disciplines.class);
		
		this.abscences = (ListView) view.findViewById(R.id.school_score_abscences_list);
		this.abscences.setAdapter(new ScoreDetailAbscenceAdapter(getContext(), this.seletedDiscipline.getAbsenses()));
		
		return view;
	}

	/**
	 * Context changes are ignored, since the data comes only from the arguments.
	 */
	@Override
	public void update(Observable observable, Object data) {}

	@Override
	public void onBackPressed() {}
}
