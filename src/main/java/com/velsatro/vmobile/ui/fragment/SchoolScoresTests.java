/*
 * Lists the tests of one score step. newInstance stores the step as its toString text.
 * onCreateView rebuilds the step with Steps.createByJson, binds its tests to a
 * ScoreDetailTestAdapter, and shows the value column title only when the host Home's current
 * context enables test values.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.schoolscore.Steps;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ScoreDetailTestAdapter;

import java.util.Observable;

public class SchoolScoresTests extends FragmentBase {

	public static final String PARAM_SELECTED_SCORE_STEP = "PARAM_SELECTED_SCORE_STEP";
	private Steps selectedStep;
	private ListView tests;
	private TextView scoreValTitle;
	
	public static SchoolScoresTests newInstance(Context context, Steps step) {
		Bundle params = new Bundle();
		params.putString(PARAM_SELECTED_SCORE_STEP, step.toString());
		SchoolScoresTests schoolScoresTests = (SchoolScoresTests)Fragment.instantiate(context, SchoolScoresTests.class.getName(), params);
		return schoolScoresTests;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_score_detail_tests, container, false);
		
		// The step is rebuilt from its argument on every view creation.
		this.selectedStep = Steps.createByJson(getArguments().getString(PARAM_SELECTED_SCORE_STEP), Steps.class);
		
		this.tests = (ListView) view.findViewById(R.id.school_score_tests_list);
		this.tests.setAdapter(new ScoreDetailTestAdapter(getContext(), this.selectedStep.getSchoolTests()));
		
		scoreValTitle = (TextView) view.findViewById(R.id.school_scores_detail_test_val_title);
	    ContextResponse.EducationalContext educationalContext = ((Home)getActivity()).getCurrentContext();
	    // Any flag other than 1 makes the title INVISIBLE rather than GONE, so it keeps its space
	    // in the layout.
	    if(educationalContext.getSchoolTestValueEnabled().intValue() == 1)
	    	this.scoreValTitle.setVisibility(View.VISIBLE);
	    else
	    	this.scoreValTitle.setVisibility(View.INVISIBLE);
		
		return view;
	}

	/**
	 * Context changes are ignored; the test value flag is read only when the view is created.
	 */
	@Override
	public void update(Observable observable, Object data) {}

	@Override
	public void onBackPressed() {}
}
