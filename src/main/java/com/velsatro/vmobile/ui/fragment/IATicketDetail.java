/*
 * Shows one ticket's details and lets the user add a comment to it. newInstance puts the ticket
 * into a field. onCreateView reads the credentials and educational context from the Home activity,
 * fills the views from the ticket and wires the add-comment button. Confirming the comment dialog
 * calls setTicketComment. That method posts a delayed start of SetIATicketCommentTask and shows a
 * cancellable progress dialog. The task's result handler either appends the comment to the
 * ticket's discussion text and refreshes that view, or shows the error message from the server.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.ia.SetIATicketCommentTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.ticket.IATicketResponse;
import com.velsatro.vmobile.api.to.ia.ticket.Tickets;
import com.velsatro.vmobile.api.to.ia.ticket.add.IATicketComment;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.widget.CustomButton;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;

public class IATicketDetail extends FragmentBase {
	public static final String PARAM_SELECTED_TICKET = "PARAM_SELECTED_TICKET";
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	/**
	 * Set only by newInstance and read by onCreateView and the result handler, so it must be
	 * non-null before the view is created.
	 */
	private Tickets selectedTicket;
	private TextView ticketDetailTitle;
	private TextView tickedtId;
	private TextView ticketStatus;
	private TextView ticketOpenDate;
	private TextView ticketClosingDate;
	private LinearLayout ticketClosingDateContainer;
	private ExpandableTextView ticketCloseComent;
	private ExpandableTextView ticketRequest;
	private ExpandableTextView ticketComent;
	
	private Button btnAddComent;
	
	/**
	 * Instantiates through Fragment.instantiate with no arguments bundle and then assigns the
	 * ticket directly to the field, so the ticket lives only in this instance.
	 */
	public static Fragment newInstance(Context context, Tickets ticket) {
		
		IATicketDetail obj = (IATicketDetail) Fragment.instantiate(context, IATicketDetail.class.getName(), null);
		obj.selectedTicket = ticket;
		return obj;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.ia_ticket_detail, container, false);
		
		// Both casts assume the hosting activity is Home. The values are captured once here and
		// later passed into the comment task.
		educationalContext = ((Home) getActivity()).getCurrentContext();
		credentials = ((Home) getActivity()).getCredentials();
		
		// -------- componente para adicionar o comentário ao ticket
		btnAddComent = (CustomButton) view.findViewById(R.id.ia_btn_addComent);
		// Only an allowInteraction value of exactly 1 shows the button. Any other value uses
		// INVISIBLE, which hides it but keeps its layout space.
		btnAddComent.setVisibility(selectedTicket.getAllowInteraction() == 1 ?  View.VISIBLE : View.INVISIBLE );
		
		btnAddComent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	 
					// The EditText is created fresh on each click, so every dialog starts empty
					// and its text is read only when OK is pressed.
					final EditText input = new EditText(getActivity());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					input.setLayoutParams(lp);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setView(input);

					alertDialog.setTitle("Novo comentário");

					alertDialog.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok),
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					                
					            	//-- enviar a informação para criar comentário no ticket
					            	IATicketComment comment = new IATicketComment();
					            	comment.setText(input.getText().toString());
					            	comment.setTicketId(selectedTicket.getId());
					            	// The trailing Runnable is an empty completion callback, so
					            	// nothing extra happens after the task's result is handled.
					            	setTicketComment(credentials, educationalContext, 
									true, comment, 
									new Runnable() {
										
										@Override
										public void run() {	
										}
									});
									
					            }
					        });

					alertDialog.setNegativeButton(getResources().getString(R.string.user_params_dialog_cancel),
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            dialog.cancel();
					        }
					});
					
					alertDialog.show();
			}
		});
		
		tickedtId = (TextView) view.findViewById(R.id.ia_ticket_id_title_text);
		ticketStatus = (TextView) view.findViewById(R.id.ia_ticket_status_text);
		ticketOpenDate = (TextView) view.findViewById(R.id.ia_ticket_open_date_text);
		ticketRequest = (ExpandableTextView) view.findViewById(R.id.ia_ticket_request_view);
		ticketClosingDate = (TextView) view.findViewById(R.id.ia_ticket_closing_date_text);
		ticketClosingDateContainer = (LinearLayout) view.findViewById(R.id.ia_ticket_closing_container);
        ticketCloseComent = (ExpandableTextView) view.findViewById(R.id.ia_ticket_close_title_text);
        ticketComent = (ExpandableTextView) view.findViewById(R.id.ia_ticket_comment_title_text);
		
		ticketDetailTitle = (TextView) view.findViewById(R.id.ia_ticket_detail_title);
		
		tickedtId.setText(selectedTicket.getIdUI());
		ticketStatus.setText(selectedTicket.getCurrentStep());
		
		try {
			// Converts the server timestamp from year-month-day, a literal T, then
			// hour:minute:second into day/month/year hour:minute, dropping the seconds. parse
			// reads from the start of the string, so any trailing text after the seconds is
			// ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");			
			Format formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			
			ticketOpenDate.setText(formatter.format(sdf.parse(selectedTicket.getOpenDate())));
		}
		catch (ParseException pe){
			// On a parse failure the open-date view keeps whatever text the layout gave it.
			pe.printStackTrace();
		}
		

		// A null closing date means the ticket is still open, and only then is the date field
		// hidden.
		if(selectedTicket.getClosingDate() != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");			
				Format formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				
				ticketClosingDate.setText(formatter.format(sdf.parse(selectedTicket.getClosingDate())));
			}
			catch (ParseException pe){
				pe.printStackTrace();
			}
		}			
		else {
			// Only the date text is hidden; ticketClosingDateContainer and its label stay on
			// screen.
			ticketClosingDate.setVisibility(View.INVISIBLE);
		}
		
		ticketRequest.setText(selectedTicket.getRequest());
		// The solution is stored as HTML and rendered through Html.fromHtml. A null solution
		// becomes an empty string so the view is cleared.
		ticketCloseComent.setText(selectedTicket.getSolution() != null ? Html.fromHtml(selectedTicket.getSolution()) : "");	
		ticketComent.setText(selectedTicket.getDiscussion());
		ticketDetailTitle.setText(selectedTicket.getName());
		return view;
	}	
	
	/**
	 * Observer notifications are deliberately ignored by this screen.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * Back presses get no special handling here.
	 */
	@Override
	public void onBackPressed() { }
	
	/**
	 * The actual work is posted to the activity's handler after DefaulOperationDelay(). The task
	 * is created and started before the progress dialog appears.
	 */
	private void setTicketComment(final UserCredentials credentials,
			final ContextResponse.EducationalContext context, final boolean showProgress,
			final IATicketComment comment,
			final Runnable completeCallback) {

		((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
			
			
			@Override
			public void run() {
				final AsyncTask<?, ?, ?> service = setTicketsTask(credentials, context, comment, completeCallback);
				((ActivityBase) getActivity()).showProgressDialog(
					getString(R.string.app_name), 
					getString(R.string.wait), 
					new DialogInterface.OnCancelListener() {
				
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the progress dialog interrupts the running task with
							// cancel(true) and then triggers Home's back navigation.
							service.cancel(true);
							((Home)getActivity()).onBackPressed();
						}
					});
			}
		}, DefaulOperationDelay());		
	}
		
	/**
	 * The task receives the credentials, the context and the comment as the strings produced by
	 * their toString(), in that order.
	 */
	private AsyncTask<?, ?, ?> setTicketsTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final IATicketComment comment, final Runnable completeCallback) {
		return new SetIATicketCommentTask(new TaskResult() {	

			@Override
			public void onTaskResult (AsyncTask<?, ?, ?> task, final TaskResponse taskResponse) {
				
				try {
					// finishFragment() runs first, before the response is inspected, on both
					// success and failure.
					finishFragment();
					
					// A null transfer object skips both the update and the error message, but the
					// completion callback below still runs.
					if (taskResponse.getTo()!=null) {
						IATicketResponse response = (IATicketResponse)taskResponse.getTo();
						if (response.getSuccess()) {
							// -- juncao da data e hora para exibicao do comentario
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm"); 						
							// Stamps the comment with the device's current time in the same
							// day/month/year hour:minute style used for the ticket dates.
							String currentDateandTime = sdf.format(new Date());
							
							// -- montar a string para impressao do comentario
							if (selectedTicket.getDiscussion() != null) {
								// Appends a new line of the form "timestamp: text" to the existing
								// discussion. The ticket is updated locally rather than reloaded
								// from the server.
								selectedTicket.setDiscussion(selectedTicket.getDiscussion().concat("\n").concat(String.format("%s: %s", currentDateandTime, comment.getText())));
							}
							else {
								selectedTicket.setDiscussion(String.format("%s: %s",currentDateandTime, comment.getText()));
							}						
							// atualizar a tela
							ticketComent.setText(selectedTicket.getDiscussion());
						}
						else {
							// A failed response with a null error message shows nothing to the
							// user.
							if (response.getError() != null) {
								((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), response.getError(), getString(R.string.ok), null);	
							}
						}
					}
					// Runs after either outcome, but is skipped if anything above throws.
					if (completeCallback != null) completeCallback.run();
				}
				catch (Exception exc) {
					// Any exception in the handler, including a failed cast or a missing activity,
					// is caught and printed so it does not propagate out of the task callback.
					exc.printStackTrace();
				}
			}
		}).execute(credentials.toString(), context.toString(), comment.toString());
	}
	
}
