/*
 * Shows a two-segment switch between a tree view and a calendar view of coaching planning, and
 * places the matching child fragment in planning_options_content_pane. The selected pane is kept
 * in a static field, so it outlives this fragment; onCreateView reads it to check the right
 * segment, and onStart rebuilds the pane from it. Segment clicks and onStart both go through
 * setMainPane: a click uses force false and returns early when that pane is already selected,
 * while onStart uses force true and always replaces the child.
 */
package com.velsatro.vmobile.ui.fragment.coaching;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Observable;

public class CoachingPlanning extends FragmentBase {

    /**
     * Integer codes for the two panes, stored in mCurrentView and matched by the switch in
     * setMainPane.
     */
    protected interface ViewType {
        public static final int TREEVIEW = 0;
        public static final int CALENDAR = 1;
    }

    private SegmentedGroup  segmentedGroup;
    private RadioButton buttonTreeview;
    private RadioButton buttonCalendar;

    private int mPreviousView;
    /**
     * Static, so one value is shared by every instance in the process and survives recreation of
     * the fragment; clear() puts it back to the tree view.
     */
    private static int mCurrentView = ViewType.TREEVIEW;


    public static void clear() { mCurrentView = ViewType.TREEVIEW; }

    /**
     * Fragment.instantiate is given an empty Bundle, and the listener is set only on the field
     * afterwards, so a copy the system recreates from its arguments does not get it.
     */
    public static CoachingPlanning newInstance(Context context, CoachingPlaningListener listener) {
        CoachingPlanning f = null;

        Bundle params = new Bundle();
        f = (CoachingPlanning) Fragment.instantiate(context, CoachingPlanning.class.getName(), params);
        f.listener = listener;

        return f;
    }

    public interface CoachingPlaningListener {

    }

    public CoachingPlaningListener listener;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.coaching_option_planning, container, false);

        segmentedGroup = (SegmentedGroup) contentView.findViewById(R.id.segmentedPlanningOptions);
        buttonTreeview = (RadioButton) contentView.findViewById(R.id.buttonTreeView);
        buttonCalendar = (RadioButton) contentView.findViewById(R.id.buttonCalendar);

        // Restores the segment from the static selection, so a recreated fragment shows the pane
        // that was last chosen.
        segmentedGroup.check(mCurrentView == ViewType.TREEVIEW ? R.id.buttonTreeView : R.id.buttonCalendar);

        buttonTreeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // force is false, so clicking the segment that is already selected does nothing.
                setMainPane(null, R.id.planning_options_content_pane, ViewType.TREEVIEW, false);
            }
        });

        buttonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMainPane(null, R.id.planning_options_content_pane, ViewType.CALENDAR, false);
            }
        });

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and replaces whatever child is in the pane with a new fragment for
        // the stored selection.
        initFragments(mCurrentView);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * When ft is null, the method opens and commits its own transaction; otherwise the caller owns
     * ft and commits it. Example: current TREEVIEW (0), calendar clicked (1): no early return,
     * doTransition is true, mPreviousView is left alone because 0 is not above 0, mCurrentView
     * becomes 1, and a calendar fragment replaces the tree with a fade.
     */
    private void setMainPane( FragmentTransaction ft, int viewId, int viewType, boolean force) {
        if (!force && mCurrentView == viewType) {
            return;
        }
        boolean doTransition = false;
        // The fade is skipped only when the target or the current code equals 4; with the two
        // codes defined here (0 and 1) the fade is always applied.
        if( viewType != 4 && mCurrentView != 4 )
        {
            doTransition = true;
        }

        FragmentManager fm = getChildFragmentManager();

        if (mCurrentView != viewType) {

            // Only positive codes are recorded, so TREEVIEW (0) never becomes the previous view.
            if( mCurrentView > 0 )
            {
                mPreviousView = mCurrentView;
            }

            mCurrentView = viewType;
        }

        Fragment frag = null;
        switch (viewType) {
            case ViewType.TREEVIEW:
                frag = CoachingPlanningTreeView.newInstance(getActivity(), new CoachingPlanningTreeView.CoachingPlanningTreeViewListener() {

                });
                break;
            case ViewType.CALENDAR:
            // Any code other than TREEVIEW builds the calendar pane.
            default:
                // CoachingPlanningCalendar.newInstance returns its cached static instance when one
                // exists, so the same object may be placed again and this listener is then
                // ignored.
                frag = CoachingPlanningCalendar.newInstance(getActivity(), new CoachingPlanningCalendar.CoachingPlanningCalendarListener() {
                });
                break;
        }


        boolean commit = false;

        if (ft == null) {
            commit = true;
            ft = fm.beginTransaction();
        }

        if( doTransition ) { ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE ); }

        ft.replace(viewId, frag);

        if (commit) {
            ft.commit();
        }
    }

    /**
     * Passes its own transaction so that setMainPane does not commit, then commits once here;
     * force true rebuilds the pane even though the selection is unchanged.
     */
    private void initFragments(int currentView) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        mPreviousView = currentView;

        setMainPane(ft, R.id.planning_options_content_pane, currentView, true);

        ft.commit();
    }
}
