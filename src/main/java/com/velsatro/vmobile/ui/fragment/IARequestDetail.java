/*
 * Shows one request ticket, passed in as a JSON string in the fragment arguments, lets the user
 * fill in its visible fields, and submits it. onCreateView rebuilds the ticket, keeps only fields
 * with visible == 1, sorts them by display order and binds them to the list adapter. The send
 * button runs validateParams over that list and its row views, then builds parameters from the
 * visible fields followed by the hidden ones and calls sendRequest. sendRequest posts a delayed
 * runnable that starts SetIARequestTask and a cancelable progress dialog, and the task callback
 * reports success, server error or failure.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.ia.SetIARequestTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.params.Fields;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicket;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicketData;
import com.velsatro.vmobile.api.to.ia.request.send.Parameters;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.IARequestDetailAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

public class IARequestDetail extends FragmentBase {
    /**
     * Key under which newInstance stores the ticket's string form; onCreateView reads it back with
     * createByJson, so toString must give JSON that createByJson can parse.
     */
    public static final String PARAM_SELECTED_REQUEST = "PARAM_SELECTED_REQUEST";

    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;

    private IARequestDetailListener listener;
    private ExpandableTextView requestTerms;
    private CustomListView paramsListView;
    /**
     * Visible fields in display order. Index i here matches row i of paramsListView, which
     * validateParams relies on when it fetches the label view for each field.
     */
    private List<Fields> filteredItens;
    private Button btnSendRequest;

    /**
     * Builds the fragment through Fragment.instantiate so the ticket travels in the arguments
     * Bundle; the listener cannot go in a Bundle, so it is assigned directly on the new instance.
     */
    public static Fragment newInstance(Context context, IARequestTicketData ticketData, IARequestDetailListener listener) {
        Bundle params = new Bundle();
        params.putString(PARAM_SELECTED_REQUEST, ticketData.toString());

        IARequestDetail obj = (IARequestDetail) IARequestDetail.instantiate(context, IARequestDetail.class.getName(), params);
        obj.listener = listener;
        return obj;
    }

    /**
     * Parsed from the arguments in onCreateView. filter adds the original Fields references, so
     * filteredItens and this ticket share the same Fields objects, and the values read at send
     * time are the ones on these objects.
     */
    IARequestTicketData ticketData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ia_request_detail, container, false);

        // The host activity is cast to Home here and again for the credentials, so this fragment
        // only works inside Home.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        ticketData = IARequestTicketData.createByJson(getArguments().getString(PARAM_SELECTED_REQUEST), IARequestTicketData.class);

        credentials  = ((Home) getActivity()).getCredentials();

        requestTerms = (ExpandableTextView) view.findViewById(R.id.ia_request_detail_terms_text);
        paramsListView = (CustomListView) view.findViewById(R.id.ia_request_detail_params_list);
        btnSendRequest = (Button)view.findViewById(R.id.ia_btn_send_request_detail);


        requestTerms.setText(ticketData.getRequestType().getDescription());


        // Only fields flagged exactly 1 are shown; fields flagged 0 are left out of the list but
        // are still sent later as hidden parameters.
        Predicate<Fields> validFieldsPredicate = new Predicate<Fields>() {
            @Override
            public boolean apply(Fields fields) {
                return fields.getVisible() == 1;
            }
        };

        filteredItens = new ArrayList(
                filter(ticketData.getFields().getFields(), validFieldsPredicate));

        // Sorts ascending by display order, e.g. orders 3, 1, 2 become 1, 2, 3. Equal orders
        // compare as 0, and Collections.sort is stable, so such fields keep their order from the
        // ticket.
        Collections.sort(filteredItens, new Comparator<Fields>() {
            @Override
            public int compare(Fields f1, Fields f2) {
                Integer order1 = f1.getDisplayOrder();
                Integer order2 = f2.getDisplayOrder();
                // The nested conditional reduces compareTo to exactly -1, 0 or 1.
                return order1.compareTo(order2) < 0 ? -1 : order1.compareTo(order2) > 0 ? 1 : 0;
            }
        });

        IARequestDetailAdapter adapter = new IARequestDetailAdapter(getActivity(), filteredItens);
        paramsListView.setAdapter(adapter);
        paramsListView.setExpanded(true);

        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns null when every checked field passes, otherwise the message for the
                // first failing field.
                String errorMessage = validateParams();

                if (errorMessage != null) {
                    showErrorMessage(errorMessage);
                }
                else {

                    // The first loop adds the visible fields and the second loop the hidden ones.
                    ArrayList<Parameters> parameters = new ArrayList<Parameters>();

                    for (Fields f : filteredItens) {
                        Parameters params = new Parameters();
                        params.setId(f.getId());
                        params.setValue(f.getValue());
                        params.setName(this.getClass().getName());
                        params.setType(f.getType());

                        parameters.add(params);
                    }

                    // Fields flagged 0 were never shown, so their values come straight from the
                    // parsed ticket. A field whose flag is neither 0 nor 1 matches neither loop
                    // and is not sent.
                    Predicate<Fields> hiddenFieldsPredicate = new Predicate<Fields>() {
                        @Override
                        public boolean apply(Fields fields) {
                            return fields.getVisible() == 0;
                        }
                    };

                    // Filters the ticket's full field list again, not filteredItens, which holds
                    // no hidden fields.
                    ArrayList<Fields> hiddenFields = new ArrayList(
                            filter(ticketData.getFields().getFields(), hiddenFieldsPredicate));

                    for (Fields f : hiddenFields) {
                        Parameters params = new Parameters();
                        params.setId(f.getId());
                        params.setValue(f.getValue());
                        params.setName(this.getClass().getName());
                        params.setType(f.getType());

                        parameters.add(params);
                    }

                    // Replaces the parameter list on the shared selected request each time the
                    // button passes validation, so a second press rebuilds it from scratch rather
                    // than appending.
                    ticketData.getSelectedRequest().setParameters(parameters);

                    // No completion callback is passed, so after the result only the dialogs and
                    // the listener run.
                    sendRequest(credentials, educationalContext, ticketData.getSelectedRequest(), null);
                }
            }
        });

        return view;
    }

    /**
     * Returns the live row view when the position is on screen, otherwise a new view from the
     * adapter that is not part of the list. Example: first visible position 5 with 4 children
     * gives the range 5 to 8; pos 7 maps to child index 2, while pos 9 goes to adapter.getView(9,
     * null, listView).
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Keeps matching elements in their original order in a new ArrayList and leaves the input
     * unchanged; an empty input gives an empty result.
     */
    public static <T> Collection<T> filter(Collection<T> col, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element: col) {
            if(predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public interface Predicate<T> { boolean apply(T type); }

    /**
     * Callback to the screen that opened this fragment; onfinishTicketClick runs only when the
     * user confirms the success dialog.
     */
    public interface IARequestDetailListener {
        void onfinishTicketClick();
    }

    @Override
    public void onBackPressed() {}

    @Override
    public void update(Observable observable, Object data) {}

    /**
     * The OK handler is empty, so pressing it only dismisses the dialog, as AlertDialog buttons do
     * by default.
     */
    private void showErrorMessage(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle("Atenção");
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    /**
     * Defers the work by DefaulOperationDelay() on the activity's handler. When the runnable
     * fires, the task is started first and then the progress dialog is shown; cancelling the
     * dialog cancels the task with interruption allowed and then backs out through
     * Home.onBackPressed.
     */
    private void sendRequest(final UserCredentials credentials, final ContextResponse.EducationalContext context, final IARequestTicket request, final Runnable completeCallback) {
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // sendRequestTask creates and executes the task, so the request is already under
                // way when the progress dialog appears.
                final AsyncTask<?, ?, ?> service = sendRequestTask(credentials, context, request, completeCallback);

                ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        service.cancel(true);

                        ((Home) getActivity()).onBackPressed();
                    }

                });
            }
        }, DefaulOperationDelay());
    }

    private AsyncTask<?, ?, ?> sendRequestTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final IARequestTicket request, final Runnable completeCallback) {
        // The task receives the string forms of the credentials, educational context and request,
        // in that order, and reports back through this TaskResult.
        return new SetIARequestTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    // finishFragment is called before the outcome is examined, whatever that
                    // outcome is; the dialogs and toast below still use getActivity().
                    finishFragment();

                    // A null transfer object is treated as a failed send and only shows the toast.
                    if (taskResponse.getTo() != null) {
                        IARequestResponse response = (IARequestResponse) taskResponse.getTo();

                        // On success the server message is shown and confirming it calls the
                        // listener; otherwise the server's error text is shown through the
                        // activity's information dialog.
                        if (response.getSuccess()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setMessage(response.getMessage());

                            alertDialog.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            listener.onfinishTicketClick();
                                        }
                                    });

                            alertDialog.show();
                        }
                        else {
                            ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), response.getError(), getString(R.string.ok), null);
                        }
                    }
                    else {
                        showRequestTaskError();
                    }

                    // Runs after the outcome has been shown, and only when a callback was given.
                    if (completeCallback != null) {
                        completeCallback.run();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(credentials.toString(), context.toString(), request.toString());
    }

    /**
     * Shown when the task returned no transfer object at all.
     */
    private void showRequestTaskError() {
        Toast.makeText(getActivity(), "Não foi possível enviar sua Solicitação.", Toast.LENGTH_LONG).show();
    }

    /**
     * Walks filteredItens in display order, picks the label view that matches each field's type,
     * paints required but empty fields with the alert colour and all others with the normal
     * colour. It stops at the first empty required field, so labels after it keep their previous
     * colour. Types other than the five checked here are skipped, and an empty list returns null.
     */
    private String validateParams() {
        String messageError = null;

        for(int i = 0; i < filteredItens.size(); i++) {
            if (filteredItens.get(i).getType() == IARequestDetailAdapter.FieldType.IAParamTypeLookup) {
                TextView hint = (TextView)getViewByPosition(i, paramsListView).findViewById(R.id.list_ia_request_detail_item_lookup_name);
                // Non-required fields are never checked and only have their label reset to the
                // normal colour.
                if (filteredItens.get(i).getRequired() == 1 && filteredItens.get(i).getVisible() == 1) {
                    // For lookups, empty means null, "-1", "null" in any case, or blank; "0" is
                    // accepted here. Example: "-1" fails and produces the message with the field's
                    // name, while "0" passes.
                    if (filteredItens.get(i).getValue() == null || "-1".equals(filteredItens.get(i).getValue()) || filteredItens.get(i).getValue().equalsIgnoreCase("null") || filteredItens.get(i).getValue().trim().length() == 0) {
                        changeTextColorForInvalidField(hint, false);
                        messageError = String.format("O campo \"%s\" deve ser informado.", filteredItens.get(i).getName());
                        break;
                    }
                    else { changeTextColorForInvalidField(hint, true); }
                }
                else { changeTextColorForInvalidField(hint, true); }
            } else if (filteredItens.get(i).getType() == IARequestDetailAdapter.FieldType.IAParamTypeDate) {
                TextView hint = (TextView)getViewByPosition(i, paramsListView).findViewById(R.id.list_ia_request_detail_item_date_name);
                if (filteredItens.get(i).getRequired() == 1 && filteredItens.get(i).getVisible() == 1) {
                    // For dates, and below for numbers, text and booleans, "0" counts as empty
                    // instead of "-1"; e.g. a required field holding "0" fails, while " 5 " passes
                    // because only fully blank text fails the trim check.
                    if (filteredItens.get(i).getValue() == null || "0".equals(filteredItens.get(i).getValue()) || filteredItens.get(i).getValue().equalsIgnoreCase("null") || filteredItens.get(i).getValue().trim().length() == 0) {
                        changeTextColorForInvalidField(hint, false);
                        messageError = String.format("O campo \"%s\" deve ser informado.", filteredItens.get(i).getName());
                        break;
                    }
                    else { changeTextColorForInvalidField(hint, true); }
                }
                else { changeTextColorForInvalidField(hint, true); }
            } else if (filteredItens.get(i).getType() == IARequestDetailAdapter.FieldType.IAParamTypeDecimal || filteredItens.get(i).getType() == IARequestDetailAdapter.FieldType.IAParamTypeInt) {
                TextView hint = (TextView)getViewByPosition(i, paramsListView).findViewById(R.id.list_ia_request_detail_item_number_name);
                if (filteredItens.get(i).getRequired() == 1 && filteredItens.get(i).getVisible() == 1) {
                    // Decimal and Int share this branch and the same number label view.
                    if (filteredItens.get(i).getValue() == null || "0".equals(filteredItens.get(i).getValue()) || filteredItens.get(i).getValue().equalsIgnoreCase("null") || filteredItens.get(i).getValue().trim().length() == 0) {
                        changeTextColorForInvalidField(hint, false);
                        messageError = String.format("O campo \"%s\" deve ser informado.", filteredItens.get(i).getName());
                        break;
                    }
                    else { changeTextColorForInvalidField(hint, true); }
                }
                else { changeTextColorForInvalidField(hint, true); }
            } else if (filteredItens.get(i).getType() == IARequestDetailAdapter.FieldType.IAParamTypeString) {
                TextView hint = (TextView)getViewByPosition(i, paramsListView).findViewById(R.id.list_ia_request_detail_item_text_name);
                if (filteredItens.get(i).getRequired() == 1 && filteredItens.get(i).getVisible() == 1) {
                    // Text fields use the same empty test, so a required text field holding just
                    // "0" is rejected.
                    if (filteredItens.get(i).getValue() == null || "0".equals(filteredItens.get(i).getValue()) || filteredItens.get(i).getValue().equalsIgnoreCase("null") || filteredItens.get(i).getValue().trim().length() == 0) {
                        changeTextColorForInvalidField(hint, false);
                        messageError = String.format("O campo \"%s\" deve ser informado.", filteredItens.get(i).getName());
                        break;
                    }
                    else { changeTextColorForInvalidField(hint, true); }
                }
                else { changeTextColorForInvalidField(hint, true); }
            } else if (filteredItens.get(i).getType() == IARequestDetailAdapter.FieldType.IAParamTypeBoolean) {
                TextView hint = (TextView)getViewByPosition(i, paramsListView).findViewById(R.id.list_ia_request_detail_item_boolean_name);
                if (filteredItens.get(i).getRequired() == 1 && filteredItens.get(i).getVisible() == 1) {
                    // Boolean fields use the same empty test, so a required boolean holding "0"
                    // fails.
                    if (filteredItens.get(i).getValue() == null || "0".equals(filteredItens.get(i).getValue()) || filteredItens.get(i).getValue().equalsIgnoreCase("null") || filteredItens.get(i).getValue().trim().length() == 0) {
                        changeTextColorForInvalidField(hint, false);
                        messageError = String.format("O campo \"%s\" deve ser informado.", filteredItens.get(i).getName());
                        break;
                    }
                    else { changeTextColorForInvalidField(hint, true); }
                }
                else { changeTextColorForInvalidField(hint, true); }
            }
        }

        return messageError;
    }

    /**
     * valid true restores score_sub_text_color and false sets score_cell_alert_color.
     */
    private void changeTextColorForInvalidField(TextView label, Boolean valid) {
        if (valid) {
            label.setTextColor(getResources().getColor(R.color.score_sub_text_color));
        }
        else {
            label.setTextColor(getResources().getColor(R.color.score_cell_alert_color));
        }
    }
}
