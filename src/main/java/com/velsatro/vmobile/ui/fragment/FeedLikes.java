/*
 * Shows the likes of one feed item in a paged list. onCreateView rebuilds the feed from its JSON
 * argument, reads credentials and the educational context from the Home activity, titles the bar
 * from the feed's like total and posts the first-page load on the activity's handler 500 ms later.
 * When a downward scroll stops with the last row visible, the scroll listener asks for the next
 * page, using the id of the like in the last visible row as the cursor. getFeedLikesTask's result
 * handler either replaces the list (no cursor) or appends to the shared likesResponse list and
 * refreshes the adapter. onDestroyView removes the first-page load if it has not run yet.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.feed.GetFeedLikesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.FeedLikesResponse;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.api.to.feed.Like;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.LikesAdapter;

import java.util.Observable;

public class FeedLikes extends FragmentBase {

    public static final String PARAM_SELECTED_FEED = "PARAM_SELECTED_FEED";

    private FeedLikesResponse likesResponse;

    private ListView listView;

    private LikesAdapter adapter;

    private Feeds selectedFeed;

    private UserCredentials credentials;

    private ContextResponse.EducationalContext educationalContext;

    private UserContext userContext;

    private TextView navbarTitle;

    private Runnable loadFirstPage;

    public static Fragment newInstance(Context context, Feeds feed) {
        Bundle params = new Bundle();
        // The feed travels as text: onCreateView rebuilds it with Feeds.createByJson, so the round
        // trip relies on feed.toString() giving text that createByJson can parse back.
        params.putString(PARAM_SELECTED_FEED, feed.toString());
        FeedLikes likes = (FeedLikes) Fragment.instantiate(context, FeedLikes.class.getName(), params);
        return likes;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_likes, container, false);
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        userContext = new UserContext(educationalContext);
        selectedFeed = Feeds.createByJson(getArguments().getString(PARAM_SELECTED_FEED), Feeds.class);

        listView = (ListView) view.findViewById(R.id.likes_list);
        listView.setOnScrollListener(getScrollListener());

        navbarTitle = (TextView) view.findViewById(R.id.like_nav_bar_title);
        setTotalLikesTitle(selectedFeed.getTotalLikes());

        // Kept in a field so onDestroyView can remove it; the null cursor makes the result handler
        // build a new adapter instead of appending.
        loadFirstPage = new Runnable() {
            @Override
            public void run() {
                getFeedLikesTask(credentials, userContext, String.valueOf(selectedFeed.getId()), null, false, null);
            }
        };
        ((ActivityBase) getActivity()).getHandler().postDelayed(loadFirstPage, 500);

        return view;
    }

    /**
     * First visible position as of the last idle scroll state; it starts at 0 and tells a downward
     * scroll from an upward one.
     */
    int lastFirstVisibleItem;
    private AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only the moment scrolling stops on this list is handled, so one fling triggers
                // at most one page request.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getId() == listView.getId()) {
                    final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
                    // Example: the first visible row was 0 at the last stop and is now 5, so the
                    // user moved down; an upward scroll or no movement loads nothing.
                    if (currentFirstVisibleItem > lastFirstVisibleItem) {
                        Log.i("a", "scrolling down...");
                        int count = listView.getCount();
                        // Example: 20 rows with row 19 visible means the end is reached and the
                        // next page is requested.
                        if (listView.getLastVisiblePosition() >= count  - 1) {
                            Log.i("", "loading more data");
                            // The row position indexes likesResponse's items directly, which holds
                            // because the adapter was built over that same list; likesResponse is
                            // set by the first-page result.
                            Like lastLike = likesResponse.getItems().get(listView.getLastVisiblePosition());
                            getFeedLikesTask(credentials, userContext, String.valueOf(selectedFeed.getId()), String.valueOf(lastLike.getId()), false, new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                    // Updated on every stop, whether or not a page was requested, so the next
                    // comparison is against the latest position.
                    lastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        };
    }

    /**
     * Zero gets its own text, values above 1 use the "curtidas" format and the rest the "curtida"
     * one; for example 2.0 shows "2 curtidas". The value is also stored back on selectedFeed.
     */
    private void setTotalLikesTitle(double totalLikes) {
        if (totalLikes == 0)
            navbarTitle.setText("Seja o primeiro a curtir");
        else if(totalLikes > 1)
            navbarTitle.setText(String.format("%.0f curtidas", totalLikes));
        else
            navbarTitle.setText(String.format("%.0f curtida", totalLikes));

        selectedFeed.setTotalLikes(totalLikes);
    }

    @Override
    public void update(Observable observable, Object o) {

    }
    /**
     * Starts a GetFeedLikesTask with credentials, context, feed id, cursor and pastLikes as
     * strings; pastLikes must be non-null because toString is called on it. A null transfer object
     * shows a toast, a successful non-empty page replaces or appends, and anything else leaves the
     * list as it is. callBack runs after handling; an exception is printed and swallowed, which
     * skips callBack.
     */
    public AsyncTask<?, ?, ?> getFeedLikesTask(final UserCredentials credentials, final UserContext educationalContext, final String feedId, final String likeId, final Boolean pastLikes, final Runnable callBack) {
        return new GetFeedLikesTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    if (taskResponse.getTo() != null) {
                        FeedLikesResponse response = (FeedLikesResponse) taskResponse.getTo();
                        if (response.getSuccess() && response.getItems() != null && response.getItems().size() > 0) {
                            if (likeId == null) {
                                likesResponse = response;
                                // The adapter wraps likesResponse's own item list, so pages
                                // appended to that list show up after notifyDataSetChanged without
                                // a new adapter.
                                adapter = new LikesAdapter(getActivity(),
                                        likesResponse.getItems(), credentials, userContext);
                                listView.setAdapter(adapter);
                            } else {
                                for(Like like : response.getItems()) {
                                    likesResponse.getItems().add(like);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else
                        showFeedLikesTaskError();
                    if (callBack != null)
                        callBack.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{credentials.toString(), educationalContext.toString(), feedId, likeId, pastLikes.toString()});
    }

    @Override
    public void onDestroyView() {
        // Removing the pending first-page load keeps it from running after the view is torn down;
        // the activity check avoids a cast on a detached fragment.
        if (loadFirstPage != null && getActivity() != null)
            ((ActivityBase) getActivity()).getHandler().removeCallbacks(loadFirstPage);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showFeedLikesTaskError() {
        Toast.makeText(getActivity(), "Sem likes no momento.", Toast.LENGTH_LONG).show();
    }
}
