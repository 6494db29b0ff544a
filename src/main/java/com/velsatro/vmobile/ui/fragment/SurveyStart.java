/*
 * Shows the opening screen of a survey. It fetches the survey by id and host, shows its
 * description and an optional anonymous checkbox, and hands the survey to the host listener when
 * the user enters. Everything except the back button stays invisible until the fetch succeeds. The
 * fetched response is kept in selectedPesquisa, so a recreated view shows it again without another
 * request. The checkbox can't be toggled once any questionnaire has saved responses.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.survey.GetSurveyTask;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.ui.ActivityBase;

import java.util.Observable;

public class SurveyStart extends FragmentBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static final String PARAM_SURVEY_HOST = "PARAM_SURVEY_HOST";
	public static final String PARAM_SURVEY_ID = "PARAM_SURVEY_ID";
	public static Fragment newInstance(Context context, String idPesquisa, String surveyHost, SurveyStartListener listener) {

	    Bundle params = new Bundle();
	    // The id and host travel in the arguments Bundle and are read back in onCreateView; the
	    // listener is set only on this instance.
	    params.putString(PARAM_SURVEY_ID, idPesquisa);
	    params.putString(PARAM_SURVEY_HOST, surveyHost);
	    
	    SurveyStart surveyStart = (SurveyStart)Fragment.instantiate(context, SurveyStart.class.getName(), params);
	    surveyStart.listener = listener;
	    
	    return surveyStart;
	}
	
	private SurveyStartListener listener;
	private SurveyResponse selectedPesquisa;
	
	private TextView textViewSubtitle;
	private TextView textViewDescription;
	private TextView textViewErrorDescription;
	private TextView checkboxDescription;
	private CheckBox checkBoxAnon;
	private Button btnEnter;
	private Button btnBack;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View view = inflater.inflate(R.layout.survey_start, container, false);

	    view.findViewById(R.id.survey_btn_back).setOnClickListener(this);
	    textViewSubtitle = (TextView)view.findViewById(R.id.survey_subtitle);
	    textViewDescription = (TextView)view.findViewById(R.id.survey_description);
	    textViewErrorDescription = (TextView)view.findViewById(R.id.survey_error_description);
	    checkboxDescription = (TextView)view.findViewById(R.id.checkbox_description);
	    checkBoxAnon = (CheckBox)view.findViewById(R.id.checkBox_anon);
	    btnEnter = (Button)view.findViewById(R.id.survey_btn_enter);
	    btnBack = (Button)view.findViewById(R.id.survey_btn_back);
	    btnBack.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_textcolor), PorterDuff.Mode.SRC_IN);
	    btnEnter.setOnClickListener(this);
	    
	    textViewSubtitle.setVisibility(View.INVISIBLE);
	    textViewDescription.setVisibility(View.INVISIBLE);
	    textViewErrorDescription.setVisibility(View.INVISIBLE);
	    checkboxDescription.setVisibility(View.INVISIBLE);
	    checkBoxAnon.setVisibility(View.INVISIBLE);
	    btnEnter.setVisibility(View.INVISIBLE);
	    checkBoxAnon.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
	    checkBoxAnon.setOnCheckedChangeListener(this);
	    
	    String idPesquisa = getArguments().getString(PARAM_SURVEY_ID);
	    String surveyHost = getArguments().getString(PARAM_SURVEY_HOST);
	   
	    // A response already kept from an earlier fetch on this instance is shown directly instead
	    // of being fetched again.
	    if (selectedPesquisa == null)
	    	getSurvey(idPesquisa, surveyHost);
	    else
	    	showSurvey(selectedPesquisa);
	    
	    return view;
	}
	    
	private void btnBackClick() {
		getActivity().finish();
	}
	
	/**
	 * The progress dialog is hidden when the task reports back. With a null result nothing else is
	 * shown, while a failed response reveals the error text and logs the server message or a
	 * default.
	 */
	private void getSurvey(String idPesquisa, String host) {
		((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name),getString(R.string.wait), null);
		GetSurveyTask task = new GetSurveyTask(new TaskResult() {

			  @Override
			  public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				  if (getActivity() == null)
					  return;
				  ((ActivityBase)getActivity()).hideProgressDialog();
			      if (taskResponse.getTo() != null) {
				    final SurveyResponse surveyResponse = (SurveyResponse)taskResponse.getTo();
				 
				    if (surveyResponse.isSuccess()) {
				    	// showSurvey runs before selectedPesquisa is set. If its setChecked fires
				    	// onCheckedChanged, selectedPesquisa is still null there, so the
				    	// saved-response check finds nothing to block.
				    	showSurvey(surveyResponse);
				    	selectedPesquisa = surveyResponse;
				    } else {
				    	textViewErrorDescription.setVisibility(View.VISIBLE);
				    	Log.e("SURVEY", surveyResponse.getError() != null ? surveyResponse.getError() : "Não foi possível carregar a pesquisa.");
				    }
			      }
			  }
			});
				
		task.execute(idPesquisa, host);
	}
	
	private void showSurvey(SurveyResponse surveyResponse) {

		textViewSubtitle.setVisibility(View.VISIBLE);
		textViewDescription.setVisibility(View.VISIBLE);
		textViewErrorDescription.setVisibility(View.INVISIBLE);
		
		// The checkbox and its label appear only when the survey permits anonymity, but the
		// checked state is always copied from getAnonimo.
		if (surveyResponse.getPesquisa().getPermiteAnonimo()) {
			checkBoxAnon.setVisibility(View.VISIBLE);
			checkboxDescription.setVisibility(View.VISIBLE);
		}
		btnEnter.setVisibility(View.VISIBLE);
		
		checkBoxAnon.setChecked(surveyResponse.getPesquisa().getAnonimo());
		textViewSubtitle.setText(surveyResponse.getPesquisa().getDescricao());
		textViewDescription.setText(surveyResponse.getPesquisa().getObservacao());
	}
	
	/**
	 * Back leaves the whole activity, the same as the back button.
	 */
	@Override
	public void onBackPressed() {
		getActivity().finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		    case R.id.survey_btn_back:
		    	btnBackClick();
		    	break;
		    case R.id.survey_btn_enter:
		    	
		    	// A checked box asks for confirmation first. The cancel-labelled choice unchecks
		    	// the box, and the OK choice marks the survey anonymous and enters. An unchecked
		    	// box enters at once.
		    	if (checkBoxAnon.isChecked()) {
		    		((ActivityBase)getActivity()).showConfirmation("Pesquisa","Se marcar a opção \"anônimo\" não será possível voltar ao questionário posteriormente. Deseja proseguir ? ", 
			    			getString(R.string.cancel), new Runnable() {
								@Override
								public void run() {
									checkBoxAnon.setChecked(false);
								}
							}, getString(R.string.ok), new Runnable() {
								@Override
								public void run() {
							    	selectedPesquisa.getPesquisa().setAnonimo(true);
							    	listener.onEnterClick(selectedPesquisa.getPesquisa());
								}
							});
		    	} else
		    		listener.onEnterClick(selectedPesquisa.getPesquisa());
		    	
		    	break;
		}	
	}
	
	@Override
	public void update(Observable observable, Object data) {

	}
	
	public interface SurveyStartListener {
		void onEnterClick(SurveyResponse.Pesquisa selectedPesquisa);
		void setSelectedPesquisa(SurveyResponse.Pesquisa selectedPesquisa);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// For example, checking the box while a questionnaire has saved responses shows the toast
		// and sets the box back to false, the opposite of isChecked.
		if (existsQuestionariesResponses()) {
			Toast.makeText(getActivity(), R.string.survey_valid_anonymous_change, Toast.LENGTH_SHORT).show();
			// Revert the change without re-entering this listener
			checkBoxAnon.setOnCheckedChangeListener(null);
			checkBoxAnon.setChecked(isChecked == false ? true : false);
			checkBoxAnon.setOnCheckedChangeListener(this);
		}
	}
	
	/**
	 * Returns true at the first question, in any questionnaire, whose getWSSavedRespostas is
	 * non-empty. Returns false when nothing is loaded yet or no such question exists.
	 */
	private boolean existsQuestionariesResponses(){
		boolean existsReponses;
		if(selectedPesquisa == null){
			existsReponses = false;
		}else{
			existsReponses = false;
			for (SurveyResponse.Questionario q : selectedPesquisa.getPesquisa().getQuestionarios()) {
				for (SurveyResponse.Questao qu : q.getQuestoes()) {
					if(qu.getWSSavedRespostas() != null && qu.getWSSavedRespostas().size() > 0){
						existsReponses = true;
					}else{
						existsReponses = false;
					}
					if(existsReponses){
						break;
					}
				}
				if(existsReponses){
					break;
				}
			}
		}
		return existsReponses;
	}
}
