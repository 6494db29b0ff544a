/*
 * Hosts a survey as three fragment sections that take turns in one container. START chooses a
 * pesquisa, QUESTIONARIES chooses one of its questionarios, and ANSWERS fills it in. Listener
 * callbacks write the chosen items into activity fields, and selectSection reads those fields to
 * build the next section. A pesquisa with exactly one questionario skips the list on the way in,
 * on Back and when answering is done.
 */
package com.velsatro.vmobile.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.fragment.SurveyAnswers;
import com.velsatro.vmobile.ui.fragment.SurveyQuestionaries;
import com.velsatro.vmobile.ui.fragment.SurveyStart;

public class Survey extends ActivityBase {
	public enum Section {
		START, QUESTIONARIES, ANSWERS
	}

	private String surveyId;
	private SurveyResponse.Pesquisa selectedPesquisa;
	private Fragment fragmentStart;
	private String surveyHost;
	private SurveyResponse.Questionario selectedQuestionario;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();
		setContentView(R.layout.survey);

		// Both extras are handed to the start section, and the host also goes to the answers
		// section.
		surveyId = getIntent().getStringExtra("survey_id");
		surveyHost = getIntent().getStringExtra("survey_host");

		// A recreated activity starts over: the sections the system restored hold neither their
		// listeners nor the selection, so they are popped before they are shown.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		selectSection(Section.START);
	}

	/**
	 * Each call replaces the container and pushes a back-stack entry named after the section. A
	 * QUESTIONARIES or ANSWERS fragment already present under that tag is removed and rebuilt from
	 * the current selection; a START fragment found under its tag is reused.
	 */
	public void selectSection(Section section) {
		boolean addToStack = true;
		String tag = section.toString();

		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null && !section.equals(Section.START)) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}
		switch (section) {
		case START:
			if (fragment == null) {
				fragment = SurveyStart.newInstance(this, surveyId, surveyHost, getSurveyStartListener());
			}
			break;
		case QUESTIONARIES:
			fragment = SurveyQuestionaries.newInstance(this, selectedPesquisa, getSurveyQuestionariesListener());
			break;
		case ANSWERS:
			fragment = SurveyAnswers.newInstance(this, selectedQuestionario, surveyHost, getSurveySurveyAnswersListener());
			break;
		}

		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.survey_container, fragment, tag);
			if (addToStack)
				ft.addToBackStack(tag);
			ft.commit();
		}
	}

	private SurveyStart.SurveyStartListener getSurveyStartListener() {
		return new SurveyStart.SurveyStartListener() {

			@Override
			public void setSelectedPesquisa(SurveyResponse.Pesquisa pesquisa) {
				selectedPesquisa = pesquisa;
			}

			@Override
			public void onEnterClick(SurveyResponse.Pesquisa pesquisa) {
				selectedPesquisa = pesquisa;
				// Example: one questionario selects item 0 and goes straight to ANSWERS; three
				// questionarios show QUESTIONARIES so the user can pick one.
				if (pesquisa.getQuestionarios().size() == 1) {
					selectedQuestionario = pesquisa.getQuestionarios().get(0);
					selectSection(Section.ANSWERS);
				} else {
					selectSection(Section.QUESTIONARIES);
				}
			}
		};
	}
	
	private SurveyQuestionaries.SurveyQuestionariesListener getSurveyQuestionariesListener() {
		return new SurveyQuestionaries.SurveyQuestionariesListener() {
			
			@Override
			public void onSelectClick(SurveyResponse.Questionario questionario) {
				selectedQuestionario = questionario;
				selectSection(Section.ANSWERS);
			}
		};
	}
	
	private SurveyAnswers.SurveyAnswersListener getSurveySurveyAnswersListener() {
		return new SurveyAnswers.SurveyAnswersListener() {
			
			@Override
			public void onDone() {
				// When answering is done, a pesquisa with one questionario closes the activity;
				// otherwise the list of questionarios is shown again.
				if (selectedPesquisa.getQuestionarios().size() == 1)
					finish();
				else
					selectSection(Section.QUESTIONARIES);
			}

			@Override
			public Boolean isSurveyAnon() {
				return selectedPesquisa.getAnonimo();
			}
		};
	}

	/**
	 * Back does not call super. The fragment under the top entry's tag decides the step: start
	 * closes the activity, the list returns to START, and the answers section returns to START or
	 * the list depending on how many questionarios there are. Each step pushes a new entry instead
	 * of popping one. With an empty back stack, Back does nothing.
	 */
	@Override
	public void onBackPressed() {
		FragmentBase fragmentBase;
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			String tag = getSupportFragmentManager()
					.getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
			// Casts to FragmentBase, so every section fragment must extend it.
			fragmentBase = (FragmentBase) getSupportFragmentManager().findFragmentByTag(tag);

			if (fragmentBase instanceof SurveyStart) {
				finish();
			} else if (fragmentBase instanceof SurveyQuestionaries) {
				selectSection(Section.START);
			} else if (fragmentBase instanceof SurveyAnswers) {
				if (selectedPesquisa.getQuestionarios().size() == 1)
					selectSection(Section.START);
				else
					selectSection(Section.QUESTIONARIES);
			}
		}
	}

}
