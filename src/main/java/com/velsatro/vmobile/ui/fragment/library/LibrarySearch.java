/*
 * Drives a library search screen. It loads search options from the server into a grid and two
 * spinners, collects a keyword, and runs a search either from that form or from a past-search
 * entry. Every choice the user makes is written into one shared LibrarySearchRequest field, which
 * onStart creates and which the grid, the spinners, the key listener and the text watcher all
 * change. Each remote call is an AsyncTask whose result callback updates views. For searches, the
 * callback hands a successful LibrarySearchResponse to the LibrarySearchListener. The host must be
 * Home, because credentials, context, the handler and progress dialogs are all taken from it by
 * cast.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.library.GetLibraryHistoryTask;
import com.velsatro.vmobile.api.task.library.GetLibrarySearchArgsTask;
import com.velsatro.vmobile.api.task.library.GetLibrarySearchHistoryTask;
import com.velsatro.vmobile.api.task.library.GetLibrarySearchTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.HistoryItems;
import com.velsatro.vmobile.api.to.library.LibraryArgsResponse;
import com.velsatro.vmobile.api.to.library.LibraryHistoryResponse;
import com.velsatro.vmobile.api.to.library.LibrarySearchRequest;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.api.to.library.LibraryUnit;
import com.velsatro.vmobile.api.to.library.MediaType;
import com.velsatro.vmobile.api.to.library.SearchArgs;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibraryArgAdapter;
import com.velsatro.vmobile.ui.adapter.library.LibraryHistoryAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.widget.CustomButton;
import com.velsatro.vmobile.ui.widget.CustomEditText;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

/**
 * Setup follows the lifecycle order. onCreateView binds views and click listeners,
 * onActivityCreated reads credentials and context, onStart creates the request and starts the
 * options and history loads, and onResume attaches the keyword listeners.
 */
public class LibrarySearch extends FragmentBase {
    private ListView listView;
    private Spinner spinnerMediaTypes;
    private Spinner spinnerLibraryUnits;
    private CustomButton buttonSearch;
    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;
    /**
     * Set by the options task callback and read only inside that callback.
     */
    private LibraryArgsResponse libraryArgsResponse;
    private LibraryHistoryResponse libraryHistoryResponse;
    /**
     * A new request is created on each onStart, so selections made before the screen was stopped
     * are dropped. The listeners reach it through this field, so they always write into the
     * current instance.
     */
    private LibrarySearchRequest librarySearchRequest;
    private DynamicGridView gridView;
    private CustomEditText searchText;
    private CustomTextView searchRequiredTextView;
    /**
     * Receives successful search responses from both the form search and the history search.
     */
    public LibrarySearchListener listener;
    private ImageView imageIconlibraryHistory;
    private LinearLayout historyContainer;
    /**
     * Kept so that onResume can remove the previous watcher before adding a new one. Without this,
     * every resume would stack another watcher on the same field.
     */
    private TextWatcher searchTextWatcher;

    /**
     * The listener goes into a field, not into the empty arguments Bundle, so it lives only on
     * this object instance.
     */
    public static LibrarySearch newInstance(Context context, LibrarySearchListener listener) {
        Bundle arguments = new Bundle();

        LibrarySearch fragment = (LibrarySearch) LibrarySearch.instantiate(context, LibrarySearch.class.getName(), arguments);
        fragment.listener = listener;
        return fragment;
    }

    public interface LibrarySearchListener
    {
        void onSeeResultsClick(LibrarySearchResponse librarySearchResponse);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.library_option_search, container, false);

        this.gridView = (DynamicGridView) fragmentView.findViewById(R.id.library_option_search_arguments_list);
        this.spinnerMediaTypes = (Spinner) fragmentView.findViewById(R.id.library_option_search_media_type);
        this.spinnerLibraryUnits = (Spinner) fragmentView.findViewById(R.id.library_option_search_libray_units);
        this.searchText = (CustomEditText) fragmentView.findViewById(R.id.library_option_search_text);
        this.searchRequiredTextView = (CustomTextView) fragmentView.findViewById(R.id.library_option_search_text_required);
        // INVISIBLE keeps the label's space in the layout, so showing it later does not shift the
        // views around it.
        this.searchRequiredTextView.setVisibility(View.INVISIBLE);
        this.buttonSearch = (CustomButton) fragmentView.findViewById(R.id.library_option_search_button);
        this.buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        // Tapping a grid cell replaces the request's search arg. The options task already
        // preselects the first arg, so a search works without any tap.
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LibrarySearch.this.librarySearchRequest.setSearchArg((SearchArgs) parent.getItemAtPosition(position));
            }
        });

        this.listView = (ListView) fragmentView.findViewById(R.id.library_history_list);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history tap reruns that past search by its item id and ignores whatever is in
                // the form.
                HistoryItems historyItems = (HistoryItems) parent.getItemAtPosition(position);
                doRemoteSearchHistory(credentials,educationalContext,historyItems,null);
            }
        });

        this.imageIconlibraryHistory = (ImageView) fragmentView.findViewById(R.id.ico_library_history);
        // Tints the history icon with the navbar color.
        this.imageIconlibraryHistory.setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color));
        this.historyContainer = (LinearLayout) fragmentView.findViewById(R.id.search_history_container);
        // Stays hidden until the history task returns at least one item.
        this.historyContainer.setVisibility(View.GONE);
        return fragmentView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Set again on each resume. setOnKeyListener replaces any earlier listener, so no
        // duplicates build up.
        this.searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter is handled, so the matching ACTION_UP does not
                // start a second search. Returning true consumes the key, and every other key
                // returns false and is processed normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_ENTER:

                            EditText editText = (EditText) v;
                            InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard before any dialog or progress appears.
                            in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            // With blank text the label is shown but doSearch still runs. The
                            // keyword is then null, because the watcher cleared it, so doSearch
                            // shows the error dialog instead of searching.
                            if (editText.getText().toString().trim().isEmpty()) {
                                LibrarySearch.this.searchRequiredTextView.setVisibility(View.VISIBLE);
                            } else {
                                LibrarySearch.this.searchRequiredTextView.setVisibility(View.INVISIBLE);
                                LibrarySearch.this.librarySearchRequest.setKeyword(editText.getText().toString());
                            }

                            doSearch();
                            return true;
                    }
                return false;
            }
        });

        if (this.searchTextWatcher != null) {
            this.searchText.removeTextChangedListener(this.searchTextWatcher);
        }
        this.searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the view's own text rather than s. A blank value such as "   " clears the
                // keyword and shows the required label.
                if(LibrarySearch.this.searchText.getText().toString().trim().isEmpty()) {
                    LibrarySearch.this.librarySearchRequest.setKeyword(null);
                    LibrarySearch.this.searchRequiredTextView.setVisibility(View.VISIBLE);
                } else {
                    LibrarySearch.this.searchRequiredTextView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the untrimmed text, so " poe " is kept as is. doSearch trims it to "poe"
                // before sending.
                if(s.toString().trim().isEmpty()) {
                    LibrarySearch.this.librarySearchRequest.setKeyword(null);
                    LibrarySearch.this.searchRequiredTextView.setVisibility(View.VISIBLE);
                } else {
                    LibrarySearch.this.searchRequiredTextView.setVisibility(View.INVISIBLE);
                    LibrarySearch.this.librarySearchRequest.setKeyword(s.toString());
                }
            }
        };
        this.searchText.addTextChangedListener(this.searchTextWatcher);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads the options under a progress dialog that appears 500 ms later. The empty callback
        // means nothing extra runs on completion.
        getArgs(credentials,educationalContext,true,new Runnable() { @Override public void run() { } });

        // Created right after getArgs is called. The task callback runs later on the main thread,
        // and the task itself only starts after the 500 ms delay, so the request exists before the
        // callback writes the default arg into it.
        this.librarySearchRequest = new LibrarySearchRequest();
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getHistoryTask(credentials,educationalContext,new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }
        },500);
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * With showProgress true, the task starts after 500 ms under a cancelable progress dialog,
     * unless the screen was left meanwhile. Cancelling aborts the task and leaves the screen
     * through Home.onBackPressed. With false, the task starts at once with no dialog.
     */
    private void getArgs(final UserCredentials credentials, final ContextResponse.EducationalContext context, boolean showProgress, final Runnable completeCallback)
    {
        if (showProgress) {
            ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delay may outlast the fragment. If it is detached by then, nothing is
                    // started.
                    if (getActivity() == null)
                        return;
                    // The task is created before the dialog so that the cancel listener can hold a
                    // reference to it.
                    final AsyncTask<?, ?, ?> service = getArgsTask(credentials,context,completeCallback);
                    ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            service.cancel(true);
                            ((Home) getActivity()).onBackPressed();
                        }
                    });
                }
            }, 500);
        } else {
            getArgsTask(credentials,context,completeCallback);
        }
    }

    private AsyncTask<?, ?, ?> getArgsTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final Runnable completeCallback)
    {
        // The task receives credentials and context only as strings, through their toString forms.
        return (new GetLibrarySearchArgsTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    // A null result object means no usable response, and the user gets the generic
                    // toast.
                    if (taskResponse.getTo() != null) {
                        libraryArgsResponse = (LibraryArgsResponse)taskResponse.getTo();
                        if (libraryArgsResponse.getSuccess()) {
                            if (libraryArgsResponse.getSearchArgs() != null && libraryArgsResponse.getSearchArgs().size() > 0) {
                                // The grid is filled only when the list has entries. The first arg
                                // becomes the request's default, so a search sent without a grid
                                // tap still carries one.
                                gridView.setAdapter(new LibraryArgAdapter(LibrarySearch.this.getContext(), libraryArgsResponse.getSearchArgs(), 4));
                                librarySearchRequest.setSearchArg(libraryArgsResponse.getSearchArgs().get(0));
                            }

                            if (libraryArgsResponse.getMediaTypes() != null && libraryArgsResponse.getMediaTypes().size() > 0) {

                                // getView draws the closed spinner and getDropDownView draws each
                                // open-list row, using two layouts. Both inflate a fresh TextView
                                // per call and show the item's name.
                                ArrayAdapter<MediaType> adapter =new ArrayAdapter<MediaType>(getActivity(), R.layout.spinner_item_classtime, libraryArgsResponse.getMediaTypes()){

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        TextView lbl = (TextView) View.inflate(getActivity(),R.layout.spinner_item_classtime, null);
                                        lbl.setText(getItem(position).getName());
                                        return lbl;
                                    }

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        TextView lbl = (TextView) View.inflate(getActivity(),R.layout.spinner_item_drop_classtime, null);
                                        lbl.setText(getItem(position).getName());
                                        return lbl;
                                    }
                                };

                                spinnerMediaTypes.setAdapter(adapter);
                                // Each selection replaces the request's media types with a
                                // one-element list. For example, picking the second entry sends a
                                // list holding only that entry.
                                spinnerMediaTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        MediaType mediaType = (MediaType) parent.getItemAtPosition(position);
                                        librarySearchRequest.setMediaType(new ArrayList<MediaType>(Arrays.asList(mediaType)));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }

                            if (libraryArgsResponse.getLibraryUnits() != null && libraryArgsResponse.getLibraryUnits().size() > 0) {

                                ArrayAdapter<LibraryUnit> adapter =new ArrayAdapter<LibraryUnit>(getActivity(), R.layout.spinner_item_classtime, libraryArgsResponse.getLibraryUnits()){

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        TextView lbl = (TextView) View.inflate(getActivity(),R.layout.spinner_item_classtime, null);
                                        lbl.setText(getItem(position).getName());
                                        return lbl;
                                    }

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        TextView lbl = (TextView) View.inflate(getActivity(),R.layout.spinner_item_drop_classtime, null);
                                        lbl.setText(getItem(position).getName());
                                        return lbl;
                                    }
                                };

                                spinnerLibraryUnits.setAdapter(adapter);
                                // Works like the media-type spinner: the chosen unit becomes the
                                // only element of the request's unit list.
                                spinnerLibraryUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        LibraryUnit libraryUnit = (LibraryUnit) parent.getItemAtPosition(position);
                                        librarySearchRequest.setLibraryUnits(new ArrayList<LibraryUnit>(Arrays.asList(libraryUnit)));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }

                        } else {
                            if (!libraryArgsResponse.getSuccess()) {
                                showDialogError(libraryArgsResponse.getError(), null);
                            } else {
                                showSearchArgsTaskError();
                            }
                        }
                    } else {
                        showSearchArgsTaskError();
                    }
                    // The completion callback runs after both success and error handling, but not
                    // if an exception was thrown earlier in the try block.
                    if (completeCallback != null) {
                        completeCallback.run();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finishFragment runs on every path, including after an exception.
                    finishFragment();
                }
            }
        })).execute(credentials.toString(), context.toString());
    }

    /**
     * This one toast text is shared by options-loading failures and by exceptions in both search
     * callbacks.
     */
    private void showSearchArgsTaskError() {
        Toast.makeText(getActivity(), "Não foi possível obter os dados.", Toast.LENGTH_LONG).show();
    }

    /**
     * Non-blank text overrides any stored keyword with its trimmed form. For blank text the stored
     * keyword is kept, and the watcher has already set it to null in that case.
     */
    private void doSearch() {
        if (!this.searchText.getText().toString().trim().isEmpty()) {
            this.librarySearchRequest.setKeyword(this.searchText.getText().toString().trim());
        }

        // With no keyword, the error dialog shows the required label only after the user presses
        // OK.
        if (this.librarySearchRequest.getKeyword()==null) {
            showDialogError("Campo \"Termo da Pesquisa\" deve ser informado.", new Runnable() {
                @Override
                public void run() {
                    LibrarySearch.this.searchRequiredTextView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            doRemoteSearch(credentials,educationalContext,this.librarySearchRequest,null);
        }
    }

    /**
     * The optional callback is wrapped, so callers may pass null to get a plain information
     * dialog.
     */
    private void showDialogError(String error, final Runnable positiveButtonCallback) {
        ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), error, getString(R.string.ok), new Runnable() {
            @Override
            public void run() {
                if (positiveButtonCallback != null) {
                    positiveButtonCallback.run();
                }
            }
        });
    }

    /**
     * Same delayed-start pattern as getArgs: the task starts after DefaulOperationDelay() under a
     * cancelable dialog, and cancelling aborts the task and leaves the screen through
     * Home.onBackPressed.
     */
    private void doRemoteSearch(final UserCredentials credentials, final ContextResponse.EducationalContext context, final LibrarySearchRequest librarySearchRequest, final Runnable completeCallback)
    {
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final AsyncTask<?, ?, ?> service = doSearchTask(credentials,context,librarySearchRequest,completeCallback);
                ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        service.cancel(true);
                        ((Home) getActivity()).onBackPressed();
                    }
                });
            }
        }, DefaulOperationDelay());
    }

    private AsyncTask<?, ?, ?> doSearchTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final LibrarySearchRequest librarySearchRequest, final Runnable completeCallback)
    {
        return (new GetLibrarySearchTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    // A null result object ends silently here; only the completion callback and
                    // finishFragment run.
                    if (taskResponse.getTo() != null) {
                        LibrarySearchResponse librarySearchResponse = (LibrarySearchResponse)taskResponse.getTo();
                        if (librarySearchResponse.getSuccess()) {
                            // Success hands the whole response to the listener, which is
                            // responsible for showing the results.
                            listener.onSeeResultsClick(librarySearchResponse);
                        } else {
                            showDialogError(librarySearchResponse.getError(), null);
                        }
                    }
                    if (completeCallback != null) {
                        completeCallback.run();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // isAdded guards the toast, because getActivity is null once the fragment is
                    // detached.
                    if (isAdded()) showSearchArgsTaskError();
                } finally {
                    finishFragment();
                }
            }
        })).execute(credentials.toString(), context.toString(),librarySearchRequest.toString());
    }

    /**
     * Sends credentials and context as strings and shows no progress dialog.
     */
    private AsyncTask<?, ?, ?> getHistoryTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final Runnable completeCallback)
    {
        return (new GetLibraryHistoryTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    if (taskResponse.getTo() != null) {
                        libraryHistoryResponse = (LibraryHistoryResponse)taskResponse.getTo();
                        if (libraryHistoryResponse.getSuccess()) {
                            // The history list and its container are shown only for a non-empty
                            // list. An empty list hides the container, and a failed response
                            // leaves it as it was.
                            if (libraryHistoryResponse.getHistoryItems() != null && libraryHistoryResponse.getHistoryItems().size() > 0) {
                                listView.setAdapter(new LibraryHistoryAdapter(LibrarySearch.this.getContext(),libraryHistoryResponse.getHistoryItems(),educationalContext,credentials));
                                historyContainer.setVisibility(View.VISIBLE);
                            } else {
                                historyContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (completeCallback != null) {
                        completeCallback.run();
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally {
                    finishFragment();
                }
            }
        })).execute(credentials.toString(), context.toString());
    }

    /**
     * Same delay-and-dialog pattern as doRemoteSearch, but the search is defined by a saved
     * history entry.
     */
    private void doRemoteSearchHistory(final UserCredentials credentials, final ContextResponse.EducationalContext context, final HistoryItems historyItems, final Runnable completeCallback)
    {
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final AsyncTask<?, ?, ?> service = doSearchHistoryTask(credentials,context,historyItems,completeCallback);
                ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        service.cancel(true);
                        ((Home) getActivity()).onBackPressed();
                    }
                });
            }
        }, DefaulOperationDelay());
    }

    private AsyncTask<?, ?, ?> doSearchHistoryTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final HistoryItems historyItems, final Runnable completeCallback)
    {
        // Only the history item's id is sent, as a string: an id of 42 becomes "42". Results go
        // through the same listener path as a form search.
        return (new GetLibrarySearchHistoryTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    if (taskResponse.getTo() != null) {
                        LibrarySearchResponse librarySearchResponse = (LibrarySearchResponse)taskResponse.getTo();
                        if (librarySearchResponse.getSuccess()) {
                            listener.onSeeResultsClick(librarySearchResponse);
                        } else {
                            showDialogError(librarySearchResponse.getError(), null);
                        }
                    }
                    if (completeCallback != null) {
                        completeCallback.run();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) showSearchArgsTaskError();
                } finally {
                    finishFragment();
                }
            }
        })).execute(credentials.toString(), context.toString(),String.valueOf(historyItems.getId()));
    }
}
