/*
 * Shows the user's tickets filtered by a status chosen in a spinner, and keeps the fetched
 * statuses, the last ticket response and the chosen status in static fields so a new view can be
 * rebuilt without new requests. On view creation it either loads the statuses and then the tickets
 * through chained completion callbacks, or reuses the cache when shouldReload is false and
 * statuses exist. Choosing another status, pulling to refresh or tapping the add button start
 * background tasks whose results fill the list or go to the IATicketsListener. clear empties the
 * cache and forces a reload on the next view creation.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.ia.GetIARequestGroupsTask;
import com.velsatro.vmobile.api.task.ia.GetIASearchStatusTask;
import com.velsatro.vmobile.api.task.ia.GetIATicketsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.IAGroupsResponse;
import com.velsatro.vmobile.api.to.ia.search.IASearchStatusResponse;
import com.velsatro.vmobile.api.to.ia.search.Status;
import com.velsatro.vmobile.api.to.ia.ticket.IATicketResponse;
import com.velsatro.vmobile.api.to.ia.ticket.Tickets;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.TicketsAdapter;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Fragment que lista as solicitações do utilizador, filtradas por status.
 */
public class IATickets extends FragmentBase implements AdapterView.OnItemClickListener {

	/**
	 * Read from the Home activity in onCreateView and sent to every task in string form.
	 */
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	/**
	 * Shared by all instances and unboxed by the comparison in onCreateView, so it has to be set,
	 * for example by clear, before the first view is built; true forces a fresh status and ticket
	 * load.
	 */
	public static Boolean shouldReload;

	private ListView listView;
	private Spinner sprStatusOptions;
	private ImageButton btnAdd;

	/**
	 * Last ticket response, kept even when empty or unsuccessful, so the cached path in
	 * onCreateView can show the list or the empty-data toast with no request.
	 */
	private static IATicketResponse ticketResponse;
	/**
	 * Statuses from the last successful status fetch; a null or empty list means statuses still
	 * have to be loaded.
	 */
	private static ArrayList<Status> options;
	/**
	 * Set only by newInstance and not stored in the arguments Bundle.
	 */
	private IATicketsListener listener;
	/**
	 * Status whose key filters the ticket request; set to the first option after a status fetch
	 * when nothing was chosen, and kept across view recreation so the spinner can restore it.
	 */
	private static Status selectedOption;

	
	public static void clear(){
		ticketResponse = null;
		options = null;
		selectedOption = null;
		shouldReload = true;
	}
	
	/**
	 * Creates the fragment through Fragment.instantiate with an empty Bundle, then assigns the
	 * listener directly on the instance.
	 */
	public static Fragment newInstance(Context ctx, IATicketsListener listener) {
		Bundle args = new Bundle();

		IATickets obj = (IATickets) IATickets.instantiate(ctx,
				IATickets.class.getName(), args);

		obj.listener = listener;

		return obj;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ia_tickets, container, false);

		this.credentials = ((Home) getActivity()).getCredentials();
		this.educationalContext = ((Home) getActivity()).getCurrentContext();

		listView = (ListView) view.findViewById(R.id.ia_tickets_list);
		listView.setOnItemClickListener(this);

		sprStatusOptions = (Spinner) view.findViewById(R.id.ia_ticket_spr_status);
		// Tints the spinner background with SRC_IN so its arrow takes the given color.
		sprStatusOptions.getBackground().setColorFilter(
				getActivity().getResources().getColor(
						R.color.score_sub_text_color), PorterDuff.Mode.SRC_IN);

		btnAdd = (ImageButton) view.findViewById(R.id.btn_add_ticket);
		btnAdd.setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_textcolor),  android.graphics.PorterDuff.Mode.SRC_IN);
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the request groups behind a progress dialog; only a non-empty result
				// reaches listener.onAddClick.
				getRequestGroups(credentials, educationalContext, true,null);
			} 
		});
		
		// Three paths: a forced reload, a load because no statuses are cached, or a rebuild from
		// the cache with no request at all.
		if (shouldReload == true) {
			getStatus(credentials, educationalContext, true, new Runnable() {
				@Override
				public void run() {
					// The callback also runs after a failed status fetch, so options is checked
					// again before tickets are requested.
					if (options != null && options.size() > 0) {
						prepareStatusView();

						// false means no second delayed dialog is scheduled, and the empty
						// callback does nothing.
						getTickets(credentials, educationalContext, false,
								selectedOption, new Runnable() {
									@Override
									public void run() {
									}
								});
					}
				}
			});
		} else {
			if (options == null || options.size() <= 0) {
				getStatus(credentials, educationalContext, true, new Runnable() {
					@Override
					public void run() {
						if (options != null && options.size() > 0) {
							prepareStatusView();

							getTickets(credentials, educationalContext,
									false, selectedOption, new Runnable() {
										@Override
										public void run() {
										}
									});
						}
					}
				});
			} else {
				// Cached path: the spinner is rebuilt from options and the list from
				// ticketResponse.
				prepareStatusView();

				if (ticketResponse == null || ticketResponse.getTickets() == null
						|| ticketResponse.getTickets().size() <= 0) {
					listView.setAdapter(null);

					showTicketsTaskEmptyData();
				} else {
					listView.setAdapter(new TicketsAdapter(getActivity(),
							ticketResponse.getTickets()));
				}
			}
		}

		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh reloads tickets for the current status without a dialog; with no
				// statuses loaded it only calls finishFragment.
				if (options != null && options.size() > 0){
					getTickets(credentials, educationalContext, false,
							selectedOption, null);
				}else{
					finishFragment();
				}
			}
		});

		swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);
		
		return view;
	}

	/**
	 * Each row inflates a new TextView showing getValue, ignoring convertView. The selection is
	 * posted so it runs after the spinner has taken the adapter.
	 */
	private void prepareStatusView() {

		ArrayAdapter<Status> statusAdapter = new ArrayAdapter<Status>(
				getActivity(), R.layout.spinner_item_classtime, options) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView lbl = (TextView) View.inflate(getActivity(),
						R.layout.spinner_item_classtime, null);
				lbl.setText(getItem(position).getValue());
				return lbl;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				TextView lbl = (TextView) View.inflate(getActivity(),
						R.layout.spinner_item_drop_classtime, null);
				lbl.setText(getItem(position).getValue());
				return lbl;
			}
		};
		sprStatusOptions.setAdapter(statusAdapter);
		// Set before the posted setSelection, so the resulting selection event reaches the
		// listener, which ignores a status whose key matches selectedOption.
		sprStatusOptions.setOnItemSelectedListener(getSelectedStatus());

		sprStatusOptions.post(new Runnable() {
			@Override
			public void run() {
				// Finds the index of the selected key; with keys A, B, C and B selected, pos ends
				// at 1. If no key matches, the loop leaves pos equal to options.size(), which is
				// reset to 0.
				int pos = 0;

				if (selectedOption != null) {
					for (Status o : options) {
						if (o.getKey()
								.equalsIgnoreCase(selectedOption.getKey())) {
							break;
						}
						pos++;
					}
					if (pos >= options.size()) {
						pos = 0;
					}
				}

				sprStatusOptions.setSelection(pos);
			}
		});

	}

	/**
	 * Compares keys case-insensitively, so re-selecting the current status, including the posted
	 * initial selection, starts no request; only a different key updates selectedOption and
	 * reloads tickets behind a dialog.
	 */
	private AdapterView.OnItemSelectedListener getSelectedStatus() {

		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {

				Status statusOption = (Status) adapterView
						.getItemAtPosition(position);

				// verificar se a nova opcao não é a mesma setada atualmente

				if (!statusOption.getKey().equalsIgnoreCase(
						selectedOption.getKey())) {
					selectedOption = (Status) adapterView
							.getItemAtPosition(position);

					getTickets(credentials, educationalContext, true,
							selectedOption, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};
	}

	/**
	 * With showingProgress, waits DefaulOperationDelay() on the activity handler, then starts the
	 * task and shows a dialog whose cancellation cancels the task and calls Home.onBackPressed.
	 * Otherwise the task starts at once and no dialog is shown.
	 */
	private void getStatus(final UserCredentials credentials,
			final ContextResponse.EducationalContext context, boolean showingProgress, final Runnable completeCallback) {
		if (showingProgress) {
			((ActivityBase) getActivity()).getHandler().postDelayed(
					new Runnable() {
						@Override
						public void run() {
							final AsyncTask<?, ?, ?> service = getStatusTask(credentials, context, completeCallback);

							((ActivityBase) getActivity()).showProgressDialog(
									getString(R.string.app_name),
									getString(R.string.wait),
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											service.cancel(true);
											((Home) getActivity()).onBackPressed();
										}
									});
						}
					}, DefaulOperationDelay());
		} else {
			getStatusTask(credentials, context, completeCallback);
		}
	}

	private AsyncTask<?, ?, ?> getStatusTask(UserCredentials credentials,
			ContextResponse.EducationalContext context, final Runnable completeCallback) {
		// The task is executed here, so the returned AsyncTask is already running and can be
		// cancelled from the dialog.
		return new GetIASearchStatusTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task,
					TaskResponse taskResponse) {
				try {
					
					// A null transfer object ends the fragment's loading state, shows the error
					// toast and leaves the options unchanged.
					if (taskResponse.getTo() != null) {
						IASearchStatusResponse response = null;

						response = (IASearchStatusResponse) taskResponse
								.getTo();
						
						// Success needs a non-empty status list; an earlier selectedOption is kept
						// even if it is missing from the new list, and prepareStatusView then
						// falls back to position 0.
						if (response.getSuccess()
								&& response.getStatus() != null
								&& response.getStatus().size() > 0) {

							options = response.getStatus();

							if (selectedOption == null) {
								selectedOption = options.get(0);
							}
							
							prepareStatusView();
						} else {
							// A successful reply with no statuses shows nothing; only an
							// unsuccessful one shows the server error.
							if(! response.getSuccess()){
								((ActivityBase) getActivity()).showInformation(
										getString(R.string.app_name),
										response.getError(),
										getString(R.string.ok), null);
							}
						}
					}else{
						finishFragment();
						showSearchStatusTaskError();
					}
					
					// Runs after either outcome, but an exception earlier in the handler is only
					// printed and skips the callback.
					if (completeCallback != null) {
						completeCallback.run();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(credentials.toString(), context.toString());
	}


	/**
	 * The selectedOption parameter shadows the static field, so the key sent is the one passed at
	 * call time; on the dialog path it is read when the delayed runnable runs.
	 */
	private void getTickets(final UserCredentials credentials, final ContextResponse.EducationalContext context,
			final boolean showingDialog, final Status selectedOption, final Runnable completeCallback) {
		
		if (showingDialog) {
			((ActivityBase) getActivity())
					.getHandler()
					.postDelayed(
							new Runnable() {
								@Override
								public void run() {
									final AsyncTask<?, ?, ?> service = getTicketsTask(
											credentials, context,selectedOption.getKey(), completeCallback);

									((ActivityBase) getActivity())
											.showProgressDialog(
													getString(R.string.app_name),
													getString(R.string.wait),
													new DialogInterface.OnCancelListener() {
														@Override
														public void onCancel(
																DialogInterface dialog) {
															service.cancel(true);

															((Home) getActivity()).onBackPressed();
														}
													});
								}
							}, DefaulOperationDelay());
		}else {
			getTicketsTask(credentials, context, selectedOption.getKey(), completeCallback);		
		}
	}

	private AsyncTask<?, ?, ?> getTicketsTask(UserCredentials credentials,	ContextResponse.EducationalContext context, 
			String statusOption, final Runnable completeCallback) {
		
		return new GetIATicketsTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				try {
					// Called first so loading ends whatever the result.
					finishFragment();
					
					if (taskResponse.getTo() == null) {
						showTicketsTaskError();
					} else {
						ticketResponse =  (IATicketResponse) taskResponse.getTo();

						if (ticketResponse.getTickets() == null
								|| ticketResponse.getTickets().size() <= 0) {
							// An unsuccessful reply with no tickets shows the server error and
							// leaves the current adapter in place; a successful empty reply clears
							// the list.
							if(! ticketResponse.getSuccess()){
								((ActivityBase) getActivity()).showInformation(
										getString(R.string.app_name),
										ticketResponse.getError(), getString(R.string.ok),
										null);
							}else{
								listView.setAdapter(null);
								showTicketsTaskEmptyData();
							}
						} else {
							listView.setAdapter(new TicketsAdapter(
									getActivity(), ticketResponse.getTickets()));
						}
					}
					
					if (completeCallback != null) {
						completeCallback.run();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(credentials.toString(), context.toString(), statusOption);
	}

	/**
	 * Shown when the ticket task returns no transfer object.
	 */
	private void showTicketsTaskError() {
		Toast.makeText(getActivity(), "Sem Solicitações no momento.",
				android.widget.Toast.LENGTH_LONG).show();
	}

	private void showTicketsTaskEmptyData() {
		Toast.makeText(getActivity(),
				"Sem Solicitações no momento.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Shown, after finishFragment, when the status task returns no transfer object.
	 */
	private void showSearchStatusTaskError() {
		Toast.makeText(getActivity(), "Não foi possível obter os dados. Tente novamente mais tarde.",
				android.widget.Toast.LENGTH_LONG).show();
	}

	/**
	 * Updates from an Observable are ignored.
	 */
	@Override
	public void update(Observable arg0, Object obj) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Tickets received = (Tickets) parent.getItemAtPosition(position);

		// Set false so that coming back to this screen rebuilds it from the cache instead of
		// reloading.
		shouldReload = false;
		listener.onSeeDetailClick(received);
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Same delayed-dialog pattern as getStatus, with cancellation also calling Home.onBackPressed.
	 */
	private void getRequestGroups(final UserCredentials credentials,
			final ContextResponse.EducationalContext context, boolean showingProgress, final Runnable completeCallback) {
		if (showingProgress) {
			((ActivityBase) getActivity()).getHandler().postDelayed(
					new Runnable() {
						@Override
						public void run() {
							final AsyncTask<?, ?, ?> service = getRequestGroupsTask(credentials, context, completeCallback);

							((ActivityBase) getActivity()).showProgressDialog(
									getString(R.string.app_name),
									getString(R.string.wait),
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											service.cancel(true);
											((Home) getActivity()).onBackPressed();
										}
									});
						}
					}, DefaulOperationDelay());
		} else {
			getRequestGroupsTask(credentials, context, completeCallback);
		}
	}

	private AsyncTask<?, ?, ?> getRequestGroupsTask(UserCredentials credentials,
			ContextResponse.EducationalContext context, final Runnable completeCallback) {
		return new GetIARequestGroupsTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task,
					TaskResponse taskResponse) {
				try {
					finishFragment();
					
					// A null transfer object only ends loading through finishFragment; no toast is
					// shown.
					if (taskResponse.getTo() != null) {
						IAGroupsResponse response = null;

						response = (IAGroupsResponse) taskResponse.getTo();
						
						if (response.getGroups() != null
								&& response.getGroups().size() > 0) {

							// Cleared before the hand-off so returning from the add flow reuses
							// the cached tickets.
							shouldReload = false;
							
							listener.onAddClick(response);
						} else {
							showGroupsTaskEmptyData();
						}
					}
					
					if (completeCallback != null) {
						completeCallback.run();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(credentials.toString(), context.toString());
	}
	
	private void showGroupsTaskEmptyData() {
		Toast.makeText(getActivity(),
				"Sem Grupos de Solicitações no momento.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Implemented by the host to open a ticket's details or start a new request with the loaded
	 * groups.
	 */
	public interface IATicketsListener {
		public void onSeeDetailClick(Tickets ticket);

		public void onAddClick(IAGroupsResponse response);
	}
}
