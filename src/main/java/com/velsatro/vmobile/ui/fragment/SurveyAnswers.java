/*
 * Walks the user through one questionnaire, one page per evaluated item, and keeps one answer
 * request per page in answers at the same position as its item in the avaliados list. onCreateView
 * creates the first entry and binds it to the list adapter. The previous and next buttons move
 * answerCurrentIndex, and each move refreshes the labels, the item name and the adapter. Moving
 * forward first posts the current entry through saveSurvey and advances only when the task reports
 * success; on the last page the save ends the flow through the host's onDone. newInstance must
 * supply selectedQuestionario, surveyHost and listener before the view is created.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.survey.SetSurveyTask;
import com.velsatro.vmobile.api.to.survey.SetSurveyAnswerRequest;
import com.velsatro.vmobile.api.to.survey.SetSurveyResponse;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.adapter.SurveyAnswersAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class SurveyAnswers extends FragmentBase implements View.OnClickListener {
	public static Fragment newInstance(Context context, SurveyResponse.Questionario selectedQuestionario, String surveyHost, SurveyAnswersListener listener) {

	    Bundle params = new Bundle();

	    // The three values below are set on the instance, not in the Bundle, which stays empty, so
	    // they live only on this fragment object. onCreateView returns the bare layout when
	    // selectedQuestionario is absent.
	    SurveyAnswers surveyAnswers = (SurveyAnswers)Fragment.instantiate(context, SurveyAnswers.class.getName(), params);
	    surveyAnswers.listener = listener;
	    surveyAnswers.selectedQuestionario = selectedQuestionario;
	    surveyAnswers.surveyHost = surveyHost;

	    return surveyAnswers;
	}
	private List<SetSurveyAnswerRequest> answers;
	/**
	 * Creates the list lazily, so callers never get null. checkAllAnswersFilled and the success
	 * path in nextButtonTouched read the field directly and need this to have run first, which
	 * onCreateView ensures.
	 */
	public List<SetSurveyAnswerRequest> getAnswers() {
		if(answers == null)
			answers = new ArrayList<SetSurveyAnswerRequest>();
		
		return answers;
	}
	public void setAnswers(List<SetSurveyAnswerRequest> answers) {
		this.answers = answers;
	}
	private Integer answerCurrentIndex;
	public Integer getAnswerCurrentIndex() {
		return answerCurrentIndex;
	}
	public void setAnswerCurrentIndex(Integer answerCurrentIndex) {
		this.answerCurrentIndex = answerCurrentIndex;
	}

	private SurveyAnswersListener listener;
	private SurveyResponse.Questionario selectedQuestionario;
	private String surveyHost;

	private Button btnPrevious;
	private Button btnNext;
	private TextView avaliadoNameTextView;
	private CustomListView answersListView;
	private TextView quetionaryNameTextView;
	private TextView avalidosCountTextView;
	
	private int currentFirstVisibleItem, currentVisibleItemCount, currentTotalItemCount;
	
	
	/**
	 * Appends only when no entry exists at awrIndex, so returning to an earlier page reuses the
	 * edited entry. The append lands at awrIndex because the index grows one step at a time after
	 * each successful save. With two entries, index 1 reuses get(1) and index 2 adds a third. With
	 * no avaliados, the entry gets a null item and a questionnaire copy built with a null code.
	 */
	private void addAnswer(Integer awrIndex) {
		SetSurveyAnswerRequest existentResp = null;
		if (getAnswers().size() >=  awrIndex+1)
		    existentResp = getAnswers().get(awrIndex);
		
		if (existentResp == null) {
		    SurveyResponse.Inscricao inc = null;
			if (selectedQuestionario.getAvaliados() != null && selectedQuestionario.getAvaliados().size() > 0)
			    inc = selectedQuestionario.getAvaliados().get(awrIndex);
		
		    SetSurveyAnswerRequest resp = new SetSurveyAnswerRequest();
		    resp.setAvaliado(inc);
		    resp.setAnonimo(listener.isSurveyAnon());
		    resp.setQuestionario(selectedQuestionario.copyWithAvaliado(inc != null ? inc.getCodObjetoAvaliado() : null));
            getAnswers().add(resp);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View view = inflater.inflate(R.layout.survey_answers, container, false);
	    if (selectedQuestionario == null)
	        return view;
	    
	    quetionaryNameTextView = (TextView)view.findViewById(R.id.survey_answers_title);
	    avaliadoNameTextView = (TextView)view.findViewById(R.id.survey_answer_avaliado_name);
	    answersListView = (CustomListView)view.findViewById(R.id.survey_answers_list);

	    btnPrevious = (Button)view.findViewById(R.id.survey_btn_prev);
	    avalidosCountTextView = (TextView)view.findViewById(R.id.avaliados_count_description);
	    btnNext = (Button)view.findViewById(R.id.survey_btn_next);
	    btnNext.setOnClickListener(this);
	    btnPrevious.setOnClickListener(this);
	    
	    answerCurrentIndex = 0;
	    
	    addAnswer(answerCurrentIndex);
	    setCorrectPreviousButtonTitle();
	    setCorrectNextButtonTitle();
	    
	    quetionaryNameTextView.setText(selectedQuestionario.getDescricao());
	    
	    // The item name and count are hidden when there are no items or the evaluated-object type
	    // is "G". INVISIBLE keeps the count's space in the layout, while GONE frees the name's.
	    if (selectedQuestionario.getAvaliados().size() == 0 || selectedQuestionario.getTipoObjetoAvaliado().equalsIgnoreCase("G")) {
	    	avaliadoNameTextView.setVisibility(View.GONE);
	    	avalidosCountTextView.setVisibility(View.INVISIBLE);
	    }
	    
	    answersListView.setAdapter(new SurveyAnswersAdapter(getActivity(), getAnswers().get(answerCurrentIndex), answersListView));
	    
	    return view;
	}
	
	/**
	 * Hides previous on the first page or when there are no items, which keeps
	 * previousButtonTouched from going below zero. Also writes the counter: index 1 of 3 items
	 * gives "2 de 3".
	 */
	void setCorrectPreviousButtonTitle() {
		if (selectedQuestionario.getAvaliados().size() > 0) {
			if (answerCurrentIndex == 0)
				btnPrevious.setVisibility(View.INVISIBLE);
			else
				btnPrevious.setVisibility(View.VISIBLE);
		} else
			btnPrevious.setVisibility(View.INVISIBLE);

		avalidosCountTextView.setText(String.format("%d de %d", answerCurrentIndex + 1, selectedQuestionario.getAvaliados().size()));
	}
	
	/**
	 * Labels next "Concluir" on the last item and "Próximo" otherwise; with 3 items, index 2 gives
	 * "Concluir". When items exist, it also shows the current item's name with the toptobottom
	 * animation and scrolls the answers back to the top.
	 */
	void setCorrectNextButtonTitle() {
		if (selectedQuestionario.getAvaliados().size() > 0) {
			if (answerCurrentIndex == selectedQuestionario.getAvaliados().size() - 1)
				btnNext.setText("Concluir");
			else
				btnNext.setText("Próximo");
			
			avaliadoNameTextView.setText(selectedQuestionario.getAvaliados().get(answerCurrentIndex).getDescricaoObjetoAvaliado());
			Animation AnimationMovepos = AnimationUtils.loadAnimation(getActivity(), R.anim.toptobottom);
			avaliadoNameTextView.startAnimation(AnimationMovepos); 
			answersListView.smoothScrollToPosition(0);
		} else
			btnNext.setText("Concluir");
	}
	
	/**
	 * There is no bound check here, so it relies on the previous button being invisible at index
	 * 0. The entry at the lower index always exists, because entries are only added going forward.
	 */
	void previousButtonTouched() {
		answerCurrentIndex =  answerCurrentIndex - 1;
	    setCorrectPreviousButtonTitle();
	    setCorrectNextButtonTitle();
	    answersListView.setAdapter(new SurveyAnswersAdapter(getActivity(), getAnswers().get(getAnswerCurrentIndex()), answersListView));
	}
	
	void nextButtonTouched() {
		
		if (selectedQuestionario.getAvaliados().size() > 0 || selectedQuestionario.getAvaliados().size() == 0) {
			
			// Last evaluated item (or none at all): save and finish
			if (answerCurrentIndex == selectedQuestionario.getAvaliados().size() - 1 || selectedQuestionario.getAvaliados().size() == 0) {
				// Disabled before the final save so it runs once; the dialog ends the flow through
				// onDone.
				btnNext.setEnabled(false);
				// The last page saves without checking required answers. The dialog's OK runs
				// onDone whether or not the save succeeded, and the button is never re-enabled.
				saveSurvey(new SaveSurveyListener() {
					@Override
					public void onComplete(Boolean succses) {
						// The task may finish after the fragment is detached; with no activity, no
						// dialog is shown and onDone is not called.
						if (getActivity() == null)
							return;
						String statusText = "Pesquisa salva.";
						if (succses == false)
							statusText = "Ocorreu um erro ao tentar salvar esta pesquisa.";
						((ActivityBase)getActivity()).showInformation("Pesquisa", statusText, getString(R.string.ok), new Runnable() {
							@Override
							public void run() {
								listener.onDone();
							}
						});
					}
				});
				return;
			}
		}
		// For items before the last, the current entry is saved first. Once the save succeeds the
		// page advances and the next entry is created.
		final SurveyListener confirmListener = new SurveyListener() {
			@Override
			public void onConfirm(Boolean confirmed) {
				if (confirmed) {
					btnNext.setEnabled(false);
					saveSurvey(new SaveSurveyListener() {
						@Override
						public void onComplete(Boolean succses) {
							// Re-enabled before the detach check, so a failed save leaves the
							// button usable for a retry. On failure the index and page stay
							// unchanged.
							btnNext.setEnabled(true);
							if (getActivity() == null)
								return;
							if (succses == false) {
								((ActivityBase)getActivity()).showInformation("Pesquisa", "Ocorreu um erro ao tentar salvar esta pesquisa.", getString(R.string.ok), new Runnable() {
									@Override
									public void run() {
									}
								});
								return;
							}
							
							answerCurrentIndex++;
							addAnswer(answerCurrentIndex);
							
							setCorrectPreviousButtonTitle();
							setCorrectNextButtonTitle();
						    answersListView.setAdapter(new SurveyAnswersAdapter(getActivity(), answers.get(answerCurrentIndex), answersListView));
						}
					});
				}
			}
		};
		
		// Missing required answers only ask for confirmation. OK continues the same save as for a
		// complete page, and cancel does nothing.
		if (checkAllAnswersFilled() == false)
			((ActivityBase)getActivity()).showConfirmation("Pesquisa", "Existem questões obrigatórias não respondidas. Deseja proseguir ? ", getString(R.string.ok), new Runnable() {
				@Override
				public void run() {
					confirmListener.onConfirm(true);
				}
			}, getString(R.string.cancel), new Runnable() {
				
				@Override
				public void run() {
				}
			});
		else
			confirmListener.onConfirm(true);
	}
	
	
	/**
	 * Checks only the current page's entry. A required question with at least one option counts as
	 * answered when any option has a non-null getResposta. Questions with no options are skipped,
	 * and the loop stops at the first unanswered one.
	 */
	Boolean checkAllAnswersFilled() {
		
		List<SurveyResponse.Questao> questaos = answers.get(answerCurrentIndex).getQuestionario().getQuestoes();
		Boolean allAnswersFilled = true;
	    for (SurveyResponse.Questao questao : questaos) {
			if (questao.getObrigatoria() && questao.getOpcaos().size() > 0) {
												
				SurveyResponse.Predicate<SurveyResponse.OpcaoQuestao> validInscricaoPredicate = new SurveyResponse.Predicate<SurveyResponse.OpcaoQuestao>() {
				    @Override
				    public boolean apply(SurveyResponse.OpcaoQuestao t) {
				        return t.getResposta() != null;
				    }
				};
	
				List<SurveyResponse.OpcaoQuestao> result = new ArrayList<SurveyResponse.OpcaoQuestao>(SurveyResponse.filter(questao.getOpcaos(), validInscricaoPredicate));
	
				if (result.size() == 0) {
					allAnswersFilled = false;
					break;
				}
			}
		}
		
		return allAnswersFilled;
	}
	
	/**
	 * Sends the current entry's toString() and the host to SetSurveyTask. A null result, or one
	 * whose isSuccess is false, reaches the listener as false.
	 */
	private void saveSurvey(final SaveSurveyListener listener) {
		SetSurveyTask task = new SetSurveyTask(new TaskResult() {
			
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				SetSurveyResponse surveyResponse = (SetSurveyResponse)taskResponse.getTo();
				if (surveyResponse != null && surveyResponse.isSuccess())
					listener.onComplete(true);
				else
					listener.onComplete(false);
			}
		});
		
		task.execute(getAnswers().get(answerCurrentIndex).toString(), surveyHost);
	}
	
	@Override
	public void update(Observable observable, Object data) {

	}
	    
	@Override
	public void onBackPressed() {

		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		    case R.id.survey_btn_prev:
		    	previousButtonTouched();
		    	break;
		    case R.id.survey_btn_next:
		    	nextButtonTouched();
		    	break;
		}	
	}
	
	/**
	 * Supplied through newInstance: isSurveyAnon sets the flag on every new entry, and onDone ends
	 * the flow after the final save's dialog.
	 */
	public interface SurveyAnswersListener {
		void onDone();
		Boolean isSurveyAnon();
	}

	public interface SurveyListener {
		void onConfirm(Boolean confirmed);
	}
	
	public interface SaveSurveyListener {
		void onComplete(Boolean succses);
	}
}
