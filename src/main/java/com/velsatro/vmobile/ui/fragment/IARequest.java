/*
 * Form for filing a request of one chosen type, rebuilt from the JSON argument, with sections for
 * guidelines, services, justification and delivery place hidden when they don't apply. The send
 * button checks the justification and the delivery place, then, after the base class delay,
 * requests the type's parameters behind a cancellable progress dialog. If the server returns
 * fields, the ticket built from the form goes to the listener to be completed; if it returns none,
 * the ticket is sent at once and a successful reply shows the server's message, whose OK button
 * calls the listener. selectedPlaceOption is shared between the spinner listener, the validation
 * and the ticket builder.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.ia.GetIARequestParamsTask;
import com.velsatro.vmobile.api.task.ia.SetIARequestTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.Childs;
import com.velsatro.vmobile.api.to.ia.request.DeliveryPlaces;
import com.velsatro.vmobile.api.to.ia.request.params.IAParamResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicket;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicketData;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.IARequestServicesAdapter;

import java.util.ArrayList;
import java.util.Observable;

public class IARequest extends FragmentBase {

    public static final String PARAM_SELECTED_REQUEST = "PARAM_SELECTED_REQUEST";

    private Childs selectedRequest;

    private DeliveryPlaces selectedPlaceOption;

    private ExpandableTextView requestDescription, requestGuideLine;
    private TextView requestTitle, justifyTitle;
    private TextView deliveryTitle;
    private EditText justifyText;
    private ListView servicesListView;
    private LinearLayout services_container, justify_container, delivery_container, guideline_container;
    private Spinner sprDeliveryPlace;
    private Button btnSendRequest;

    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    /**
     * Set only in newInstance; it is not part of the arguments bundle.
     */
    private IARequestListener listener;

    public static Fragment newInstance(Context context, Childs request, IARequestListener listener) {
        Bundle params = new Bundle();
        // onCreateView rebuilds the type with Childs.createByJson, so this relies on
        // request.toString() giving JSON that method can read.
        params.putString(PARAM_SELECTED_REQUEST, request.toString());
        IARequest obj = (IARequest) Fragment.instantiate(context, IARequest.class.getName(), params);
        obj.listener = listener;
        return obj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ia_request, container, false);
        educationalContext = ((Home) getActivity()).getCurrentContext();
        selectedRequest = Childs.createByJson(getArguments().getString(PARAM_SELECTED_REQUEST), Childs.class);
        credentials = ((Home) getActivity()).getCredentials();

        requestDescription = (ExpandableTextView) view.findViewById(R.id.ia_request_description_text);
        requestGuideLine = (ExpandableTextView) view.findViewById(R.id.ia_request_guideline_text);
        requestTitle = (TextView) view.findViewById(R.id.ia_request_title);

        services_container = (LinearLayout) view.findViewById(R.id.services_container);
        servicesListView = (ListView) view.findViewById(R.id.ia_request_services_list);

        justify_container = (LinearLayout) view.findViewById(R.id.justify_container);
        justifyTitle = (TextView) view.findViewById(R.id.ia_request_justify_title);
        justifyText = (EditText) view.findViewById(R.id.ia_request_justify_text);
        // The justification box starts with the text carried by the request type.
        justifyText.setText(selectedRequest.getJustificationText());

        delivery_container = (LinearLayout) view.findViewById(R.id.delivery_container);
        deliveryTitle = (TextView) view.findViewById(R.id.ia_request_delivery_title);
        sprDeliveryPlace = (Spinner) view.findViewById(R.id.ia_request_delivery_place);

        btnSendRequest = (Button) view.findViewById(R.id.ia_btn_send_request);


        requestDescription.setText(selectedRequest.getDescription());
        requestTitle.setText(selectedRequest.getName());

        guideline_container = (LinearLayout) view.findViewById(R.id.guideline_container);
        // A null or empty guideline text hides the whole guideline section.
        if (selectedRequest.getGuideLines() != null && !selectedRequest.getGuideLines().isEmpty())
            requestGuideLine.setText(selectedRequest.getGuideLines());
        else
            guideline_container.setVisibility(LinearLayout.GONE);

        if (selectedRequest.getServices().size() > 0) {
            IARequestServicesAdapter adapter = new IARequestServicesAdapter(getActivity(), selectedRequest.getServices());
            servicesListView.setAdapter(adapter);
        } else
            services_container.setVisibility(LinearLayout.GONE);

        // A value of 0 hides the justification field; the send check only demands text when the
        // value is 1.
        if (selectedRequest.getJustificationRequired() == 0)
            justify_container.setVisibility(LinearLayout.GONE);

        if (selectedRequest.getDeliveryPlaces().size() == 0)
            delivery_container.setVisibility(LinearLayout.GONE);
        else {
            // Tints the spinner background with the same color used for valid labels.
            sprDeliveryPlace.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.score_sub_text_color), PorterDuff.Mode.SRC_IN);
            // placeholder entry with id "-1" means no place chosen yet
            DeliveryPlaces select = new DeliveryPlaces();
            select.setId("-1");
            select.setName("Selecione");
            // The placeholder is inserted into the request type's own list at index 0, so the
            // spinner starts on it and the send check can refuse the id "-1". With no delivery
            // places selectedPlaceOption stays null and that check is skipped.
            selectedRequest.getDeliveryPlaces().add(0, select);
            selectedPlaceOption = selectedRequest.getDeliveryPlaces().get(0);
            prepareDeliveryView();
        }
        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both labels return to the normal color first; a failed field only turns to the
                // alert color once the user presses OK in the error dialog.
                changeTextColorForInvalidField(justifyTitle, true);
                changeTextColorForInvalidField(deliveryTitle, true);
                // Justification is checked before delivery place, so only one error is shown per
                // press; the true flag makes getParams show the progress dialog.
                if (selectedRequest.getJustificationRequired() == 1 && justifyText.getText().toString().trim().length() == 0)
                    showErrorMessage("O campo \"Justificativa\" deve ser informado.", justifyTitle);
                else if (selectedPlaceOption != null && selectedPlaceOption.getId().equalsIgnoreCase("-1"))
                    showErrorMessage("O campo \"Local da Entrega\" deve ser informado.", deliveryTitle);
                else
                    getParams(credentials, educationalContext, true, selectedRequest.getId(), null);
            }
        });
        return view;
    }

    @Override
    public void onBackPressed() {

    }

    private void prepareDeliveryView() {
        // Each row is inflated anew from the item's name, without reusing convertView, for both
        // the closed spinner and its drop-down.
        ArrayAdapter<DeliveryPlaces> adapProgSec = new ArrayAdapter<DeliveryPlaces>(getActivity(),
                R.layout.spinner_item_classtime, selectedRequest.getDeliveryPlaces()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView lbl = (TextView) View.inflate(getActivity(), R.layout.spinner_item_classtime, null);
                lbl.setText(getItem(position).getName());
                return lbl;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView lbl = (TextView) View.inflate(getActivity(), R.layout.spinner_item_drop_classtime, null);
                lbl.setText(getItem(position).getName());
                return lbl;
            }
        };

        sprDeliveryPlace.setAdapter(adapProgSec);
        sprDeliveryPlace.setOnItemSelectedListener(getSelectedContext());
    }

    /**
     * Keeps selectedPlaceOption in step with the spinner, comparing ids without regard to case;
     * picking any real place clears the delivery label's alert color.
     */
    private AdapterView.OnItemSelectedListener getSelectedContext() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!((DeliveryPlaces) adapterView.getItemAtPosition(i)).getId().equalsIgnoreCase(selectedPlaceOption.getId()))
                    selectedPlaceOption = (DeliveryPlaces) adapterView.getItemAtPosition(i);
                if (!selectedPlaceOption.getId().equalsIgnoreCase("-1"))
                    changeTextColorForInvalidField(deliveryTitle, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }

    /**
     * True restores the normal label color, false applies the alert color.
     */
    private void changeTextColorForInvalidField(TextView label, Boolean valid) {
        if (valid)
            label.setTextColor(getResources().getColor(R.color.score_sub_text_color));
        else
            label.setTextColor(getResources().getColor(R.color.score_cell_alert_color));

    }

    /**
     * The message is shown first, and the label is marked only from the dialog's positive button.
     */
    private void showErrorMessage(String message, final TextView label) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                changeTextColorForInvalidField(label, false);
            }
        });
        alertDialog.show();
    }

    /**
     * With showProgress the task starts after DefaulOperationDelay (250 ms by default) and a
     * progress dialog appears; cancelling that dialog cancels the task and triggers the Home
     * activity's back handling. Without it the task starts at once and no dialog is shown.
     */
    private void getParams(final UserCredentials credentials, final ContextResponse.EducationalContext context, final boolean showProgress, final String requestId, final Runnable completeCallback) {
        if (showProgress) {
            ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final AsyncTask<?, ?, ?> service = getParamsTask(credentials, context, requestId, completeCallback);
                    ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            service.cancel(true);
                            ((Home) getActivity()).onBackPressed();
                        }
                    });
                }
            }, DefaulOperationDelay());
        } else
            getParamsTask(credentials, context, requestId, completeCallback);
    }

    /**
     * Sends credentials, context and request id as strings. On any answer with a transfer object,
     * a ticket is built from the current form: justification text, type id and name, and the
     * chosen delivery place.
     */
    private AsyncTask<?, ?, ?> getParamsTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final String requestId, final Runnable completeCallback) {
        return new GetIARequestParamsTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    if (taskResponse.getTo() != null) {
                        IAParamResponse response = (IAParamResponse) taskResponse.getTo();
                        IARequestTicket request = new IARequestTicket();
                        request.setJustificationText(justifyText.getText().toString());
                        request.setTicketTypeId(selectedRequest.getId());
                        request.setDeliveryPlace(selectedPlaceOption);
                        request.setTicketTypeName(selectedRequest.getName());

                        // Success with fields hands the ticket to the listener to be completed.
                        // Success without fields sends at once with no parameters. Failure shows
                        // the error, or a generic message if the error is null.
                        if (response.getSuccess() && response.getFields() != null && response.getFields().size() > 0) {
                            // Progress is hidden before handing the ticket to the listener, which
                            // takes over from here.
                            finishFragment();
                            IARequestTicketData data = new IARequestTicketData();
                            data.setFields(response);
                            data.setRequestType(selectedRequest);
                            data.setSelectedRequest(request);
                            listener.onCompleteTicketClick(data);
                        } else if (response.getSuccess()) {
                            // No finishFragment here: the progress dialog stays up until
                            // sendRequestTask's handler hides it.
                            request.setParameters(new ArrayList<>());
                            sendRequestTask(credentials, context, request, completeCallback);
                        } else {
                            finishFragment();
                            if (response.getError() != null)
                                ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), response.getError(), getString(R.string.ok), null);
                            else
                                showParamsTaskError();
                        }
                    } else {
                        finishFragment();
                        showParamsTaskError();
                    }
                    if (completeCallback != null)
                        completeCallback.run();
                } catch (Exception e) {
                    // Any exception while handling the result still hides the progress dialog
                    // before the trace is printed.
                    finishFragment();
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{credentials.toString(), context.toString(), requestId});
    }

    private void showParamsTaskError() {
        Toast.makeText(getActivity(), "Não foi possível obter Parametros.", Toast.LENGTH_LONG).show();
    }

    /**
     * finishFragment runs first, so the progress dialog is hidden whatever the outcome. Success
     * shows the server's message and calls onSendTicketClick only when its OK button is pressed; a
     * server failure shows the returned error, and a null transfer object shows the parameters
     * error toast.
     */
    private AsyncTask<?, ?, ?> sendRequestTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final IARequestTicket request, final Runnable completeCallback) {
        return new SetIARequestTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    finishFragment();
                    if (taskResponse.getTo() != null) {
                        IARequestResponse response = (IARequestResponse) taskResponse.getTo();
                        if (response.getSuccess()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setMessage(response.getMessage());
                            alertDialog.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    listener.onSendTicketClick();
                                }
                            });
                            alertDialog.show();
                        } else
                            ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), response.getError(), getString(R.string.ok), null);
                    } else
                        showParamsTaskError();
                    if (completeCallback != null)
                        completeCallback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{credentials.toString(), context.toString(), request.toString()});
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * onCompleteTicketClick receives the parameter fields, the request type and the partly built
     * ticket when the type needs more input; onSendTicketClick fires after the user confirms the
     * success message.
     */
    public interface IARequestListener {
        void onCompleteTicketClick(IARequestTicketData requestTicketData);

        void onSendTicketClick();
    }
}
