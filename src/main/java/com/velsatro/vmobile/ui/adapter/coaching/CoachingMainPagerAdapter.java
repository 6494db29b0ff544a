/*
 * Supplies a six-page fragment pager for the coaching flow. Each position maps to one coaching
 * fragment, built with the shared context and a page-specific callback taken from the host's
 * listener, and to a fixed title. getItem and getPageTitle test positions in the same order, so
 * reordering or adding pages means changing both chains and getCount together.
 */
package com.velsatro.vmobile.ui.adapter.coaching;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingAllies;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingArranges;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingChallenges;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingDreams;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingPlanning;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingStart;

public class CoachingMainPagerAdapter extends FragmentStatePagerAdapter {
	private int maxPageCount;
	private Context context;
	
	private CoachingMainPagerAdapterListener listener;

	public CoachingMainPagerAdapter(FragmentManager fm, Context context, CoachingMainPagerAdapterListener listener) {
		super(fm);

		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Fixed page count. It must match the branches in getItem and getPageTitle, because any
		// position from 5 upward falls through to the last page in both.
		return 6;
	}

	public FragmentBase getItem(int position) {

		// A new fragment is built on every call, and the host listener is asked for that page's
		// callback each time. The listener must therefore be non-null before the pager first
		// requests a page. Position 5 is the final else branch, as is any value outside 0 to 4.
		return (position == 0) ? CoachingStart.newInstance(context, listener.getStartListener())
				: (position == 1) ? CoachingDreams.newInstance(context, listener.getDreamsListener())
				: (position == 2) ? CoachingPlanning.newInstance(context, listener.getPlanningListener())
				: (position == 3) ? CoachingAllies.newInstance(context, listener.getAlliesListener())
				: (position == 4) ? CoachingChallenges.newInstance(context, listener.getChallengesListener())
				: CoachingArranges.newInstance(context, listener.getArrangesListener());
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return (position == 0) ? "Apresentação" : (position == 1) ? "Meus Sonhos" : (position == 2) ? "Meu Planejamento" : (position == 3) ? "Meus Aliados" : (position == 4) ? "Minhas Dificuldades" : "Minha Organização";
	}

	/**
	 * Implemented by the host so each page gets its own callback object. getItem calls exactly one
	 * of these getters for each fragment it creates.
	 */
	public interface CoachingMainPagerAdapterListener {
		public CoachingAllies.CoachingAlliesListener getAlliesListener();
		public CoachingStart.CoachingStartListener getStartListener();
		public CoachingDreams.CoachingDreamsListener getDreamsListener();
		public CoachingPlanning.CoachingPlaningListener getPlanningListener();
		public CoachingChallenges.CoachingChallengesListener getChallengesListener();
		public CoachingArranges.CoachingArrangesListener getArrangesListener();
	}
}
