/*
 * Shows a list of title details that the caller passes in. The fragment keeps the list in a field,
 * takes the educational context and credentials from its Home host, and gives all three to a
 * LibraryItemDetailAdapter once the activity exists.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.library.LibraryItemDetailAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.List;
import java.util.Observable;

public class LibraryItemDetail extends FragmentBase {

    private ListView listView;
    public List<TitleDetails> titleDetailsList;
    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;

    /**
     * The list goes into a field, not into the empty arguments Bundle, so it exists only on this
     * fragment instance.
     */
    public static LibraryItemDetail newInstance(Context context, List<TitleDetails> titleDetailsList) {
        Bundle arguments = new Bundle();

        LibraryItemDetail fragment = (LibraryItemDetail) LibraryItemDetail.instantiate(context, LibraryItemDetail.class.getName(), arguments);
        fragment.titleDetailsList = titleDetailsList;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.library_item_detail, container, false);

        this.listView = (ListView) fragmentView.findViewById(R.id.library_item_detail_list);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Casting to Home means this fragment may only be hosted by Home.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();

        // This runs after onCreateView, so listView is already bound when the adapter is attached.
        this.listView.setAdapter(new LibraryItemDetailAdapter(this.getContext(),titleDetailsList,educationalContext,credentials));
    }


    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onBackPressed() {

    }
}
