/*
 * Lists the search results handed over by newInstance and reports the tapped entry to the
 * listener. onCreateView wires the list's click handler. onActivityCreated fills the list and the
 * result count from the same response, reading context and credentials from the Home activity.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.api.to.library.SearchItems;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibrarySearchAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.Locale;
import java.util.Observable;

public class LibrarySearchResult extends FragmentBase {

    private ListView listView;
    public LibrarySearchResultListener listener;
    /**
     * Set only through newInstance, not through the Bundle; onActivityCreated and the click
     * handler both read it without a null check.
     */
    public LibrarySearchResponse librarySearchResponse;
    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;
    private TextView txtTotalResults;

    public static LibrarySearchResult newInstance(Context context, LibrarySearchResultListener listener, LibrarySearchResponse librarySearchResponse)
    {
        Bundle params = new Bundle();
        LibrarySearchResult librarySearch = (LibrarySearchResult) Fragment.instantiate(context,
                LibrarySearchResult.class.getName(), params);
        librarySearch.listener = listener;
        librarySearch.librarySearchResponse = librarySearchResponse;
        return librarySearch;
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_search_result, container, false);
        listView = (ListView) view.findViewById(R.id.library_search_result_list);
        txtTotalResults = (TextView) view.findViewById(R.id.search_total_results);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list given to LibrarySearchAdapter, so rows and
                // entries line up only while the adapter keeps that order.
                SearchItems searchItems = librarySearchResponse.getSearchItems().get(i);
                listener.onSeeDetailClick(searchItems);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();
        // The activity is cast to Home, so this fragment must be hosted by Home.
        listView.setAdapter(new LibrarySearchAdapter(getContext(), librarySearchResponse.getSearchItems(), educationalContext, credentials));
        // Portuguese count label: a size of 1 gives "1 resultado", 0 gives "Nenhum resultado", and
        // any other size, such as 7, gives "7 resultados", with digits formatted for the default
        // locale.
        txtTotalResults.setText(librarySearchResponse.getSearchItems().size() == 1 ? String.format(Locale.getDefault(), "%d resultado", librarySearchResponse.getSearchItems().size())
                                                                    : (librarySearchResponse.getSearchItems().size() == 0 ? "Nenhum resultado"
                                                                    : String.format(Locale.getDefault(), "%d resultados", librarySearchResponse.getSearchItems().size())));
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Implemented by the host to open the detail screen for the chosen entry.
     */
    public interface LibrarySearchResultListener {
        void onSeeDetailClick(SearchItems searchItem);
    }
}
