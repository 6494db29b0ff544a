/*
 * Lists push messages grouped by category. Loading is a chain of two tasks: MyDeviceTask fetches
 * the device's category list, and on success MyMessagesTask fetches the messages. The messages are
 * sorted by category id and grouped into a LinkedHashMap, and each group becomes one row of
 * PushCategoryAdapter. Tapping a row hands that group's messages to the listener. categoryNames
 * must be set before loadMessages runs, which the task chain ensures.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.notification.MyDeviceTask;
import com.velsatro.vmobile.api.task.notification.MyMessagesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.MyDeviceResponse;
import com.velsatro.vmobile.api.to.notification.MyMessagesResponse;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceRequest;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.PushCategoryAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

public class PushNotification extends FragmentBase implements AdapterView.OnItemClickListener {
	
	public interface PushNotificationsListener {
		void onCategoryClick(List<PushMessage> pushMessage);
	}

	private PushNotificationsListener listener;
	private TextView txtEmptyListMessage;
	private CustomListView list;
	/**
	 * Maps each category id to its messages, with keys inserted in ascending id order so the rows
	 * follow that order.
	 */
	private LinkedHashMap<Integer, List<PushMessage>> mapMessages;
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	private MyMessagesResponse messagesResponse;
	/**
	 * Categories from the device response, used only to look up display names.
	 */
	private List<UpdateDeviceRequest.Category> categoryNames;

	/**
	 * The arguments bundle is empty; the listener is kept only on this instance's field.
	 */
	public static Fragment newInstance(Context context, PushNotificationsListener listener) {

		Bundle params = new Bundle();

		PushNotification notifications = (PushNotification) Fragment.instantiate(
				context, PushNotification.class.getName(), params);

		notifications.listener = listener;

		return notifications;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notifications, container, false);
		this.credentials = ((Home) getActivity()).getCredentials();
		this.educationalContext = ((Home) getActivity()).getCurrentContext();
		
		txtEmptyListMessage = (TextView)view.findViewById(R.id.notifications_empty_list_message);
		list = (CustomListView)view.findViewById(R.id.notifications_list);
		list.setOnItemClickListener(this);
		
		// Hidden until a message result says the list is empty.
		txtEmptyListMessage.setVisibility(View.GONE);
		
		getDeviceSettings(true);
		
		swipeContainer = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeContainer);
		swipeContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						getDeviceSettings(false);
					}
				});
		swipeContainer
				.setColorSchemeResources(
						R.color.default_navbar_color,
						R.color.background_color);
		
		((Home)getActivity()).getPushCount(null);
		
		return view;
	}
	
	/**
	 * Public refresh without a dialog.
	 */
	public void update(){
		getDeviceSettings(false);
	}
	
	
	private void getMyMessages(){
		MyMessagesTask task = new MyMessagesTask(new TaskResult(){

			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				// The result may arrive after the fragment has left its activity; it returns
				// before touching any views.
				if (getActivity() == null)
					return;
				
				hideProgressDialog();
				
				if (taskResponse.getTo() != null){
					messagesResponse = (MyMessagesResponse)taskResponse.getTo();
					
					// A failed or empty result shows the empty message in place of the list. A
					// missing response leaves both views as they were.
					if (messagesResponse.isSuccess() && messagesResponse.getMessages().size() > 0){
						txtEmptyListMessage.setVisibility(View.GONE);
						loadMessages(messagesResponse.getMessages());
						list.setVisibility(View.VISIBLE);
					}else{
						txtEmptyListMessage.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}
				}
			}
			
		});
		
		// Arguments are passed by position: credentials, context, then the push token.
		task.execute(new String[]{credentials.toString(), educationalContext.toString(), VMApplication.getInstance().getPushHelper().getToken()});
	}
	
	private void loadMessages(List<PushMessage> items){
		// Sorts by ascending category id; for example ids 3,1,3,2 become 1,2,3,3. Collections.sort
		// is stable, so messages in one category keep the server's order.
		Collections.sort(items, new Comparator<PushMessage>() {
			
			@Override
			public int compare(PushMessage p1, PushMessage p2) {
				Integer categoryId1 = p1.getPushCategoryId();
				Integer categoryId2 = p2.getPushCategoryId();
				return (categoryId1.compareTo(categoryId2) < 0) ? -1 : ((categoryId1.compareTo(categoryId2) > 0) ? 1 : 0);
			}
		});

		mapMessages = new LinkedHashMap<Integer, List<PushMessage>>();
		
		for (PushMessage item : items) {
			
			// Because items are sorted, each category's messages end up together; for example
			// sorted ids 1,2,2 give {1:[a], 2:[b,c]}.
			if (mapMessages.containsKey(item.getPushCategoryId())){
				
				// Stores the display name on each message; it is null when the id has no match in
				// categoryNames.
				item.setExtraPushCategoryName(getCategoryName(item.getPushCategoryId()));
				mapMessages.get(item.getPushCategoryId()).add(item);
				
			}else{
				List<PushMessage> tempList = new ArrayList<PushMessage>();
				item.setExtraPushCategoryName(getCategoryName(item.getPushCategoryId()));
				tempList.add(item);
				
				mapMessages.put(item.getPushCategoryId(), tempList);
			}
			
		}
		
		((ActivityBase) getActivity()).getHandler().postDelayed(
				new Runnable() {
	
					@Override
					public void run() {
						
						// Each map value, one category's messages, becomes one adapter row, in
						// ascending id order.
						List<List<PushMessage>> categories = new ArrayList<List<PushMessage>>(mapMessages.values());
						
						list.setAdapter(new PushCategoryAdapter(getActivity(), categories));
					}
				}, DefaulOperationDelay());
	}
	
	/**
	 * Linear search through categoryNames; it returns null for an unknown id.
	 */
	private String getCategoryName(int pushCategoryId){
		for (UpdateDeviceRequest.Category category : categoryNames) {
			if (category.getPushCategoryId() == pushCategoryId){
				return category.getCategoryName();
			}
		}
		
		return null;
	}
		
	/**
	 * The dialog has no cancel listener. Failure paths close it here, while success leaves it open
	 * until getMyMessages' callback closes it.
	 */
	private void getDeviceSettings(boolean showProgress) {
		
		if (showProgress) {
			((ActivityBase) getActivity()).showProgressDialog(
					getString(R.string.app_name), getString(R.string.wait),
					null);
		}
		
		MyDeviceTask task = new MyDeviceTask(new TaskResult(){

			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {

				if (taskResponse.getTo() != null){
					
					MyDeviceResponse deviceResponse = (MyDeviceResponse)taskResponse.getTo();
					
					if (deviceResponse.isSuccess()){
						
						categoryNames = deviceResponse.getCategories();
						
						getMyMessages();
						
					}else{
						hideProgressDialog();
					}
					
				}else{
					hideProgressDialog();
				}
				
			}
			
		});
		
		// Arguments are passed by position: credentials, context, the bundle_id string, then the
		// push token.
		task.execute(new String[]{credentials.toString(), educationalContext.toString(), getString(R.string.bundle_id), VMApplication.getInstance().getPushHelper().getToken()});

	}

	
	private void hideProgressDialog(){
		finishFragment();
	}
	
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public boolean canBack() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row item is one category's message list, matching the groups passed to
		// PushCategoryAdapter.
		List<PushMessage> messages = (List<PushMessage>)parent.getItemAtPosition(position);
		
		view.setSelected(true);
		
		listener.onCategoryClick(messages);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Only drops the cached response; the views keep what they show.
		messagesResponse = null;
	}


}
