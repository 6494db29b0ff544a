/*
 * Lists the educational contexts held in a ContextResponse and passes the tapped one to a
 * listener. The response arrives as JSON in the arguments and is parsed in onCreateView. Its
 * contexts then feed a SchoolClassesAdapter on an expanded CustomListView.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SchoolClassesAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.Observable;

public class SchoolClasses extends FragmentBase implements AdapterView.OnItemClickListener {
    private CustomListView listView;
    public final static String PARAM_CONTEXT = "PARAM_CONTEXT";
    private ContextResponse contextResponse;
    private ContextResponse.EducationalContext educationalContext;
    private OnSchoolClassesListener listener;

    public static Fragment newInstance(Context context, ContextResponse argument, OnSchoolClassesListener listener) {
        Bundle params = new Bundle();
        params.putString(PARAM_CONTEXT, argument.toString());
        SchoolClasses fragment = (SchoolClasses) SchoolClasses.instantiate(context, SchoolClasses.class.getName(), params);
        // The listener is a plain field, not part of the bundle. A fragment re-created by the
        // framework from its arguments has a null listener, and onItemClick then does nothing.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_classes, container, false);

        // getContexts() supplies the rows. Each row must be an EducationalContext, because
        // onItemClick casts to that type.
        contextResponse = ContextResponse.createByJson(getArguments().getString(PARAM_CONTEXT), ContextResponse.class);
        educationalContext = ((Home) getActivity()).getCurrentContext();

        SchoolClassesAdapter adapter = new SchoolClassesAdapter(getActivity(), contextResponse.getContexts());
        listView = (CustomListView) view.findViewById(R.id.school_classes_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setExpanded(true);

        return view;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        ContextResponse.EducationalContext item = (ContextResponse.EducationalContext) adapter.getItemAtPosition(position);
        if (listener != null) {
            listener.onSelectClass(item);
        }
    }

    /**
     * Receives the context the user picked. It is called only when a listener was passed to
     * newInstance.
     */
    public interface OnSchoolClassesListener {
        void onSelectClass(ContextResponse.EducationalContext item);
    }
}
