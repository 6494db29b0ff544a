/*
 * Lists the user's library borrows in a pull-to-refresh ListView and passes a tapped row's title
 * details to the LibraryBorrowsListener. onStart takes credentials and context from the Home
 * activity and calls getBorrows. getBorrows either waits one second on the activity handler or,
 * for a swipe refresh, starts GetLibraryBorrrowsTask immediately. The handler turns the result
 * into a LibraryBorrowAdapter and a count label, an empty message, a toast or an error dialog, and
 * finishFragment follows every result. Updates reported by the adapter call getBorrows again, so
 * the list reloads after a change to any row.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.library.GetLibraryBorrrowsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.BorrowItems;
import com.velsatro.vmobile.api.to.library.LibraryBorrowResponse;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibraryBorrowAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class LibraryBorrows extends FragmentBase {


    public interface LibraryBorrowsListener  {
        void onSeeItemClick(List<TitleDetails> details);
    }

    public LibraryBorrowsListener listener;
    private ListView listView;
    private TextView txtEmptyListMessage;
    private TextView txtTotalResults;

    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    /**
     * Holds the most recent response; each result with a transfer object overwrites it, and only
     * the result handler reads it.
     */
    private LibraryBorrowResponse libraryBorrowResponse;

    /**
     * The arguments bundle is empty; the listener is held only in the instance field.
     */
    public static LibraryBorrows newInstance(Context context, LibraryBorrowsListener listener) {
        Bundle args = new Bundle();
        LibraryBorrows frag = (LibraryBorrows)Fragment.instantiate(context, LibraryBorrows.class.getName(), args);
        frag.listener = listener;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.library_option_borrows, container, false);

        listView = (ListView)v.findViewById(R.id.library_option_borrows_list);
        txtEmptyListMessage = (TextView)v.findViewById(R.id.borrows_empty_list_message);
        // The empty message and the count start GONE; the first result decides which of them
        // appears.
        txtEmptyListMessage.setVisibility(View.GONE);
        txtTotalResults= (TextView)v.findViewById(R.id.borrows_total_results);
        txtTotalResults.setVisibility(View.GONE);

        swipeContainer = (android.support.v4.widget.SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(
                new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The old count is hidden while its space is kept; the reload later sets
                        // it VISIBLE or GONE.
                        txtTotalResults.setVisibility(View.INVISIBLE);
                        // A swipe skips the delay and passes no completion callback, reusing the
                        // credentials and context saved by the last onStart.
                        getBorrows(credentials, educationalContext, false, null);
                    }
                }
        );
        swipeContainer.setColorSchemeResources(R.color.default_navbar_color,
                R.color.background_color);

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is read from the adapter, so it is always the one shown.
                BorrowItems items = (BorrowItems) parent.getItemAtPosition(position);
                // A row whose title details are null or empty does not call the listener.
                if(items.getTitleDetails() != null && items.getTitleDetails().size() > 0)
                    listener.onSeeItemClick(items.getTitleDetails());
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The hosting activity must be Home; both values are fetched again each time the fragment
        // starts.
        this.educationalContext = ((Home)getActivity()).getCurrentContext();
        this.credentials = ((Home)getActivity()).getCredentials();

        // The true flag makes getBorrows wait before starting the task; the callback given here
        // has an empty body.
        getBorrows(this.credentials, this.educationalContext, true, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * When lockScreen is set, the request is posted to the ActivityBase handler with a 1000 ms
     * delay; otherwise the task is started directly.
     */
    private void getBorrows(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, boolean lockScreen, final Runnable onCompleteCallback) {

        if (lockScreen) {

            ((ActivityBase)getActivity()).getHandler().postDelayed(
                    new Runnable() {
                        public void run() {
                            getBorrowsTask(credentials, educationalContext, onCompleteCallback);
                        }
                    }, 1000);

        } else {

            getBorrowsTask(credentials, educationalContext, onCompleteCallback);
        }
    }

    /**
     * Executes GetLibraryBorrrowsTask with the string forms of credentials and context and hands
     * back the running task; its result is applied to the views by the handler below.
     */
    private AsyncTask<?, ?, ?> getBorrowsTask(final UserCredentials credentials,
                                              final ContextResponse.EducationalContext educationalContext,
                                              final Runnable onCompleteCallback) {

        GetLibraryBorrrowsTask task = new GetLibraryBorrrowsTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {

                try {

                    // When the task gives no transfer object, the user sees nothing; the
                    // completion callback and finishFragment still run.
                    if (response.getTo() != null) {

                            // A result that is not a LibraryBorrowResponse throws here, so the
                            // catch skips the view updates and the completion callback.
                            libraryBorrowResponse = (LibraryBorrowResponse)response.getTo();


                        if (libraryBorrowResponse.getSuccess()) {

                            if(libraryBorrowResponse.getBorrowItems() != null && libraryBorrowResponse.getBorrowItems().size() > 0) {

                                txtEmptyListMessage.setVisibility(View.GONE);

                                // A fresh adapter is built on each result; its update callback
                                // reloads through the delayed path with no completion callback,
                                // using the context field set by onStart.
                                listView.setAdapter(
                                        new LibraryBorrowAdapter(getContext(),
                                                libraryBorrowResponse.getBorrowItems(),
                                                LibraryBorrows.this.educationalContext,
                                                credentials,
                                                new LibraryBorrowAdapter.LibraryBorrowAdapterListener() {

                                                    @Override
                                                    public void onBorrowUpdate() {
                                                        getBorrows(credentials, LibraryBorrows.this.educationalContext, true, null);
                                                    }
                                                }
                                        )
                                );

                                txtTotalResults.setVisibility(View.VISIBLE);
                                // A single item uses the singular wording and any other count the
                                // plural, so 2 items read "2 resultados".
                                txtTotalResults.setText(libraryBorrowResponse.getBorrowItems().size() == 1 ?
                                        String.format(Locale.getDefault(), "%d resultado", libraryBorrowResponse.getBorrowItems().size()) :
                                        libraryBorrowResponse.getBorrowItems().size() == 0 ? "Nenhum resultado" :
                                                String.format(Locale.getDefault(), "%d resultados", libraryBorrowResponse.getBorrowItems().size()));
                            }
                            else if(libraryBorrowResponse.getBorrowItems() != null && libraryBorrowResponse.getBorrowItems().size() == 0) {

                                // An empty list shows the empty message and drops the adapter so
                                // previous rows vanish; a null list leaves the screen untouched.
                                txtEmptyListMessage.setVisibility(View.VISIBLE);
                                listView.setAdapter(null);
                                txtTotalResults.setVisibility(View.GONE);
                            }

                        } else {

                            // The not-found flag gives the no-borrows toast; otherwise the
                            // unsuccessful response's error text is shown in a dialog.
                            if(libraryBorrowResponse.isNotFoundResults()) showBorrowsTaskError();
                            else if (!libraryBorrowResponse.getSuccess())
                                showDialogError(libraryBorrowResponse.getError(), null);
                        }
                    }

                    // Reached only when nothing threw, so the callback runs before finishFragment
                    // and never after an exception.
                    if(onCompleteCallback != null)
                        onCompleteCallback.run();

                } catch (Exception ex) {

                    // The finally block still executes after this return, so finishFragment runs
                    // on the failure path as well.
                    ex.printStackTrace();
                    return;
                }
                finally {

                    finishFragment();
                }
            }
        });
        return task.execute(credentials.toString(), educationalContext.toString());
    }

    private void showBorrowsTaskError() {

        // Long toast used only for the not-found case.
        Toast.makeText(getActivity(), "Sem Empréstimos no momento.", Toast.LENGTH_LONG).show();
    }

    /**
     * Opens a one-button information dialog with the app name as title; the optional callback runs
     * when the button is pressed.
     */
    private void showDialogError(String message, final Runnable positiveButtonCallback) {

        ((ActivityBase)getActivity()).showInformation(getString(R.string.app_name), message, getString(R.string.ok), new Runnable() {
            @Override
            public void run() {

                if (positiveButtonCallback != null)
                    positiveButtonCallback.run();
            }
        });
    }
}
