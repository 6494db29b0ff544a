/*
 * Shows a report's school schedule events in an expandable list and can copy chosen events into a
 * local device calendar. onCreateView reads the credentials and context from the Home activity,
 * rebuilds the Report from the arguments and starts GetSchoolScheduleEventsTask; its callback
 * stores the result in the response field and builds a ClassEventAdapter. The sync button, once
 * calendar permission is granted, toggles an editing mode in which each event's synced flag is
 * first set from matching calendar entries. Confirming the sync runs SyncTask, which rewrites the
 * calendar from those flags. The response field is shared by the adapter, the mark-all checkbox,
 * fetchSyncedEvents and doSync, so an event list must have loaded before they run.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.school.GetSchoolScheduleEventsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.schoolschedule.ClassEventResponse;
import com.velsatro.vmobile.api.to.schoolschedule.Events;
import com.velsatro.vmobile.api.to.schoolschedule.GroupsEvents;
import com.velsatro.vmobile.events.LocalCalendar;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ClassEventAdapter;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.TimeZone;

public class ClassEvents extends FragmentBase implements ExpandableListView.OnGroupClickListener {

	/**
	 * Tests one element against a start and an end time in epoch milliseconds; eventExist uses it
	 * to match calendar rows against schedule events.
	 */
	public interface PredicateEvent<T> {
		boolean apply(T t, long startDate, long endDate);

	}

	public static final String PARAM_REPORT = "PARAM_REPORT";

	/**
	 * The report travels as its toString text and is rebuilt by Report.createByJson in
	 * onCreateView, so that text must be JSON that createByJson accepts. Fragment.instantiate puts
	 * the bundle in the arguments, so the framework can recreate the fragment with the same
	 * report.
	 */
	public static Fragment newInstance(Context context, Report report) {

		Bundle params = new Bundle();
		params.putString(PARAM_REPORT, report.toString());

		ClassEvents classEvents = (ClassEvents) Fragment.instantiate(context,
				ClassEvents.class.getName(), params);

		return classEvents;

	}

	private UserCredentials credentials;

	private ContextResponse.EducationalContext educationalContext;

	private Report report;

	private ExpandableListView listView;

	private ImageButton btnSync;

	private ClassEventResponse response;

	private ClassEventAdapter adapter;

	private LinearLayout syncToolbar;

	private CheckBox checkboxMarkAll;

	private Button btnDoSync;

	/**
	 * True while the sync toolbar is shown; it is passed to each new adapter so rows built after a
	 * refresh keep the current mode.
	 */
	private boolean isEditing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.class_event, container, false);

		// The host activity must be Home; these casts fail for any other activity.
		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home) getActivity()).getCurrentContext();

		report = Report.createByJson(getArguments()
				.getString(PARAM_REPORT), Report.class);

		listView = (ExpandableListView) view
				.findViewById(R.id.class_event_list);

		listView.setOnGroupClickListener(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		// Puts the group indicator between 120 dp and 10 dp from the right screen edge; from
		// JELLY_BEAN_MR2 on, the relative form is used so the bounds follow layout direction.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			listView.setIndicatorBounds(width - Util.GetPixelFromDips(120),
					width - Util.GetPixelFromDips(10));
		else
			listView.setIndicatorBoundsRelative(width
					- Util.GetPixelFromDips(120), width
					- Util.GetPixelFromDips(10));

		btnSync = (ImageButton) view.findViewById(R.id.btn_sync_calendar);
		btnSync.setColorFilter(
				getActivity().getResources().getColor(
						R.color.default_navbar_textcolor),
				PorterDuff.Mode.SRC_IN);

		btnSync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				((ActivityBase) getActivity())
						.checkAndroidMCalendarPermission(new ActivityBase.PermissionListener() {

							@Override
							public void onGranted() {

								// The adapter exists only after a load succeeded, so the toggle is
								// ignored until then.
								if (adapter == null)
									return;

								isEditing = !isEditing;

								adapter.setEditing(isEditing);
								adapter.notifyDataSetChanged();

								syncToolbar
										.setVisibility(isEditing ? View.VISIBLE
												: View.GONE);

								((Home) getActivity()).showMenu(!isEditing);

								// Entering edit mode leaves the checkbox unchecked, so the first
								// tap checks it and flags every event.
								checkboxMarkAll.setChecked(!isEditing);

								if (isEditing) {
									fetchSyncedEvents();
									btnSync.setImageResource(R.drawable.button_close_modal);
								} else
									btnSync.setImageResource(R.drawable.icon_sync_calendar);

							}
						});
			}
		});

		btnSync.setVisibility(View.VISIBLE);

		// INVISIBLE rather than GONE keeps the button's space in the layout; it is hidden on
		// ICE_CREAM_SANDWICH or lower, or when the resource flag does not parse as true.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				|| !Boolean.parseBoolean(getResources().getString(
						R.string.event_sync_enabled)))
			btnSync.setVisibility(View.INVISIBLE);

		getSchoolEvents(credentials, educationalContext, true, new Runnable() {

			@Override
			public void run() {
			}
		});

		CustomTextView eventsTitle = (CustomTextView) view
				.findViewById(R.id.class_event_title);
		eventsTitle.setText(report.getDescricao().toUpperCase());

		swipeContainer = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeContainer);

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// A swipe reload shows no dialog; finishFragment stops the refresh spinner when
				// the result arrives.
				getSchoolEvents(credentials, educationalContext, false, null);

			}
		});

		swipeContainer.setColorSchemeResources(R.color.default_navbar_color,
				R.color.background_color);

		syncToolbar = (LinearLayout) view.findViewById(R.id.sync_toolbar);
		syncToolbar.setVisibility(View.GONE);

		checkboxMarkAll = (CheckBox) view.findViewById(R.id.mark_all_synced);
		checkboxMarkAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sets every event's synced flag to the checkbox state and redraws; this reads
				// response, so it relies on a loaded event list.
				for (GroupsEvents groups : response.getGroups()) {
					for (Events event : groups.getEvents()) {
						event.setSynced(checkboxMarkAll.isChecked());
					}
				}

				adapter.notifyDataSetChanged();
			}
		});

		btnDoSync = (Button) view.findViewById(R.id.btn_do_sync);

		btnDoSync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				doSync();
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {

		((Home) getActivity()).showMenu(true);

		super.onDestroyView();
	}

	/**
	 * With showProgress, the task starts after DefaulOperationDelay() on the activity handler,
	 * along with a cancelable dialog; cancelling it cancels the task and leaves through
	 * onBackPressed. Without it the task starts at once.
	 */
	private void getSchoolEvents(final UserCredentials credentials,
			final ContextResponse.EducationalContext context, boolean showProgress,
			final Runnable completeCallback) {

		if (showProgress)
			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {

					final AsyncTask<?, ?, ?> service = getSchoolEventsTask(
							credentials, context, completeCallback);

					((ActivityBase) getActivity()).showProgressDialog(
							getString(R.string.app_name),
							getString(R.string.wait),
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {

									service.cancel(true);
									((Home) ClassEvents.this.getActivity())
											.onBackPressed();

								}
							});

				}
			}, DefaulOperationDelay());
		else
			getSchoolEventsTask(credentials, context, completeCallback);

	}

	private AsyncTask<?, ?, ?> getSchoolEventsTask(
			final UserCredentials credentials, final ContextResponse.EducationalContext context,
			final Runnable completeCallback) {
		GetSchoolScheduleEventsTask service = new GetSchoolScheduleEventsTask(
				new TaskResult() {

					// finishFragment runs first so the dialog or spinner is cleared whatever the
					// result. A new adapter is set only for a non-null result whose success is
					// true and whose groups are non-empty; otherwise the toast is shown. Any
					// exception is printed and swallowed, and then completeCallback is not run.
					@Override
					public void onTaskResult(AsyncTask<?, ?, ?> service,
							TaskResponse response) {

						try {
							finishFragment();

							if (response.getTo() != null) {
								ClassEvents.this.response = (ClassEventResponse) response
										.getTo();

								if (ClassEvents.this.response.getSuccess()
										&& ClassEvents.this.response.getGroups() != null
										&& ClassEvents.this.response.getGroups()
												.size() > 0) {
									adapter = new ClassEventAdapter(
											getActivity(),
											ClassEvents.this.response
													.getGroups(), isEditing);
									listView.setAdapter(adapter);

								} else
									showClassEventsTaskError();
							} else
								showClassEventsTaskError();

							if (completeCallback != null)
								completeCallback.run();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

		// Credentials and context are sent to the task as their string forms.
		AsyncTask<?, ?, ?> getReportsTask = service
				.execute(credentials.toString(), context.toString());

		return getReportsTask;
	}

	private void showClassEventsTaskError() {
		Toast.makeText(getActivity(), "Sem Calendário no momento.",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {

		// do nothing
	}

	/**
	 * Returning false lets the list do its default expand and collapse on a header tap.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		return false;
	}

	@Override
	public void finishFragment() {

		// getActivity() is null once the fragment is detached, so the dialog is hidden only while
		// attached.
		if ((ActivityBase) getActivity() != null)
			((ActivityBase) getActivity()).hideProgressDialog();

		if (swipeContainer != null && swipeContainer.isRefreshing())
			swipeContainer.setRefreshing(false);

	}

	/**
	 * Stops at the first element the predicate accepts; an empty collection gives false.
	 */
	private static <T> Boolean eventExist(Collection<T> col,
			PredicateEvent<T> predicate, long startDate, long endDate) {

		List<T> result = new ArrayList<T>();

		for (T element : col) {
			if (predicate.apply(element, startDate, endDate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks each loaded event as synced when the available calendar holds an entry with exactly
	 * its start and end. Any failure in the outer block is shown to the user in an information
	 * dialog.
	 */
	private void fetchSyncedEvents() {
		try {
			LocalCalendar lc = new LocalCalendar(getActivity());

			String calendarId = lc.getAvaliableCalendarId();

			List<ContentValues> allEvents = lc.getAllEvents(calendarId);

			if (allEvents != null && allEvents.size() > 0) {
				PredicateEvent<ContentValues> validEventsPredicate = new PredicateEvent<ContentValues>() {

					@Override
					public boolean apply(ContentValues t, long startDate,
							long endDate) {
						// Match needs exact equality: a row with dtstart 1000 and dtend 2000
						// matches only startDate 1000 and endDate 2000.
						return t.getAsLong("dtstart").longValue() == startDate
								&& t.getAsLong("dtend").longValue() == endDate;
					}

				};

				for (GroupsEvents groups : response.getGroups()) {
					for (Events Event : groups.getEvents()) {
						try {
							// Times are parsed in the device's default zone, the same way SyncTask
							// writes them, so entries it added compare equal here.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ss");
							sdf.setTimeZone(TimeZone.getDefault());
							long startDate = sdf.parse(Event.getStartDate())
									.getTime();
							long endDate = sdf.parse(Event.getEndDate())
									.getTime();

							Event.setSynced(eventExist(allEvents,
									validEventsPredicate, startDate, endDate));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else
				for (GroupsEvents groups : response.getGroups())
					for (Events Event : groups.getEvents())
						Event.setSynced(false);

			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			((ActivityBase) getActivity()).showInformation(
					getString(R.string.app_name), e.getLocalizedMessage(),
					getString(R.string.ok), null);
		}
	}

	/**
	 * Asks for confirmation first; OK runs SyncTask on the current response, and Cancel does
	 * nothing.
	 */
	private void doSync() {
		((ActivityBase) getActivity()).showConfirmation(
				getString(R.string.app_name),
				getString(R.string.confirm_sync_events),
				getString(R.string.ok), new Runnable() {

					@Override
					public void run() {
						new SyncTask(getActivity(), response) {

							// Lets the cancel listener reach the task, since this inside the
							// listener refers to the listener itself.
							private AsyncTask<?, ?, ?> getInstance() {
								return this;
							}

							@Override
							protected void onPreExecute() {
								super.onPreExecute();

								((ActivityBase) getActivity())
										.showProgressDialog(
												getString(R.string.app_name),
												getString(R.string.wait),
												new DialogInterface.OnCancelListener() {

													@Override
													public void onCancel(
															DialogInterface dialog) {
														getInstance()
																.cancel(true);
													}
												});

							}

							@Override
							protected void onPostExecute(String errorMessage) {
								((ActivityBase) getActivity())
										.hideProgressDialog();

								// A null result means the sync succeeded. On success the OK action
								// clicks the sync button, which goes through the permission check
								// again and toggles out of edit mode.
								if (errorMessage != null)
									((ActivityBase) getActivity())
											.showInformation(
													getString(R.string.app_name),
													errorMessage,
													getString(R.string.ok),
													new Runnable() {

														@Override
														public void run() {
														}
													});
								else
									((ActivityBase) getActivity())
											.showInformation(
													getString(R.string.app_name),
													getString(R.string.succes_sync_events),
													getString(R.string.ok),
													new Runnable() {

														@Override
														public void run() {
															btnSync.performClick();

														}
													});
							}
						}.execute();
					}

				}, getString(R.string.cancel), new Runnable() {

					@Override
					public void run() {

					}
				});
	}

	/**
	 * Drops the loaded result whenever the observed object notifies.
	 */
	@Override
	public void update(Observable observable, Object data) {
		response = null;

	}

	/**
	 * Runs the calendar writes off the UI thread and returns null on success or an error message,
	 * which onPostExecute shows.
	 */
	protected class SyncTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private ClassEventResponse response;

		public SyncTask(Context contex, ClassEventResponse response) {
			this.context = context;
			this.response = response;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				LocalCalendar lc = new LocalCalendar(getActivity());

				String calendarId = lc.getAvaliableCalendarId();

				// Clearing the calendar first leaves it holding exactly the flagged events, so
				// events unflagged since the last sync are removed.
				lc.deleteAllEvents(calendarId);

				Boolean addedSomeEvent = false;

				for (GroupsEvents groups : response.getGroups()) {
					for (Events Event : groups.getEvents()) {
						if (Event.isSynced()) {

							addedSomeEvent = true;

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ss");
							sdf.setTimeZone(TimeZone.getDefault());
							long startDate = sdf.parse(Event.getStartDate())
									.getTime();
							long endDate = sdf.parse(Event.getEndDate())
									.getTime();

							DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
									Locale.getDefault());
							otherSymbols.setDecimalSeparator('.');

							DecimalFormat df = new DecimalFormat("0.00",
									otherSymbols);
							df.setMaximumFractionDigits(2);

							// For description "Prova", value 12.5 and no holiday this gives
							// "Prova. Valor: 12.50 " followed by the date; for a holiday or a
							// value of zero or less it gives "Prova. " and the date. The separator
							// is forced to '.' whatever the locale.
							String eventTitle = Event.getDescription()
									+ "."
									+ (!Event.getHoliday()
											&& !(Event.getValue() <= 0.0) ? " Valor: "
											+ df.format(Event.getValue()) : "")
									+ " " + Event.getDate();

							ContentValues values = new ContentValues();
							values.put("dtstart", startDate);
							values.put("dtend", endDate);
							values.put("title", eventTitle);
							// The calendar id must be numeric text, or parseLong throws and the
							// task returns the error message.
							values.put("calendar_id", Long.parseLong(calendarId));
							values.put("eventTimezone", TimeZone.getDefault()
									.getID());

							lc.addEvent(values, 60);
						}
					}
				}

				// When no event was flagged, the emptied calendar is deleted rather than left
				// behind.
				if (!addedSomeEvent)
					lc.deleteCalendar(calendarId);

				return null;
			} catch (Exception e) {
				// Falls back to toString when the exception has no localized message, so a failure
				// always returns a non-null message.
				return e.getLocalizedMessage() != null ? e.getLocalizedMessage()
						: e.toString();
			}
		}
	}

}
