/*
 * Lists request groups and their requests in an expandable list rebuilt from a JSON string stored
 * in the fragment arguments. onCreateView parses the response, binds its groups to the adapter and
 * expands every group; group clicks are consumed so groups stay open, and a child click looks the
 * child up in that same parsed response and hands it to the listener.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.ia.request.Childs;
import com.velsatro.vmobile.api.to.ia.request.IAGroupsResponse;
import com.velsatro.vmobile.ui.adapter.IARequestGroupAdapter;

import java.util.Observable;

public class IARequestGroups extends FragmentBase implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    /**
     * Key for the groups response's string form, which onCreateView parses back with createByJson.
     */
    public static final String PARAM_IA_REQUEST_GROUPS = "PARAM_IA_REQUEST_GROUPS";

    private IARequestGroupsListener listener;
    private ExpandableListView listView;
    private TextView txtTitle;

    private IAGroupsResponse response;

    /**
     * The listener is set on the instance because it cannot travel in the arguments Bundle.
     */
    public static Fragment newInstance(Context context, IAGroupsResponse responseGroups, IARequestGroupsListener listener) {
        Bundle params = new Bundle();
        params.putString(PARAM_IA_REQUEST_GROUPS, responseGroups.toString());

        IARequestGroups obj = (IARequestGroups) IARequestGroups.instantiate(context, IARequestGroups.class.getName(), params);
        obj.listener = listener;
        return obj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ia_request_groups, container, false);

        response = IAGroupsResponse.createByJson(getArguments().getString(PARAM_IA_REQUEST_GROUPS), IAGroupsResponse.class);

        listView = (ExpandableListView) view.findViewById(R.id.ia_request_group_list);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);

        IARequestGroupAdapter adapter = new IARequestGroupAdapter(getActivity(), response.getGroups());
        listView.setAdapter(adapter);

        // Expands each group once so every request is visible without tapping.
        for (int i=0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        return view;
    }

    @Override
    public void update(Observable observable, Object data) {}

    @Override
    public void onBackPressed() {}

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // Group and child positions index the same list that backs the adapter, so they map
        // directly to the clicked request.
        Childs child = response.getGroups().get(groupPosition).getChilds().get(childPosition);

        listener.onRequestClick(child);
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning true consumes the click, so a group cannot be collapsed by tapping it.
        return true;
    }

    public interface IARequestGroupsListener {
        void onRequestClick(Childs child);
    }
}
