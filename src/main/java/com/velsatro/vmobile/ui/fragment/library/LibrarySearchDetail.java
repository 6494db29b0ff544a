/*
 * Shows one library title's header and loads its copies from the server. onActivityCreated fills
 * in title and author, then getCopies posts a delayed start that opens a progress dialog and runs
 * GetLibraryBookInfoTask. The task's callback stores the LibraryCopiesResponse, which the
 * see-detail button reads later. It also installs a LibraryUnitsAdapter whose update event starts
 * the same fetch again. The host activity must be Home, which is also cast to ActivityBase for its
 * handler and dialog.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.library.GetLibraryBookInfoTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryCopiesResponse;
import com.velsatro.vmobile.api.to.library.SearchItems;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibraryUnitsAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.widget.CustomButton;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;
import java.util.Observable;

public class LibrarySearchDetail extends FragmentBase {

    /**
     * Set only by newInstance and read in onActivityCreated and for the id sent to the task, so
     * the fragment must be created through newInstance.
     */
    private SearchItems selectedBook;
    private UserCredentials credentials;

    // UI Comps
    private TextView bookAuthor;
    private CustomTextView bookTitle;
    private CustomTextView bookTotalCopies;
    private CustomButton buttonSeeDetail;
    private ListView listView;
    private ContextResponse.EducationalContext educationalContext;
    /**
     * Assigned before its success flag is checked; it stays null until the first result arrives,
     * and until then the see-detail button does nothing.
     */
    private LibraryCopiesResponse libraryCopiesResponse;

    public LibrarySearchDetailListener listener;

    public static LibrarySearchDetail newInstance(Context context, LibrarySearchDetailListener listener,
                                                   SearchItems searchItems)
    {
        Bundle params = new Bundle();
        LibrarySearchDetail librarySearch = (LibrarySearchDetail) Fragment.instantiate(context,
                LibrarySearchDetail.class.getName(), params);
        librarySearch.listener = listener;
        librarySearch.selectedBook = searchItems;
        return librarySearch;
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_search_result_detail, container, false);

        bookTitle = (CustomTextView) view.findViewById(R.id.library_search_item_name);
        bookAuthor = (TextView) view.findViewById(R.id.library_search_item_author);
        buttonSeeDetail = (CustomButton) view.findViewById(R.id.library_book_item_detail);
        bookTotalCopies = (CustomTextView) view.findViewById(R.id.library_book_item_total);


        buttonSeeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards only a non-empty title detail list; a missing response, a null list or
                // zero entries leave the click without effect.
                if(libraryCopiesResponse != null && libraryCopiesResponse.getTitleDetails() != null
                        && libraryCopiesResponse.getTitleDetails().size() > 0){
                    listener.onSeeItemClick(libraryCopiesResponse.getTitleDetails());
                }
            }
        });

        listView = (ListView) view.findViewById(R.id.library_search_result_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These context and credentials values are reused for every fetch, including reloads
        // started by the units adapter.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();
        bookTitle.setText(selectedBook.getTitle());
        bookAuthor.setText(selectedBook.getAuthor());

        getCopies(credentials, educationalContext, true, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * With showProgress true, task creation waits DefaulOperationDelay() on the activity handler
     * and a progress dialog is shown; otherwise the task starts at once without a dialog.
     */
    private void getCopies(final UserCredentials credentials,
                               final ContextResponse.EducationalContext context,
                               boolean showProgress,
                               final Runnable completeCallback) {

        if (showProgress) {
            ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The task is created and started before the dialog is shown, so the cancel
                    // listener can hold a reference to it.
                    final AsyncTask<?, ?, ?> service = getCopiesTask(credentials, context, completeCallback);
                    ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait),
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    // Cancelling the dialog stops the task, allowing interruption,
                                    // and then leaves the screen through Home's back handling.
                                    service.cancel(true);
                                    ((Home) getActivity()).onBackPressed();
                                }
                            });
                }
            }, DefaulOperationDelay());
        } else {
            getCopiesTask(credentials, context, completeCallback);
        }
    }

    private AsyncTask<?, ?, ?> getCopiesTask(final UserCredentials credentials, final ContextResponse.EducationalContext context
            , final Runnable completeCallback) {
        // Builds and at once executes the task with the credentials string, the context string and
        // the book id, in that order, and returns it so the caller can cancel it.
        return new GetLibraryBookInfoTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    if (taskResponse.getTo() != null) {
                        // A null transfer object skips all view updates but still reaches the
                        // callback and finishFragment.
                        libraryCopiesResponse = (LibraryCopiesResponse) taskResponse.getTo();
                        if(libraryCopiesResponse.getSuccess()){
                            bookTotalCopies.setText(libraryCopiesResponse.getTotalCopiesAvailableHeaderDescription());
                            // A null or empty copy list leaves the adapter untouched, so a reload
                            // that returns no copies keeps the previous rows.
                            if(libraryCopiesResponse.getCopyItems() != null && libraryCopiesResponse.getCopyItems().size() > 0){
                                listView.setAdapter(new LibraryUnitsAdapter(getContext(), libraryCopiesResponse.getCopyItems(), educationalContext,
                                        credentials,
                                        new LibraryUnitsAdapter.LibraryUnitsAdapterListener() {
                                            @Override
                                            public void onLibraryUpdate() {
                                                // A change reported by a unit row fetches all copies
                                                // again with the dialog, then replaces the adapter
                                                // with one built from the fresh list.
                                                getCopies(credentials, educationalContext, true, new Runnable() {
                                                    @Override
                                                    public void run() {

                                                    }
                                                });
                                            }
                                        }));
                            }
                        }
                    }
                    // Runs only when nothing above threw; an exception skips it and is only
                    // printed.
                    if (completeCallback != null)
                        completeCallback.run();
                } catch (Exception ee) {
                    ee.printStackTrace();
                } finally {
                    // Placed in finally so it follows every result, whether that result was
                    // handled, skipped or threw.
                    finishFragment();
                }
            }
        }).execute(credentials.toString(), context.toString(), selectedBook.getId());
    }

    /**
     * Implemented by the host to open the details of the chosen title.
     */
    public interface LibrarySearchDetailListener {
        void onSeeItemClick(List<TitleDetails> candidates);
    }
}
