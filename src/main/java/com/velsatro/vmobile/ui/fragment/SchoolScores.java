/*
 * Lists the disciplines and their scores for one report, loaded through GetSchoolScoresTask and
 * cached in schoolScoresResponse so a rebuilt view can rebind without a new request. onCreateView
 * starts the first load under a progress dialog, and the swipe gesture reloads without one.
 * Tapping a discipline that has steps passes it and the legend text to the SchoolScoresListener.
 * The fragment subscribes to the host Home's context observable when created and unsubscribes in
 * onDestroy, and each notification drops the cache so the next load goes back to the server.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.school.GetSchoolScoresTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.api.to.schoolscore.SchoolScoresResponse;
import com.velsatro.vmobile.api.to.schoolscore.Subtitles;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ScoresAdapter;
import com.velsatro.vmobile.ui.widget.CustomButton;
import com.velsatro.vmobile.ui.widget.CustomListView;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.Observable;

public class SchoolScores extends FragmentBase implements android.widget.AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Argument key for the report, stored as its toString text and read back through
	 * Report.createByJson in onCreateView.
	 */
	public static final String PARAM_REPORT = "PARAM_REPORT";
	
	private CustomListView listView;
	private Report report;
	private Button btnSubtitle;
	/**
	 * Legend with one "title = description" line per subtitle; it stays null until a fetch
	 * succeeds.
	 */
	private String subtitleText;
	
	/**
	 * Last response received; it is reused when the view is recreated and cleared by update.
	 */
	private SchoolScoresResponse schoolScoresResponse;
	/**
	 * Assigned directly by newInstance rather than through the arguments bundle, so an instance
	 * the framework recreates from its arguments has no listener.
	 */
	private SchoolScoresListener schoolScoresListener;
	
	public interface SchoolScoresListener {
		public void onSchoolScoreClick(Disciplines discipline, String subtitle);
	}
	
	/**
	 * Puts the report in the arguments, attaches the listener and subscribes the fragment to
	 * context changes; context must be a Home for the cast.
	 */
	public static Fragment newInstance(Context context, SchoolScoresListener schoolScoresListener, Report report) {
		Bundle params = new Bundle();
		params.putString(PARAM_REPORT, report.toString());
		SchoolScores schoolScores = (SchoolScores)Fragment.instantiate(context, SchoolScores.class.getName(), params);
		schoolScores.schoolScoresListener = schoolScoresListener;
		((Home)context).getContextObserver().addObserver(schoolScores);
		return schoolScores;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_scores, container, false);
		
		this.report = Report.createByJson(getArguments().getString(PARAM_REPORT), Report.class);
		
		btnSubtitle = (CustomButton)view.findViewById(R.id.school_scores_btn_subtitle);
		btnSubtitle.setOnClickListener(this);
		// Stays hidden until a load yields disciplines; the result handler or the cache path then
		// shows it.
		btnSubtitle.setVisibility(View.INVISIBLE);
		
        this.listView = (CustomListView) view.findViewById(R.id.school_scores_list);
        this.listView.setOnItemClickListener(this);
        this.listView.setFocusable(false);
        // The first load shows the dialog unless a usable cached response exists, and the empty
        // Runnable makes the completion callback do nothing.
        this.getSchoolScores(((Home)getActivity()).getCredentials(), ((Home)getActivity()).getCurrentContext(), true, new Runnable() {
			@Override
			public void run() {}
		});
        
        CustomTextView scoresTitle = (CustomTextView)view.findViewById(R.id.school_scores_title);
        scoresTitle.setText(report.getDescricao().toUpperCase());
        
        swipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh always queries the server, with no dialog and no completion
				// callback.
				getSchoolScores(((Home)getActivity()).getCredentials(), ((Home)getActivity()).getCurrentContext(), false, null);
			}
		});
        swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);
        
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Disciplines selectedDiscipline = (Disciplines)parent.getItemAtPosition(position);
		// Disciplines with no steps have no detail to open, so taps on them are ignored.
		if(selectedDiscipline.getSteps().size() > 0){
			this.schoolScoresListener.onSchoolScoreClick(selectedDiscipline, this.subtitleText);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.school_scores_btn_subtitle:
				this.btnShowSubtitleClick();
				break;
		}
	}
	
	private void btnShowSubtitleClick() {
		((ActivityBase)getActivity()).showInformation("Legenda", this.subtitleText, getString(R.string.ok), null);
	}
	
	/**
	 * When showProgress is false, a task starts at once; when it is true, the cache decides
	 * between a delayed request under a progress dialog and a rebind from the cache.
	 */
	private void getSchoolScores(UserCredentials credentials, ContextResponse.EducationalContext context, boolean showProgress, final Runnable complete) {
		if(showProgress) {
			// The cache is usable only if it is non-null, successful and holds at least one
			// discipline; any other state triggers a fetch.
			if(this.schoolScoresResponse == null || !this.schoolScoresResponse.getSuccess()
			|| this.schoolScoresResponse.getDisciplines() == null || this.schoolScoresResponse.getDisciplines().size() <= 0) {
				((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The delayed run can fire after the fragment has left its activity, so it
						// returns early instead of using a null activity.
						if (getActivity() == null)
							return;
						// The task is kept in service so the dialog's cancel listener can stop it
						// before navigating back.
						service = getSchoolScoresTask(credentials, context, complete);
						((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), 
								new DialogInterface.OnCancelListener() {						
							@Override
							public void onCancel(DialogInterface dialog) {
								service.cancel(true);
								((Home)getActivity()).onBackPressed();
							}
						});
					}
				}, this.DefaulOperationDelay());
			} else {
				// On the cache path, subtitleText still holds the legend from the earlier fetch,
				// so the button can be shown at once.
				this.btnSubtitle.setVisibility(View.VISIBLE);
				((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (getActivity() == null)
							return;
						// The third adapter argument turns the absence column on only when the
						// context flag equals 1.
						listView.setAdapter(new ScoresAdapter(getActivity(), schoolScoresResponse.getDisciplines(),
								((Home)getActivity()).getCurrentContext().getSchoolAbscenseEnabled() == 1));
					}
				}, 200);
			}
		} else {
			this.getSchoolScoresTask(credentials, context, complete);
		}
	}

	private AsyncTask<?,?,?> getSchoolScoresTask(
			UserCredentials credentials, ContextResponse.EducationalContext context, final Runnable complete) { 
		// This handler runs for every outcome; any exception is only printed, and one thrown
		// before the end skips complete.
		return new GetSchoolScoresTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?,?,?> asyncTask, TaskResponse taskResponse) {
				try {
					finishFragment();
					// A null payload and an unsuccessful or empty response both end in the same
					// toast, but only the second also hides the legend button.
					if(taskResponse.getTo() != null) {
						schoolScoresResponse = (SchoolScoresResponse)taskResponse.getTo();
						if(schoolScoresResponse.getSuccess()
						&& schoolScoresResponse.getDisciplines() != null 
						&& schoolScoresResponse.getDisciplines().size() > 0) {
							btnSubtitle.setVisibility(View.VISIBLE);
							listView.setAdapter(new ScoresAdapter(getActivity(), schoolScoresResponse.getDisciplines(),
									((Home)getActivity()).getCurrentContext().getSchoolAbscenseEnabled() == 1));
							// The legend is rebuilt from scratch: subtitles X/x and Y/y give "X =
							// x\nY = y\n".
							subtitleText = new String();
							for(Subtitles sub : schoolScoresResponse.getSubtitles()){
								subtitleText = subtitleText.concat(sub.getTitle() + " = " + sub.getDescription() + "\n");
							}
						} else {
							btnSubtitle.setVisibility(View.INVISIBLE);
							showScoresTaskError();
						}
					} else {
						showScoresTaskError();
					}
					if(complete != null) {
						complete.run();
					}
				} catch(Exception ex) {	ex.printStackTrace(); }
			}
		}).execute(credentials.toString(), context.toString());
	}
	
	private void showScoresTaskError() {
		Toast.makeText(getActivity(), "Sem Notas no momento.", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onBackPressed() {}

	/**
	 * Unsubscribes from the context observable before the base teardown so notifications stop
	 * reaching a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		((Home)getActivity()).getContextObserver().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * A context change clears the cache, which forces the next load with showProgress to fetch
	 * again.
	 */
	@Override
	public void update(Observable observable, Object data) {
		schoolScoresResponse = null;
	}
}
