/*
 * Shows the questionnaires of one survey in a list and hands the tapped one to the host listener,
 * which decides what comes next.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.ui.adapter.SurveyQuestionariesAdapter;

import java.util.Observable;

public class SurveyQuestionaries extends FragmentBase implements AdapterView.OnItemClickListener {
	public static Fragment newInstance(Context context, SurveyResponse.Pesquisa selectedPesquisa, SurveyQuestionariesListener listener) {

	    Bundle params = new Bundle();

	    // The listener and survey are kept on the instance, not in the empty Bundle. Without a
	    // survey, the list is left with no adapter.
	    SurveyQuestionaries surveyQuest = (SurveyQuestionaries)Fragment.instantiate(context, SurveyQuestionaries.class.getName(), params);
	    surveyQuest.listener = listener;
	    surveyQuest.selectedPesquisa = selectedPesquisa;

	    return surveyQuest;
	}

	private SurveyQuestionariesListener listener;
	private SurveyResponse.Pesquisa selectedPesquisa;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View view = inflater.inflate(R.layout.survey_questionaries, container, false);

	    list = (ListView)view.findViewById(R.id.survey_questionaries_list);
	    list.setOnItemClickListener(this);
	    if (selectedPesquisa != null) {
	    	list.setAdapter(new SurveyQuestionariesAdapter(getActivity(), selectedPesquisa.getQuestionarios()));
	    }
	   
	    
	    return view;
	}
	private ListView list;
	    
	@Override
	public void update(Observable observable, Object data) {

	}
	    
	@Override
	public void onBackPressed() {

		// Back pops one entry off the fragment back stack and does nothing when the stack is
		// empty.
		int count = getFragmentManager().getBackStackEntryCount();
	    
		if (count > 0) {
			getFragmentManager().popBackStack();
		}
	}
	
	public interface SurveyQuestionariesListener {
		void onSelectClick(SurveyResponse.Questionario selectedQuestionario);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is built from getQuestionarios, so each item is cast back to a Questionario
		// before it is passed to onSelectClick.
		SurveyResponse.Questionario questionario = (SurveyResponse.Questionario)parent.getItemAtPosition(position);
		
		listener.onSelectClick(questionario);
	}
}
