/*
 * Shows the user's reports as an expandable list grouped by category, and sends a tapped report
 * either to a native screen or to a parameter step. GetReportsTask fetches the report list, which
 * is kept in static fields. The list therefore outlives each fragment instance until clear() or an
 * Observable notification from Home's context observer nulls it, and the next init() then reloads
 * it. Tapping a non-native report fetches its parameters. If they can all be bound automatically,
 * the report is built here; otherwise the report and its parameter response go to the
 * SearchListener.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.reports.GetReportParametersTask;
import com.velsatro.vmobile.api.task.reports.GetReportsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Category;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SubCategoryAdapter;

import java.util.List;
import java.util.Observable;

public class Search extends FragmentBase implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private TextView txtTitle;
	private ExpandableListView listView;
	
	/**
	 * Static, so the adapter from an earlier instance still exists when a new instance runs
	 * init(); init() uses it only as a sign that the list has been shown before.
	 */
	private static SubCategoryAdapter subCategoryAdapter;
	/**
	 * Cached report list shared by all instances; null means the next init() fetches again.
	 */
	private static ReportResponse reportResponse;
	
	private ContextResponse.EducationalContext educationalContext;
	private UserCredentials credentials;
	
	private SearchListener listener;

	/**
	 * The listener is set on the instance rather than stored in the arguments. The fragment is
	 * also registered on Home's context observer, so a context change nulls the cached reports;
	 * the context must be a Home or the cast fails.
	 */
	public static Fragment newInstance(Context context, SearchListener listener) {
		Search f = (Search) Fragment.instantiate(context, Search.class.getName(), new Bundle());
		f.listener = listener;
		((Home)context).getContextObserver().addObserver(f);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search, container, false);

		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home) getActivity()).getCurrentContext();
		
		txtTitle = (TextView) view.findViewById(R.id.search_title);
		String title = getString(R.string.reports_choice_titulo_lista);
		txtTitle.setText(title);

		listView = (ExpandableListView) view.findViewById(R.id.search_list);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		
		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clear();
				// false skips the progress dialog, because the swipe spinner already shows the
				// fetch in progress.
				getReports(false);
			}
		});
		swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		init();
	}

	/**
	 * Called on every onStart. With no cached response it fetches with a dialog. With a cached
	 * response it redraws only if an adapter exists, so a cache without an adapter shows nothing
	 * and fetches nothing.
	 */
	public void init() {
		if(reportResponse == null)
			getReports(true);
		else {
			if(subCategoryAdapter != null)
				showReports(reportResponse);
		}
	}
	
	public static void clear() {
		reportResponse = null;
	}
	
	/**
	 * When offline it stops the swipe spinner so a pull-to-refresh does not stay spinning, shows a
	 * toast, and starts no task.
	 */
	private void getReports(Boolean showProgress) {
		if(!NetworkHelper.isOnline(getActivity())) {
			swipeContainer.setRefreshing(false);
			Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
			return;
		}

		if(showProgress) {
			((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The task is stored in service before the dialog opens, so cancelling the
					// dialog cancels this exact task. The dialog is shown only while the fragment
					// is still added to its activity.
					service = getReportsTask();
					if(isAdded())
						((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
		
							@Override
							public void onCancel(DialogInterface arg0) {
								service.cancel(true);
							}
						});
				}

			}, 0);
		} else {
			getReportsTask();
		}
	}
	
	/**
	 * Starts the fetch immediately and returns the running task. Credentials and context are sent
	 * as their string forms, credentials first.
	 */
	private AsyncTask<?, ?, ?> getReportsTask() {
		final UserContext userContext = new UserContext(educationalContext);

		return new GetReportsTask(new TaskResult() {

			@Override
			public void onTaskResult(AsyncTask<?,?,?> task, TaskResponse taskResponse) {
				try {
					finishFragment();
					swipeContainer.setRefreshing(false);
					
					if(taskResponse.getTo() != null) {
						// A null payload leaves the previous cache and list untouched; only a
						// non-null result replaces the static cache and redraws.
						reportResponse = (ReportResponse)taskResponse.getTo();
						showReports(reportResponse);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).execute(credentials.toString(), userContext.toString());
	}
	
	/**
	 * Unlike getReports, this always shows a blocking dialog, and cancelling it cancels the
	 * parameter task.
	 */
	public void getReportParameters(Report selectedReport) {
		
		if(!NetworkHelper.isOnline(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
			return;
		}
		
		final AsyncTask<?, ?, ?> service = getReportParametersTask(selectedReport);

		((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				service.cancel(true);
			}
		});
	}
	
	/**
	 * The task receives three strings: the credentials, the context, and the report's SQL id.
	 */
	private AsyncTask<?, ?, ?> getReportParametersTask(final Report selectedReport) {
		final UserContext userContext = new UserContext(this.educationalContext);

		return new GetReportParametersTask(new TaskResult() {

			@Override
			public void onTaskResult(AsyncTask<?,?,?> task, TaskResponse taskResponse) {
				try {
					
					if(taskResponse.getTo() != null) {
					    final ReportParamResponse reportParamResponse = (ReportParamResponse)taskResponse.getTo();
					    if(TextUtils.isEmpty(reportParamResponse.getError())) {
						    // bindParameters returns the parameters it could fill for this user
						    // and context. Its size is compared with the report's parameter count
						    // to decide whether user input is needed.
						    List<Param> listParams = ((ActivityBase)getActivity()).bindParameters(credentials, educationalContext, reportParamResponse.getReportParams());
						    
							// builds directly if all parameters are loaded
						    if((listParams != null && (listParams.size() == reportParamResponse.getReportParams().size()))
								|| (reportParamResponse.getReportParams().size() == 0))
						    	buildReport(credentials, userContext, selectedReport, getParamsJson(listParams));
						    else {
						    	// Example: a report with 3 parameters of which 2 were bound does
						    	// not match, so the listener gets the report and the full response
						    	// to collect the rest. With 0 parameters the report is built here
						    	// even if listParams is null.
						    	finishFragment();
							    if(listener != null)
							    	listener.onSelectReportWithParameters(selectedReport, reportParamResponse);
						    }
						    
					    } else {
					    	finishFragment();
					    	Toast.makeText(getActivity(), reportParamResponse.getError(), Toast.LENGTH_LONG).show();
					    }
					} else {
						finishFragment();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).execute(new String[] { credentials.toString(), userContext.toString(), Integer.toString(selectedReport.getIdSql()) });
	}

	/**
	 * Category.createByReports builds a tree; only its subcategories become the list's groups. The
	 * adapter is rebuilt each time with the current credentials and context.
	 */
	private void showReports(ReportResponse reportResponse) {
		Category c = Category.createByReports(reportResponse);

		List<Category> subCategoryList = c.getSubCategory();
		UserContext userContext = new UserContext(educationalContext);
		subCategoryAdapter = new SubCategoryAdapter(getActivity(), subCategoryList, credentials, userContext);
		listView.setAdapter(subCategoryAdapter);

		// Every group is expanded up front; onGroupClick consumes group taps, so the groups stay
		// open.
		for(int i=0; i < subCategoryAdapter.getGroupCount(); i++)
			listView.expandGroup(i);
	}

	@Override
	public void onBackPressed() { }
	
	@Override
	public boolean canBack() {
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Returning false in every case leaves the click unconsumed by this handler.
		final Category category = (Category) subCategoryAdapter.getChild(groupPosition, childPosition);
		if(category.getReport() == null)
			return false;
		// A native report is routed by its tipo letter, compared case-insensitively. A letter
		// matching none of the five branches does nothing, and with no listener set nothing
		// happens either.
		if(category.getReport().isNative()) { 

			if(category.getReport().getTipo().equalsIgnoreCase("E")) {
				if(listener != null)
					listener.onSelectReportClassTimeNative(category.getReport());
			
			} else if(category.getReport().getTipo().equalsIgnoreCase("A")) {
				if(listener != null)
					listener.onSelectReportClassEventNative(category.getReport());
			
			} else if(category.getReport().getTipo().equalsIgnoreCase("J")) {
				if(listener != null)
					listener.onSelectReportSchoolFinanceEntriesNative(category.getReport());
				
			} else if(category.getReport().getTipo().equalsIgnoreCase("H")) {
				if(listener != null)
					listener.onSelectReportSchoolScoresNative(category.getReport());
				
			} else if(category.getReport().getTipo().equalsIgnoreCase("C")) {
				if(listener != null)
					listener.onSelectReportFacesNative(category.getReport());
			}
		} else {
			// Non-native reports go through the network parameter lookup instead.
			getReportParameters(category.getReport());
		}
		
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true marks the group click as handled, so ExpandableListView does not collapse
		// or expand the group.
		return true;
	}
	
	/**
	 * Implemented by the host. Only onSelectReportWithParameters carries the parameter response;
	 * the native callbacks get just the report.
	 */
	public interface SearchListener {
		void onSelectReportWithParameters(Report selectedReport, ReportParamResponse reportParamResponse);
		void onSelectReportClassTimeNative(Report report);
		void onSelectReportClassEventNative(Report report);
		void onSelectReportSchoolFinanceEntriesNative(Report report);
		void onSelectReportSchoolScoresNative(Report report);
		void onSelectReportFacesNative(Report report);
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		// Only clears the cache; the visible list stays until the next init() fetches again.
		reportResponse = null;
	}

}
