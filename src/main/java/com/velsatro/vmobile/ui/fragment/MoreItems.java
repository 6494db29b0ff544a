/*
 * Builds the "more" menu screen: it inflates a list of option rows, shows or hides each row from
 * the user's person type, boolean string resources and the session's system parameters, and routes
 * row clicks to a MoreItemsListener supplied by the creator. onCreateView reads the credentials
 * from the hosting Home activity and the parameters from the UserSession singleton, so the host
 * must be a Home and the session must hold system parameters before the view is built. A
 * notification-count badge is filled through a callback from Home that reads the badge value on
 * Home's btnMore. Tapping the notifications row resets that value to 0.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.SysParameters;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.Observable;

public class MoreItems extends FragmentBase implements View.OnClickListener{
	private MoreItemsListener listener;
	private CustomTextView pushCount;
	private TextView profileTextView;
	private UserCredentials credentials;

	/**
	 * The listener is stored only in the field, not in the arguments bundle, so an instance
	 * created any other way has a null listener; each btn method checks for null before
	 * forwarding.
	 */
	public static Fragment newInstance(Context context, MoreItemsListener listener) {
		Bundle params = new Bundle();
		MoreItems f = (MoreItems) Fragment.instantiate(context, MoreItems.class.getName(), params);
		f.listener = listener;
		return f;
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_items , container, false);
		// The cast fixes the host type: attaching this fragment to any activity other than Home
		// throws ClassCastException here.
		credentials = ((Home)getActivity()).getCredentials();
		Boolean has_sys_params = UserSession.getInstance().getSysParams() != null;
		SysParameters sys_params = UserSession.getInstance().getSysParams().getSysParameters();
		// The person type is compared as a string, so "2" marks the student rows and "3" the
		// teacher rows; any other value leaves both flags false and hides every row that needs
		// either role.
		Boolean is_student = credentials.getPersonType().equals("2");
		Boolean is_teacher = credentials.getPersonType().equals("3");

		// The teacher notification row is visible only for person type "3" and gone for everyone
		// else.
		view.findViewById(R.id.more_items_school_class_notification_container).setVisibility(is_teacher ? View.VISIBLE : View.GONE);

		if (is_teacher)
			view.findViewById(R.id.more_items_ia_container).setVisibility(View.GONE);

		// All ten rows share this fragment as their click listener; onClick tells them apart by
		// view id.
		view.findViewById(R.id.more_items_profile_container).setOnClickListener(this);
		view.findViewById(R.id.more_items_logoff_container).setOnClickListener(this);
		view.findViewById(R.id.more_items_school_class_notification_container).setOnClickListener(this);
		view.findViewById(R.id.more_items_ia_container).setOnClickListener(this);
		view.findViewById(R.id.more_items_notifications_container).setOnClickListener(this);
		view.findViewById(R.id.more_items_chat_container).setOnClickListener(this);
		view.findViewById(R.id.more_items_web_access_container).setOnClickListener(this);
		view.findViewById(R.id.more_items_lib_container).setOnClickListener(this);
		view.findViewById(R.id.more_items_school_approval_container).setOnClickListener(this);
		view.findViewById(R.id.more_items_coaching_container).setOnClickListener(this);
		
		// Boolean.parseBoolean gives true only for the text "true" in any case, so a resource flag
		// holding any other text hides its row. This row also needs a student and tickets enabled
		// in the system parameters.
		Boolean ia_enabled = Boolean.parseBoolean(getResources().getString(R.string.ia_enabled)) && is_student && sys_params.isTicketEnabled();
		view.findViewById(R.id.more_items_ia_container).setVisibility(ia_enabled ? View.VISIBLE : View.GONE);
	
		// Chat is the only optional row with no role check, so teachers and students alike can see
		// it.
		Boolean chat_enabled = Boolean.parseBoolean(getResources().getString(R.string.chat_enabled)) && sys_params.isChatEnabled();
		view.findViewById(R.id.more_items_chat_container).setVisibility(chat_enabled ? View.VISIBLE : View.GONE);
		
		Boolean lib_enabled = Boolean.parseBoolean(getResources().getString(R.string.lib_enabled)) && is_student && sys_params.isLibraryEnabled();
		view.findViewById(R.id.more_items_lib_container).setVisibility(lib_enabled ? View.VISIBLE : View.GONE);
		
		// Approval depends only on the resource flag and the teacher role, not on the system
		// parameters.
		Boolean approval_enabled = Boolean.parseBoolean(getResources().getString(R.string.school_approval_enabled)) && is_teacher;
		view.findViewById(R.id.more_items_school_approval_container).setVisibility(approval_enabled ? View.VISIBLE : View.GONE);
		
		// Web access is listed here only when the tab-bar flag is false. For example,
		// external_web_access_enabled "true" with external_web_access_show_in_tab_bar "true" hides
		// this row.
		Boolean web_enabled = is_student && Boolean.parseBoolean(getResources().getString(R.string.external_web_access_enabled)) && !Boolean.parseBoolean(getResources().getString(R.string.external_web_access_show_in_tab_bar)) &&  sys_params.isLmsEnabled();
		view.findViewById(R.id.more_items_web_access_container).setVisibility(web_enabled ? View.VISIBLE : View.GONE);
		
		// The coaching permission must equal "1", ignoring case; any other value hides the row.
		Boolean coaching_enabled = Boolean.parseBoolean(getResources().getString(R.string.coaching_enabled)) && is_student && has_sys_params && sys_params.getCoachingPermission().equalsIgnoreCase("1");
		view.findViewById(R.id.more_items_coaching_container).setVisibility(coaching_enabled ? View.VISIBLE : View.GONE);

		((ImageView) view.findViewById(R.id.icon_aviso_professor)).setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		((ImageView) view.findViewById(R.id.icon_profile)).setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		((ImageView) view.findViewById(R.id.icon_logoff)).setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		((ImageView) view.findViewById(R.id.ico_requests)).setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		((ImageView) view.findViewById(R.id.ico_notification)).setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		((ImageView) view.findViewById(R.id.ico_chat)).setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		((ImageView) view.findViewById(R.id.ico_library)).setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		((ImageView) view.findViewById(R.id.icon_approval)).setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));
		((ImageView) view.findViewById(R.id.icon_coaching)).setColorFilter(getActivity().getResources().getColor(R.color.default_icon_color));

		//notificaÃ§oes badge
		pushCount = (CustomTextView) view.findViewById(R.id.push_notification_item_count);
		// The badge starts hidden and is shown only when the callback below finds a positive
		// count.
		pushCount.setVisibility(View.GONE);

		final Home activityHome = (Home) getActivity();
		// The runnable reads the count from Home's btnMore badge, not from its own arguments. A
		// count of 0 or less leaves the badge hidden, and a positive count such as 3 shows "3".
		activityHome.getPushCount(new Runnable() {
			@Override
			public void run() {
				int count = activityHome.btnMore.getBadgeValue();
				if(count > 0){
					pushCount.setVisibility(View.VISIBLE);
					pushCount.setText(String.valueOf(count));    				
				}
			}
		});

		// Verificar como colocar o nome do usuario (@string/text_profile)
		profileTextView =  ((TextView) view.findViewById(R.id.text_profile));

		return view;				
	}
		
	public interface MoreItemsListener{		
		void onProfileClick(String userName);
		void onCloseClick();
		void onSchoolClassNotifyClick();
		void onIAClick();
		void onNotificationClick();
		void onWebAccessClick();
		void onChatClick();
		void onLibraryClick();
		void onApprovalClick();
		void onCoachingClick();
	}	

	/**
	 * Forwards the profile label's current text as the user name, so it depends on onCreateView
	 * having set profileTextView.
	 */
	private void btnProfileClick(){
		if(listener != null){
			listener.onProfileClick(profileTextView.getText().toString());
		}
	}

	private void btnCloseClick(){
		if(listener != null){
			listener.onCloseClick();
		}
	}

	private void btnSchoolClassNotifyClick(){
		if(listener != null){
			listener.onSchoolClassNotifyClick();
		}
	}

	private void btnIAClick(){
		if(listener != null){
			listener.onIAClick();
		}
	}

	/**
	 * After the listener is told, the btnMore badge is reset to 0 so that later pushes count from
	 * zero. The reset happens only when a listener is set.
	 */
	private void btnNotificationClick(){
		if(listener != null){
			listener.onNotificationClick();
			
			//prepara para receber proximas push's. 
			final Home activityHome = (Home) getActivity();
			activityHome.btnMore.setBadgeValue(0);
		}
	}
	
	private void btnChatClick(){
		if(listener != null){
			listener.onChatClick();
		}
	}
	
	private void btnWebClick(){
		if(listener != null){
			listener.onWebAccessClick();
		}
	}

	private void btnLibClick(){
		if(listener != null){
			listener.onLibraryClick();
		}
	}
	
	private void btnApprovalClick(){
		if(listener != null){
			listener.onApprovalClick();
		}
	}
	
	private void btnCoachingClick(){
		if(listener != null){
			listener.onCoachingClick();
		}
	}

	/**
	 * Back presses are ignored here. canBack below also returns false.
	 */
	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	public void onClick(View v) {
		// Each registered row id maps to exactly one btn method. A click from any other view
		// matches no case and does nothing.
		switch (v.getId()) {
		case R.id.more_items_school_class_notification_container:
			btnSchoolClassNotifyClick();
			break;
		case R.id.more_items_school_approval_container:
			btnApprovalClick();
			break;
		case R.id.more_items_ia_container:
			btnIAClick();
			break;
		case R.id.more_items_notifications_container:
			btnNotificationClick();
			break;
		case R.id.more_items_web_access_container:
			btnWebClick();
			break;
		case R.id.more_items_chat_container:
			btnChatClick();
			break;
		case R.id.more_items_lib_container:
			btnLibClick();
			break;
		case R.id.more_items_coaching_container:
			btnCoachingClick();
			break;		
		case R.id.more_items_profile_container:
			btnProfileClick();
			break;
		case R.id.more_items_logoff_container:
			btnCloseClick();
			break;
		}		
	}

	@Override
	public boolean canBack() {
		return false;
	}

	/**
	 * Notifications from an observed Observable are ignored, so nothing on this screen refreshes
	 * after it is built.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}

}
