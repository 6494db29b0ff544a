/*
 * Hosts the coaching sections in a CustomViewPager with swipe paging turned off, with a
 * PagerSlidingTabStrip bound to the same pager. The pager adapter gets a provider of per-section
 * listeners. The start section's listener moves the pager to index 1, and the other sections get
 * listeners that declare no methods. Each time this view is destroyed, CoachingPlanning.clear() is
 * called.
 */
package com.velsatro.vmobile.ui.fragment.coaching;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.ui.adapter.coaching.CoachingMainPagerAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.widget.CustomViewPager;
import com.velsatro.vmobile.util.AndroidUtilities;

import java.util.Observable;

public class CoachingMain extends FragmentBase
{
	private ContextResponse.EducationalContext educationalContext;
	private CustomViewPager viewPager;
	private PagerSlidingTabStrip mainTab;

	public static Fragment newInstance(Context context)
	{
		Bundle bundle = new Bundle();
		CoachingMain coaching = (CoachingMain)Fragment.instantiate(context, CoachingMain.class.getName(), bundle);
		return coaching;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.coaching_main, container, false);

		this.viewPager = (CustomViewPager)view.findViewById(R.id.coaching_main_viewpager_content);
		// With swiping off, pages change only through the tab strip or setCurrentItem calls, such
		// as the one in the start listener.
		this.viewPager.setPagingEnabled(false);
		CoachingMainPagerAdapter adapter = new CoachingMainPagerAdapter(getChildFragmentManager(), getContext(),
				new CoachingMainPagerAdapter.CoachingMainPagerAdapterListener()
				{
					@Override
					public CoachingStart.CoachingStartListener getStartListener() {
						// Each call returns a new listener. When the start section calls onStart,
						// the pager jumps to index 1.
						return new CoachingStart.CoachingStartListener() {
							@Override
							public void onStart() {
								viewPager.setCurrentItem(1);
							}
						};
					}

					@Override
					public CoachingDreams.CoachingDreamsListener getDreamsListener() {
						return new CoachingDreams.CoachingDreamsListener() {

						};
					}

					@Override
					public CoachingPlanning.CoachingPlaningListener getPlanningListener() {
						return new CoachingPlanning.CoachingPlaningListener() {

						};
					}

					@Override
					public CoachingChallenges.CoachingChallengesListener getChallengesListener() {
						return new CoachingChallenges.CoachingChallengesListener() {

						};
					}

					@Override
					public CoachingAllies.CoachingAlliesListener getAlliesListener() {
						return new CoachingAllies.CoachingAlliesListener() {

						};
					}

					@Override
					public CoachingArranges.CoachingArrangesListener getArrangesListener() {
						return new CoachingArranges.CoachingArrangesListener() {

						};
					}
				});
		this.viewPager.setAdapter(adapter);

		this.mainTab = (PagerSlidingTabStrip)view.findViewById(R.id.coaching_main_tab);
		// Bound only after the pager has its adapter, because the strip builds its tabs from that
		// adapter.
		this.mainTab.setViewPager(this.viewPager);
		this.mainTab.setTextSize(28);
		this.mainTab.setTextColorResource(R.color.default_navbar_color);
		this.mainTab.setIndicatorColorResource(R.color.default_navbar_color);
		// Converts 3 dp to pixels so the indicator keeps the same physical height on every screen
		// density.
		this.mainTab.setIndicatorHeight(AndroidUtilities.dp(3.0f));
		this.mainTab.setDividerColorResource(R.color.score_background_color);
		this.mainTab.setDividerPadding(1);
		this.mainTab.setBackgroundResource(R.color.score_background_top_4_color);

		return view;
	}

	@Override
	public void onBackPressed()
	{

	}

	@Override
	public void update(Observable observable, Object data)
	{
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs CoachingPlanning.clear() on every view teardown, which ties that class's reset to
		// this host's view lifetime.
		CoachingPlanning.clear();
	}

}
