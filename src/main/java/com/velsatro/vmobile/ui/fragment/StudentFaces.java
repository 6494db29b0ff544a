/*
 * Shows a paged list of student faces for one report, loading more entries when the user scrolls
 * to the end. The report travels in the fragment arguments as its string form and is read back as
 * JSON in onCreateView, which then schedules the first load. Every load goes through
 * getStudentFacesTask: a null faceId replaces the list, while a face id requests the next page,
 * which is appended to the shared facesResponse item list behind the adapter. Pull-to-refresh
 * reloads the whole list without a dialog.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.reports.GetStudentsFacesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.faces.Face;
import com.velsatro.vmobile.api.to.faces.FacesResponse;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.FacesAdapter;

import java.util.Observable;

public class StudentFaces extends FragmentBase {

	/**
	 * First visible position at the last idle scroll; a larger position at the next idle means the
	 * user scrolled down.
	 */
	int lastFirstVisibleItem;
	
	public static final String PARAM_REPORT = "PARAM_REPORT";

	private ListView listView;
	private TextView navbarTitle;
	
	private Report selectedReport;
	private FacesResponse facesResponse;
	private FacesAdapter adapter;

	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	private UserContext userContext;
	
	/**
	 * Report.toString() must produce JSON that Report.createByJson can read back in onCreateView.
	 */
	public static Fragment newInstance(Context context, Report selectedReport) {
		Bundle args = new Bundle();
		args.putString(StudentFaces.PARAM_REPORT, selectedReport.toString());
		
		StudentFaces f = (StudentFaces) Fragment.instantiate(context, StudentFaces.class.getName(), args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.students_faces, container, false);

		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home) getActivity()).getCurrentContext();
		userContext = new UserContext(educationalContext);
		
		selectedReport = Report.createByJson(getArguments().getString(PARAM_REPORT), Report.class);
		
		listView = (ListView)view.findViewById(R.id.faces_list);
		listView.setOnScrollListener(getScrollListener());
		navbarTitle = (TextView)view.findViewById(R.id.faces_nav_bar_title);
		// The title is the report description in upper case; a null description would throw here.
		navbarTitle.setText(selectedReport.getDescricao().toUpperCase());
		
		((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The first load is posted 500 ms after the view is created, and
				// getStudentsFacesWithProgress then adds its own DefaulOperationDelay() before
				// starting the task.
				getStudentsFacesWithProgress(credentials, userContext, null, null);
			}
		}, 500);
		
		swipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A null faceId means a full reload, replacing the adapter; no dialog is shown
				// here.
				getStudentFacesTask(credentials, userContext, null, null);
			}
		});
		swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);
		
		return view;
	}

	private AbsListView.OnScrollListener getScrollListener() {
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is AbsListView.SCROLL_STATE_IDLE, so paging is checked only once
				// scrolling stops.
				if(scrollState == 0 && view.getId() == listView.getId()){
					int currentFirstVisibleItem = listView.getFirstVisiblePosition();
	            
					if (currentFirstVisibleItem > lastFirstVisibleItem) {
						Log.i("a", "scrolling down...");
	            
						int count = listView.getCount();
						// Example: with 20 rows, a last visible position of 19 is at least 19, so
						// the face at 19 supplies the userId for the next page. The lookup uses
						// facesResponse items, which assumes the list rows and those items share
						// positions.
						if (listView.getLastVisiblePosition() >= count - 1) {
							Log.i("", "loading more data");
							Face f = facesResponse.getItems().get(listView.getLastVisiblePosition());
							
							getStudentFacesTask(credentials, userContext, String.valueOf(f.getUserId()), new Runnable() {
				                  
								@Override
								public void run() { }
							});
						}
					}
	            
					lastFirstVisibleItem = currentFirstVisibleItem;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		};

		return onScrollListener;
	}
	
	/**
	 * Both the outer and the posted Runnable check getActivity(), because the fragment may be
	 * detached during the delay. Cancelling the dialog cancels the task and also backs out of the
	 * screen through Home.
	 */
	private void getStudentsFacesWithProgress(final UserCredentials credentials, final UserContext userContext, final String faceId, final Runnable completeCallback) {
		if (getActivity() == null)
			return;

		((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null)
					return;
				service = getStudentFacesTask(credentials, userContext, faceId, completeCallback);
				
				((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						service.cancel(true);
						((Home)getActivity()).onBackPressed();
					}
				
				});
			}
		
		}, DefaulOperationDelay());
	}
	
	/**
	 * faceId is passed as the third task argument and may be null. An empty or unsuccessful
	 * response shows the error toast, even when it is a page request that found no more faces.
	 */
	public AsyncTask<?,?,?> getStudentFacesTask(final UserCredentials credentials, final UserContext userContext, final String faceId, final Runnable callBack){
		
		GetStudentsFacesTask task = new GetStudentsFacesTask(new TaskResult() {

			@Override
			public void onTaskResult(AsyncTask<?,?,?> task, TaskResponse taskResponse) {
				if (getActivity() == null)
					return;
				try {
					finishFragment();

					if (taskResponse.getTo() != null) {
						FacesResponse response = (FacesResponse)taskResponse.getTo();
						if(response.getSuccess() && response.getItems() != null && response.getItems().size() > 0) {
							if(faceId == null){
								facesResponse = response;
								// The adapter gets the fragment's own userContext field, not the
								// parameter; in the calls made here both are the same object.
								adapter = new FacesAdapter(getActivity(), facesResponse.getItems(), credentials, StudentFaces.this.userContext);
								listView.setAdapter(adapter);
							} else {
								// Page results are added to the list the adapter already holds, so
								// notifyDataSetChanged is enough to show them.
								for(Face face : response.getItems())
									facesResponse.getItems().add(face);
								adapter.notifyDataSetChanged();
							}
						} else
							showStudentFacesTaskError();
						
					} else
						showStudentFacesTaskError();
					
					// The callback runs after both success and error, but not if an exception is
					// thrown first.
					if(callBack != null)
						callBack.run();
					
				} catch (Exception e) {
					e.printStackTrace();
					showStudentFacesTaskError();
				}
			}

		});
		
		return task.execute(credentials.toString(), userContext.toString(), faceId);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void showStudentFacesTaskError() {
		Toast.makeText(getActivity(), "Sem dados do Carômetro no momento.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		// Nulls only the data; the adapter and visible list stay until the next full load.
		facesResponse = null;
	}
	
}
