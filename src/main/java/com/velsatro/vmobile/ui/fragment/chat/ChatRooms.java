/*
 * Shows a paged list of chat rooms for the current user and educational context, fetched with
 * GetChatRoomsTask, and hands a tapped room to a listener. Every load goes through getChatRooms,
 * which builds the task in getChatRoomsTask. The task's result handler either replaces the list
 * (page 0) or appends to the held response (later pages). The page field is shared by the
 * pull-to-refresh listener, the scroll listener and the error toast. The host activity must be a
 * Home, since it is cast to read credentials and context.
 */
package com.velsatro.vmobile.ui.fragment.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.chat.GetChatRoomsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.ChatRoomResponse;
import com.velsatro.vmobile.api.to.chat.Rooms;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ChatRoomAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.Observable;

public class ChatRooms extends FragmentBase implements AdapterView.OnItemClickListener {
    /**
     * Set only by newInstance, not through the arguments Bundle; onItemClick calls it for every
     * tap.
     */
    private ChatRoomsListener listener;
    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    private UserContext userContext;
    private ListView listView;
    /**
     * Page index of the latest request. Pull-to-refresh and a rest at the top set it back to 0;
     * reaching the end of the list raises it by one.
     */
    private int page = 0;
    ChatRoomAdapter roomsAdapter;

    /**
     * First visible position seen at the previous idle scroll, starting at 0; the next idle check
     * compares against it to tell a move down, a move up or no movement.
     */
    int lastFirstVisibleItem;
    /**
     * Holds the page-0 response; later pages are added to its rooms list, and update sets it to
     * null.
     */
    ChatRoomResponse response;

    /**
     * The arguments Bundle is empty; the listener is set on the new object directly.
     */
    public static Fragment newInstance(Context context, ChatRoomsListener listener) {
        Bundle params = new Bundle();
        ChatRooms rooms = (ChatRooms) ChatRooms.instantiate(context, ChatRooms.class.getName(), params);
        rooms.listener = listener;
        return rooms;
    }

    public interface ChatRoomsListener {
        void onSelectRoom(Rooms room);
    }

    public ChatRooms() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_rooms, container, false);
        // Credentials and context are read once per view and reused by every later load, including
        // refresh and paging.
        credentials = ((Home)getActivity()).getCredentials();
        educationalContext = ((Home)getActivity()).getCurrentContext();
        userContext = new UserContext(educationalContext);

        listView = (ListView)view.findViewById(R.id.chat_rooms_list);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(getScrollListener());

        // The first load takes the delayed path, which shows a progress dialog. It is page 0, also
        // when the view is made again (back from a room), so the new list gets a new adapter.
        page = 0;
        getChatRooms(credentials, educationalContext, true, page);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                // Refresh skips the delayed path, so no progress dialog is shown; the page-0
                // result swaps in a new adapter.
                getChatRooms(credentials, educationalContext, false, page);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener(){
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only idle states are handled, so each drag or fling is judged once, where the
                // list comes to rest.
                if(scrollState == SCROLL_STATE_IDLE) {
                    if (view.getId() == listView.getId()) {
                        final int currentFirstVisibleItem = listView.getFirstVisiblePosition();

                        // A move down loads the next page only when the last visible row is the
                        // final one. Example: 20 rows, last visible position 19, so 19 >= 19; page
                        // goes from 0 to 1 and page 1 is requested.
                        if(currentFirstVisibleItem > lastFirstVisibleItem)
                        {
                            Log.i("a", "scrolling down...");

                            int count = listView.getCount();
                            if (listView.getLastVisiblePosition() >= count - 1)
                            {
                                Log.i("", "loading more data");
                                page++;
                                getChatRooms(credentials, educationalContext, false, page);
                            }
                        }
                        else if(currentFirstVisibleItem < lastFirstVisibleItem)
                        {
                            Log.i("a", "scrolling up...");
                        } else if (currentFirstVisibleItem == 0) {
                            page = 0;
                            getChatRooms(credentials, educationalContext, false, page);
                        }
                        // Stored after every idle check so the next one compares against where the
                        // list last stopped.
                        lastFirstVisibleItem = currentFirstVisibleItem;
                    }

                }
            }

        };
    }

    /**
     * When showProgress is true, waits 500 ms on the activity handler, then, unless the screen was
     * left, starts the task and shows a cancellable progress dialog. When false, starts the task
     * at once with no dialog.
     */
    private void getChatRooms(final UserCredentials credentials, final ContextResponse.EducationalContext context, boolean showProgress, final int pageNumber) {
        if (showProgress) {
            ((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 500 ms delay can outlast the fragment; with no activity the load is
                    // dropped and no dialog is shown.
                    if (getActivity() == null)
                        return;
                    // Kept in service so the dialog's cancel listener can stop this task.
                    service = getChatRoomsTask(credentials, context, pageNumber, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    ((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog stops the task, then leaves the screen through
                            // Home's back handling.
                            service.cancel(true);
                            ((Home)getActivity()).onBackPressed();
                        }
                    });
                }
            }, 500);
        } else {
            getChatRoomsTask(credentials, context, pageNumber, new Runnable() {
                @Override
                public void run() {

                }
            });
        }

    }

    /**
     * Starts the task at once with credentials, context and page number as strings, and returns
     * it. The handler calls finishFragment first on every result, then reads the response.
     * callBack runs only when nothing throws, since any exception is printed and swallowed.
     */
    private AsyncTask<?, ?, ?> getChatRoomsTask(UserCredentials credentials, ContextResponse.EducationalContext context, final int pageNumber, final Runnable callBack) {
        return new GetChatRoomsTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    finishFragment();

                    if (taskResponse.getTo() != null) {
                        ChatRoomResponse pageResponse = ((ChatRoomResponse) taskResponse.getTo());

                        // An unsuccessful response, a null room list and an empty room list are
                        // all handled as errors and leave the shown list untouched.
                        if (!pageResponse.getSuccess() || pageResponse.getRooms() == null || pageResponse.getRooms().size() <= 0) {
                            showFeedsTaskError();
                        } else {
                            if (pageNumber == 0) {
                                // Page 0 replaces the held response and builds a new adapter,
                                // dropping rooms from earlier pages.
                                response = pageResponse;
                                roomsAdapter = new ChatRoomAdapter(getActivity(), response.getRooms());
                                listView.setAdapter(roomsAdapter);
                            } else {
                                // A later page is appended to the rooms the adapter shows.
                                for (Rooms rooms  : pageResponse.getRooms()) {
                                    // Extends the rooms list of the held response, which an
                                    // earlier page-0 result must have set.
                                    response.getRooms().add(rooms);
                                }

                                roomsAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        showFeedsTaskError();
                    }

                    if (callBack != null) {
                        callBack.run();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(credentials.toString(), context.toString(), String.valueOf(pageNumber));
    }

    /**
     * Reads the page field, not the page of the result. The toast shows only while page is 0, so
     * an empty later page reached by scrolling shows no message.
     */
    private void showFeedsTaskError() {
        if (page == 0) {
            Toast.makeText(getActivity(), "Sem Salas no momento.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the row's item from the adapter and passes it to the listener; the tap does
        // nothing else here.
        Rooms room = (Rooms) parent.getItemAtPosition(position);
        listener.onSelectRoom(room);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Drops the held response when the observed object notifies; the next page-0 result sets
        // it again.
        response = null;
    }
}
