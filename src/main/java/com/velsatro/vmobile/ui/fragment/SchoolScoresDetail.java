/*
 * Shows one discipline in detail: its name, its total grade, an optional absence count, and a tab
 * strip backed by a ViewPager with one page per step plus, when enabled, an absence page. The
 * discipline and legend text arrive as arguments, and the absence setting comes from the host
 * Home's current educational context. Each tab carries a custom view from
 * SchoolScoreStepPagerAdapter that is also stored as the tab's tag. setTabSelected and
 * setTabUnselected recolor that view, choosing the step or absence layout from the tab's position.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.schoolscore.Disciplines;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.SchoolScoreStepPagerAdapter;
import com.velsatro.vmobile.ui.widget.CustomButton;

import java.util.Observable;

public class SchoolScoresDetail extends FragmentBase implements android.view.View.OnClickListener {

	public static final String PARAM_SELECTED_SCORE = "PARAM_SELECTED_SCORE";
	public static final String PARAM_SCORE_SUBTITLE = "PARAM_SCORE_SUBTITLE";
	public static final String PARAM_EDUCATIONAL_CONTEXT = "PARAM_EDUCATIONAL_CONTEXT";
	private Disciplines selectedDiscipline;
	private ViewPager viewPager;
	private TabLayout tabSteps;
	private ImageView imageViewUser;
	private ImageView imageViewGroup;
	private TextView disciplineVal;
	private LinearLayout abscenseContainer;
	private TextView abscenceVal;
	private TextView disciplineName;
	private String subtitleText;
	private Button btnSubtitle;
	private ScrollView scrollView;
	private ContextResponse.EducationalContext educationalContext;
	
	/**
	 * Stores the discipline as its toString text along with the legend; context is used only to
	 * instantiate the fragment.
	 */
	public static Fragment newInstance(Context context, Disciplines selectedDiscipline, String scoreSubtitle) {
		Bundle params = new Bundle();
		params.putString(PARAM_SELECTED_SCORE, selectedDiscipline.toString());
		params.putString(PARAM_SCORE_SUBTITLE, scoreSubtitle);
		SchoolScoresDetail schoolScoresDetail = (SchoolScoresDetail)Fragment.instantiate(context, SchoolScoresDetail.class.getName(), params);
		return schoolScoresDetail;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_scores_detail, container, false);
		
		// Read before the views are set up because both the absence block and the tab styling
		// depend on its absence flag.
		educationalContext = ((Home)getActivity()).getCurrentContext();
		this.selectedDiscipline = Disciplines.createByJson(getArguments().getString(PARAM_SELECTED_SCORE), Disciplines.class);
		this.subtitleText = getArguments().getString(PARAM_SCORE_SUBTITLE);
		
		this.btnSubtitle = (CustomButton)view.findViewById(R.id.school_scores_detail_btn_subtitle);
		this.btnSubtitle.setOnClickListener(this);
		
		this.disciplineName = (TextView)view.findViewById(R.id.detail_school_score_disc_name);
		this.disciplineName.setText(this.selectedDiscipline.getClassDisciplineName());
		
		this.abscenseContainer = (LinearLayout)view.findViewById(R.id.detail_school_score_container);
		// The absence block appears only when the context flag equals 1, and its visibility then
		// serves as that flag in the checks below.
		this.abscenseContainer.setVisibility(educationalContext.getSchoolAbscenseEnabled() == 1 ? View.VISIBLE : View.GONE);
		if(this.abscenseContainer.getVisibility() == View.VISIBLE) {
			this.abscenceVal = (TextView) view.findViewById(R.id.detail_school_score_abscense);
			// If both values are non-negative, the text is count over limit, so 3.0 and 25.0 give
			// "3/25". A negative limit shows only the count, "3". A negative count shows the empty
			// placeholder.
			if(this.selectedDiscipline.getTotalAbsences() >= 0 
			   && this.selectedDiscipline.getAbsencesLimit() >= 0)
				this.abscenceVal.setText(String.format("%.0f/%.0f", this.selectedDiscipline.getTotalAbsences(), this.selectedDiscipline.getAbsencesLimit()));
			else if(this.selectedDiscipline.getTotalAbsences() >= 0 
					&& this.selectedDiscipline.getAbsencesLimit() < 0){
				this.abscenceVal.setText(String.format("%.0f", this.selectedDiscipline.getTotalAbsences()));
			} else
				this.abscenceVal.setText(getResources().getString(R.string.empty_number_val));
		}
		
		this.disciplineVal = (TextView)view.findViewById(R.id.detail_school_score_disc_val);
		// The total grade text is shown as received, or the placeholder when it is null.
		if(this.selectedDiscipline.getTotalGrades() != null){
			this.disciplineVal.setText(this.selectedDiscipline.getTotalGrades()); 
		} else {
			this.disciplineVal.setText(getResources().getString(R.string.empty_number_val));
		}
		
		this.viewPager = (ViewPager)view.findViewById(R.id.viewpager_steps);
		// The last argument asks for an absence page only when the block is visible and the
		// discipline has at least one absence record.
		SchoolScoreStepPagerAdapter pagerAdapter = new SchoolScoreStepPagerAdapter(getActivity().getSupportFragmentManager(),
				getContext(), this.selectedDiscipline, (this.abscenseContainer.getVisibility() == View.VISIBLE 
				&& this.selectedDiscipline.getAbsenses() != null
				&& this.selectedDiscipline.getAbsenses().size() > 0));
		this.viewPager.setAdapter(pagerAdapter);
		
		this.tabSteps = (TabLayout)view.findViewById(R.id.score_steps_tabs);
		this.tabSteps.setMinimumHeight(100);
		// This call creates the tabs from the adapter, so the loop below must come after it to
		// find them.
		this.tabSteps.setupWithViewPager(viewPager);
		
		imageViewUser = (ImageView) view.findViewById(R.id.school_score_detail_icon_user);
		imageViewUser.setColorFilter(getContext().getResources().getColor(R.color.default_navbar_color));
		imageViewGroup = (ImageView) view.findViewById(R.id.school_score_detail_icon_group);
		imageViewGroup.setColorFilter(getContext().getResources().getColor(R.color.default_navbar_color));
		
		// Each tab gets the adapter's view for its index, also kept as the tag the styling methods
		// read. Tab 0 is styled as selected by hand because the selection listener is attached
		// only after this loop.
		for(int i = 0 ; i < tabSteps.getTabCount() ; i++) {
			TabLayout.Tab tab = tabSteps.getTabAt(i);
			View viewTab = pagerAdapter.getTabView(i);
			tab.setCustomView(viewTab);
			tab.setTag(viewTab);
			if(i == 0){
				this.setTabSelected(tab);
			}
		}
		
		// Selecting a tab moves the pager to it with animation and restyles it; the tab left
		// behind is restyled in onTabUnselected.
		tabSteps.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition(), true);
				setTabSelected(tab);
			}
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				setTabUnselected(tab);
			}
			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});
		
		this.scrollView = (ScrollView)view.findViewById(R.id.score_steps_scrollView_parent);
		// Each move event over the tabs scrolls the parent ScrollView by one pixel; returning
		// false leaves the touch to the TabLayout as usual.
		tabSteps.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE)
	    				scrollView.scrollBy(0, 1);
				return false;
			}
		});	
		
		return view;
	}
	
	private void btnShowSubtitleClick() {
		((ActivityBase)getActivity()).showInformation("Legenda", this.subtitleText, getString(R.string.ok), null);
	}
	
	/**
	 * Styles a tab as selected: positions up to the threshold use the step views, and later
	 * positions use the absence views.
	 */
	public void setTabSelected(TabLayout.Tab tab) {
		View viewTab = (View)tab.getTag();
		// The threshold is the step count, minus one when absences are enabled. With 3 steps and
		// the flag at 1 it is 2, so tabs 0 to 2 are steps and tab 3 is the absence page. With the
		// flag off it is 3, and every tab gets step styling.
		if(tab.getPosition() <= this.selectedDiscipline.getSteps().size() - (educationalContext.getSchoolAbscenseEnabled() == 1 ? 1 : 0)) {
			TextView tvStepVal = (TextView)viewTab.findViewById(R.id.tab_school_score_step_val);
			tvStepVal.setTextColor(getResources().getColor(R.color.score_step_text_color));
			TextView tvStepAvgVal = (TextView)viewTab.findViewById(R.id.tab_school_score_step_avg_val);
			tvStepAvgVal.setTextColor(getResources().getColor(R.color.score_step_text_color));
			RelativeLayout headerBar = (RelativeLayout)viewTab.findViewById(R.id.tab_school_score_step_header_bar);
			headerBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			RelativeLayout bottomBar = (RelativeLayout)viewTab.findViewById(R.id.tab_school_score_step_bottom_bar);
			bottomBar.setBackgroundColor(getResources().getColor(R.color.score_background_top_4_color));
		} else {
			RelativeLayout headerBar = (RelativeLayout)viewTab.findViewById(R.id.tab_school_score_abs_header_bar);
			headerBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			TextView tvAbsVal = (TextView)viewTab.findViewById(R.id.tab_school_score_abs_val);
			tvAbsVal.setTextColor(getResources().getColor(R.color.score_step_text_color));
		}
	}
	
	/**
	 * Mirrors setTabSelected with the same position rule, restoring the inactive colors on the
	 * step or absence views.
	 */
	public void setTabUnselected(TabLayout.Tab tab) {
		View viewTab = (View)tab.getTag();
		if(tab.getPosition() <= this.selectedDiscipline.getSteps().size() - (educationalContext.getSchoolAbscenseEnabled() == 1 ? 1 : 0)) {
			TextView tvStepVal = (TextView)viewTab.findViewById(R.id.tab_school_score_step_val);
			tvStepVal.setTextColor(getResources().getColor(R.color.score_cell_alternative_1_color));
			TextView tvStepAvgVal = (TextView)viewTab.findViewById(R.id.tab_school_score_step_avg_val);
			tvStepAvgVal.setTextColor(getResources().getColor(R.color.score_cell_alternative_1_color));
			RelativeLayout headerBar = (RelativeLayout)viewTab.findViewById(R.id.tab_school_score_step_header_bar);
			headerBar.setBackgroundColor(getResources().getColor(R.color.score_background_step_color));
			RelativeLayout bottomBar = (RelativeLayout)viewTab.findViewById(R.id.tab_school_score_step_bottom_bar);
			bottomBar.setBackgroundColor(getResources().getColor(R.color.score_background_top_3_color));
		} else {
			RelativeLayout headerBar = (RelativeLayout)viewTab.findViewById(R.id.tab_school_score_abs_header_bar);
			headerBar.setBackgroundColor(getResources().getColor(R.color.score_background_step_color));
			TextView tvAbsVal = (TextView)viewTab.findViewById(R.id.tab_school_score_abs_val);
			tvAbsVal.setTextColor(getResources().getColor(R.color.score_cell_alternative_1_color));
		}
	}

	/**
	 * Context changes are not tracked; the context is read once in onCreateView.
	 */
	@Override
	public void update(Observable observable, Object data) {}

	@Override
	public void onBackPressed() {}

	/**
	 * Only the legend button is handled, and it shows the subtitle text passed in the arguments.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.school_scores_detail_btn_subtitle:
				this.btnShowSubtitleClick();
				break;
		}
	}
}
