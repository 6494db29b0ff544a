/*
 * Shows the posts of one school class and sends new ones. The class's educational context arrives
 * as JSON in the arguments, and stored posts from SchoolClassPostsDB are filtered down to that
 * class's CodTurmaDisc and listed, scrolled to the bottom. A new post is saved to the db and added
 * to the adapter before NotifySchoolClassTask runs. A failed send therefore leaves it in the list,
 * marked unsent. Tapping an unsent post offers a resend through the second sendMessage overload,
 * which reuses the same request object, db and adapter.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.notification.NotifySchoolClassTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationRequest;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationResponse;
import com.velsatro.vmobile.api.to.notification.SchoolClassPostsDB;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SchoolClassPostsAdapter;
import com.velsatro.vmobile.ui.widget.CustomButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class SchoolClassPosts extends FragmentBase implements View.OnClickListener, SchoolClassPostsAdapter.SchoolClassPostsAdapterListener {

    /**
     * Bundle key holding the educational context as its toString() text, parsed back with
     * createByJson in onCreateView.
     */
    public final static String PARAM_CONTEXT = "PARAM_CONTEXT";
    private EditText edtMessage;
    private CustomButton btnSend;
    private ListView list;
    private SchoolClassPostsDB _db;
    private UserCredentials _credentials;
    private ContextResponse.EducationalContext _educationalContext;

    public SchoolClassPosts() {
    }

    /**
     * Swaps the context of a fragment that already exists, so its next onCreateView loads the new
     * class. clear() drops every other key first. getArguments() must be non-null, as it is for a
     * fragment built by newInstance.
     */
    public static void resetArgs(Fragment frag, ContextResponse.EducationalContext argument) {
        Bundle params = frag.getArguments();
        params.clear();
        params.putString(PARAM_CONTEXT, argument.toString());
    }

    /**
     * Going through Fragment.instantiate with an arguments bundle lets the framework re-create the
     * fragment with the same context later.
     */
    public static Fragment newInstance(Context context, ContextResponse.EducationalContext argument) {
        Bundle params = new Bundle();
        params.putString(PARAM_CONTEXT, argument.toString());
        SchoolClassPosts classPosts = (SchoolClassPosts) SchoolClassPosts.instantiate(context, SchoolClassPosts.class.getName(), params);
        return classPosts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_class_posts, container, false);

        ((Home) getActivity()).showMenu(false);

        // The db, credentials and context are set here, before the delayed runnable below and the
        // send handlers read them.
        _db = new SchoolClassPostsDB(getActivity());
        _credentials = ((Home) getActivity()).getCredentials();
        _educationalContext = ContextResponse.EducationalContext.createByJson(getArguments().getString(PARAM_CONTEXT), ContextResponse.EducationalContext.class);

        edtMessage = (EditText) view.findViewById(R.id.school_class_posts_message);
        btnSend = (CustomButton) view.findViewById(R.id.school_class_posts_send);
        btnSend.setOnClickListener(this);

        list = (ListView) view.findViewById(R.id.school_class_posts_list);

        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The adapter gets a new filtered list, not the db's own list. This is why
                // sendMessage passes each new post to adapter.update as well as adding it to the
                // db.
                list.setAdapter(new SchoolClassPostsAdapter(getActivity(), filterBySchoolClass(_db.getItems(), _educationalContext.getCodTurmaDisc()), SchoolClassPosts.this));
                scrollMyListViewToBottom();
            }
        }, DefaulOperationDelay());

        return view;
    }

    /**
     * Keeps the input order and copies only items whose CodTurmaDisc equals schoolClass. An empty
     * input gives an empty list.
     */
    private List<SchoolClassNotificationRequest> filterBySchoolClass(List<SchoolClassNotificationRequest> items, String schoolClass) {

        List<SchoolClassNotificationRequest> result = new ArrayList<SchoolClassNotificationRequest>();
        for (SchoolClassNotificationRequest item : items) {
            if (item.getCodTurmaDisc().equals(schoolClass)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Connectivity is checked before the text is read, so offline taps never reach sendMessage.
     * TextUtils.isEmpty only rejects null or zero length, so a message of just spaces is still
     * sent.
     */
    private void btnSendClick() {
        if (!NetworkHelper.isOnline(getActivity())) {
            Toast.makeText(getActivity(), this.getString(R.string.internet_error), Toast.LENGTH_LONG).show();
        } else {
            String message = edtMessage.getText().toString();
            if (!TextUtils.isEmpty(message)) {
                sendMessage(message);
            } else {
                Toast.makeText(getActivity(), this.getString(R.string.empty_message_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Fills a new request from the current context and credentials, stamped with the current time.
     * Unlike the resend overload, a successful reply changes nothing further here. Only a failure
     * response or a null transfer object goes to showError, which marks this same object unsent
     * and saves again.
     */
    private void sendMessage(String message) {
        final SchoolClassNotificationRequest request = new SchoolClassNotificationRequest();
        request.setCodColigada(_educationalContext.getCodColigada());
        request.setCodTurmaDisc(_educationalContext.getCodTurmaDisc());
        request.setDate(System.currentTimeMillis());
        request.setSenderName(((Home) getActivity()).getCurrentContextResponse().getUserName());
        request.setText(message);
        request.setUserIdentifier(_credentials.getLogin());
        request.setUserIdentifierType(_credentials.getPersonType());

        // Saving and showing the post before the network call means it is kept even if the app
        // stops during the send.
        _db.getItems().add(request);
        _db.save();
        ((SchoolClassPostsAdapter) list.getAdapter()).update(request);
        scrollMyListViewToBottom();
        edtMessage.setText("");

        // The callback hides the progress dialog first on every outcome, so the dialog never stays
        // up after a reply.
        final NotifySchoolClassTask task = new NotifySchoolClassTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                ((ActivityBase) getActivity()).hideProgressDialog();
                if (response.getTo() != null) {
                    SchoolClassNotificationResponse notifyResponse = (SchoolClassNotificationResponse) response.getTo();
                    if (!notifyResponse.isSuccess()) {
                        showError(request, notifyResponse.getError());
                    }
                } else {
                    showError(request, null);
                }
            }
        });

        // The task receives three serialized strings: credentials, context and the request. The
        // dialog is shown after execute, and cancelling it cancels the task.
        task.execute(new String[]{_credentials.toString(), _educationalContext.toString(), request.toString()});
        ((ActivityBase) getActivity()).showProgressDialog(this.getString(R.string.app_name), this.getString(R.string.wait), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel(true);
            }
        });
    }

    /**
     * Resends an existing unsent request without adding it again. On success, the date is reset to
     * the current time, the unsent flag is cleared, the db is saved and the adapter redraws. The
     * message field is cleared even though its text is not used.
     */
    private void sendMessage(final SchoolClassNotificationRequest request) {

        edtMessage.setText("");

        final NotifySchoolClassTask task = new NotifySchoolClassTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                ((ActivityBase) getActivity()).hideProgressDialog();
                if (response.getTo() != null) {
                    SchoolClassNotificationResponse notifyResponse = (SchoolClassNotificationResponse) response.getTo();
                    if (notifyResponse.isSuccess()) {
                        request.setDate(System.currentTimeMillis());
                        request.setUnsent(false);
                        _db.save();
                        ((SchoolClassPostsAdapter) list.getAdapter()).refresh();
                    } else {
                        showError(request, notifyResponse.getError());
                    }
                } else {
                    showError(request, null);
                }
            }
        });

        task.execute(new String[]{_credentials.toString(), _educationalContext.toString(), request.toString()});
        ((ActivityBase) getActivity()).showProgressDialog(this.getString(R.string.app_name), this.getString(R.string.wait), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel(true);
            }
        });
    }

    /**
     * Only posts when the adapter holds rows. Posting to the list runs setSelection after the new
     * rows are laid out. With 5 rows, index 4 is selected.
     */
    private void scrollMyListViewToBottom() {
        if (list.getAdapter().getCount() > 0) {
            list.post(new Runnable() {
                @Override
                public void run() {
                    // Select the last row so it will scroll into view...
                    list.setSelection(list.getAdapter().getCount() - 1);
                }
            });
        }
    }

    /**
     * Persists the unsent flag before updating the adapter, so the marker is kept across restarts.
     * The toast shows the service's message, or a fixed text when serviceError is null.
     */
    private void showError(SchoolClassNotificationRequest request, String serviceError) {
        request.setUnsent(true);
        _db.save();
        ((SchoolClassPostsAdapter) list.getAdapter()).unsentMessage(request);
        if (serviceError != null) {
            Toast.makeText(getActivity(), serviceError, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Não foi possível enviar sua mensagem.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the menu again, which onCreateView hid.
     */
    @Override
    public void onBackPressed() {
        ((Home) getActivity()).showMenu(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.school_class_posts_send:
                btnSendClick();
        }
    }

    /**
     * Only unsent items react. The confirmation's yes action resends the same object, and the no
     * action passes a null runnable.
     */
    @Override
    public void onItemClick(final SchoolClassNotificationRequest item) {

        if(item.isUnsent()){
            ((ActivityBase) getActivity()).showConfirmation(this.getString(R.string.app_name), "Deseja reenviar a mensagem?", "Sim", new Runnable() {
                @Override
                public void run() {
                    sendMessage(item);
                }
            }, "Não", null);
        }

    }
}
