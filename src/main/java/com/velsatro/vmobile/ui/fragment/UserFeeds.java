/*
 * Shows a swipe-refreshable, paged list of feeds for the current educational context, loaded
 * through GetFeedsTask, and checks for newer feeds once a minute. The loaded response and its
 * adapter are kept in static fields, so onStart reuses them for a rebuilt view instead of fetching
 * again, and update clears them when the context observer notifies. getUserFeeds loads the first
 * page, scrolling to the end appends older feeds, and checkNewUpdates runs a chain of rounds that
 * either shows the new-updates button, which pauses the chain until it is clicked, or schedules
 * the next round. Sharing opens a chooser of plain-text send targets and logs the share in
 * onActivityResult.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.feed.GetFeedsTask;
import com.velsatro.vmobile.api.task.feed.LogShareFeedTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.FeedResponse;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ShareIntentListAdapter;
import com.velsatro.vmobile.ui.adapter.UserFeedsAdapter;
import com.velsatro.vmobile.ui.adapter.UserFeedsBaseAdapter;
import com.velsatro.vmobile.ui.widget.CustomButton;

import java.util.List;
import java.util.Observable;

public class UserFeeds extends FragmentBase {

    /**
     * Response objects with all user feeds.
     */
    public static FeedResponse feedsResponse;

    /**
     * Response objects with new feeds, if exists.
     */
    public FeedResponse newFeedsResponse;

    /**
     * FeedsAdapter used list the feeds.
     */
    public static UserFeedsAdapter feedsAdapter;

    /**
     * User crendeitals.
     */
    private UserCredentials credentials;

    /**
     * Educational Context with current Context information.
     */
    private ContextResponse.EducationalContext educationalContext;

    /**
     * User Context information.
     */
    private UserContext userContext;

    /**
     * Custom listener that will be trigger when open some comments or link.
     */
    public FeedsListener listener;

    /**
     * Set true in onCreateView and false in onDestroyView; checkNewUpdates schedules a round only
     * while it is true, so polling ends with the view.
     */
    private boolean checkFeeds;

    /**
     * True while a poll round is scheduled or running.
     */
    private boolean polling;

    /**
     * Button used to alert the user that new feeds exists.
     */
    private CustomButton btnNewUpdates;

    /**
     * ListView used to list feeds.
     */
    private ListView listView;

    /**
     * Intent request code used to confirm sharing of a feed.
     */
    private static final int FEED_SHARING_REQUEST = 15000;

    /**
     * Set when a share target is picked and read in onActivityResult to log the share; the logging
     * callback resets them to 0 and null.
     */
    private int sharingFeedId;
    private String sharingPackName;

    /**
     * Clear the feeds information.
     */
    public static void clear() {
        // Only the response is nulled; the static adapter keeps its list until a later load
        // replaces it.
        feedsResponse = null;
    }

    /**
     * DIfferent lisneter to open the feeds content.
     */
    public interface FeedsListener {

        /**
         * Open the comments form the feed.
         * @param feeds Feeds.
         */
        void onOpenComments(final Feeds feeds);

        /**
         * Open the likes form the feed.
         * @param feeds Feeds.
         */
        void onOpenLikes(final Feeds feeds);

        /**
         * Open the feeds url link.
         * @param feeds Feeds.
         */
        void onOpenLink(final Feeds feeds);

    }

    /**
     * First visible item of the last scroll, used to detect scrolling down.
     */
    int lastFirstVisibleItem;

    /**
     * Create a new instance.
     * @param context Context.
     * @param feedsListener Feed listener.
     * @return Fragment.
     */
    public static Fragment newInstance(final Context context, final FeedsListener feedsListener) {
        final Bundle params = new Bundle();
        final UserFeeds feeds = (UserFeeds) Fragment.instantiate(context, UserFeeds.class.getName(), params);
        // The listener is a plain field, not part of the arguments bundle, so only instances built
        // through this method have it set.
        feeds.listener = feedsListener;

        // Register the fragment as an observer of context changes, so the data is cleared when needed.
        ((Home) context).getContextObserver().addObserver(feeds);

        return feeds;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.user_feeds, container, false);

        // Enables the polling loop for this view; onDestroyView turns it off.
        this.checkFeeds = true;

        // Get the credentials and context information.
        this.credentials = ((Home) getActivity()).getCredentials();
        this.educationalContext = ((Home) getActivity()).getCurrentContext();
        // Built from the educational context; its toString is what poll rounds and share logging
        // send, while page loads send the educational context's own toString.
        this.userContext = new UserContext(educationalContext);

        this.listView = (ListView) view.findViewById(R.id.user_feeds_list);
        // The scroll listener asks for older feeds when the user reaches the end of the list.
        this.listView.setOnScrollListener(getScrollListener());

        //Swipe to refresh
        super.swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        super.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the first page with no progress dialog and no callback, so it
                // replaces the stored list but does not start polling by itself.
                getUserFeeds(credentials, educationalContext, false, null, false);
                // A visible button means the poll chain stopped at a detection, so hiding it must
                // restart polling; otherwise a chain is still running and another would double the
                // rounds.
                if(btnNewUpdates.getVisibility()==View.VISIBLE){
                    btnNewUpdates.setVisibility(View.INVISIBLE);
                    checkNewUpdates();
                }
            }
        });
        super.swipeContainer.setColorSchemeResources(R.color.default_navbar_color,
                R.color.background_color);

        //New Updates Button
        this.btnNewUpdates = (CustomButton)view.findViewById(R.id.btn_new_feeds);
        this.btnNewUpdates.setVisibility(View.INVISIBLE);
        this.btnNewUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Inserting each new feed at its own index keeps their order at the top: new [9, 8]
              // into [7, 6] gives [9, 7, 6] and then [9, 8, 7, 6].
              for(int i = 0;i<newFeedsResponse.getFeeds().size();i++){
                  feedsResponse.getFeeds().add(i,newFeedsResponse.getFeeds().get(i));
              }
                feedsAdapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                btnNewUpdates.setVisibility(View.INVISIBLE);
                // Polling stopped when the button appeared, so it is restarted here after the new
                // feeds are merged.
                checkNewUpdates();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Query the feeds information.
        if (!(this instanceof FeedComments)) {
            // When feeds are already loaded, the static adapter is rebuilt for this fragment and
            // reattached instead of fetching again. FeedComments skips this loading.
            if (this.feedsResponse == null) {
                // First load, with the delayed progress dialog and a callback that starts polling
                // once the result is handled.
                getUserFeeds(this.credentials, this.educationalContext, true, null, false);
            } else {
                // The adapter is rebuilt so it uses the current activity and a listener bound to
                // this fragment.
                this.feedsAdapter = new UserFeedsAdapter(getActivity(), this.feedsResponse.getFeeds(), this.credentials, this.userContext, getFeedListener(), false);
                this.listView.setAdapter(this.feedsAdapter);
                // A visible button means the loop waits for its click; a rebuilt view hides it.
                if (!this.polling && this.btnNewUpdates.getVisibility() != View.VISIBLE) {
                    checkNewUpdates();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // A round already posted still sends its request, but its callback then calls
        // checkNewUpdates, which sees false, clears polling and schedules nothing.
        this.checkFeeds = false;
        super.onDestroyView();
    }

    private AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // A scroll state of 0 is the idle state, so the check runs once per finished
                // scroll rather than on every movement.
                if (scrollState == 0) {
                    if (view.getId() == UserFeeds.this.listView.getId()) {
                        final int currentFirstVisibleItem = UserFeeds.this.listView.getFirstVisiblePosition();
                        // Only a scroll that moved the first visible row down counts; scrolling up
                        // or a fling that ends where it began is ignored.
                        if (currentFirstVisibleItem > UserFeeds.this.lastFirstVisibleItem) {
                            Log.i("a", "scrolling down...");
                            int count = listView.getCount();
                            // The last visible row is the list's final row. With 20 rows and row
                            // 19 visible, the id of feed 19 is sent as the cursor and pastFeeds
                            // true asks for feeds before it.
                            if (listView.getLastVisiblePosition() >= count - 1) {
                                Log.i("", "loading more data");
                                // Rows are indexed straight into feedsResponse, since the adapter
                                // is built on that same list.
                                final Feeds lastFeed = feedsResponse.getFeeds().get(UserFeeds.this.listView.getLastVisiblePosition());

                                getUserFeeds(credentials , educationalContext,false, String.valueOf(lastFeed.getId()),true);
                            }
                        }
                        // Updated on each idle event so the next comparison starts from the
                        // current position.
                        UserFeeds.this.lastFirstVisibleItem = currentFirstVisibleItem;
                    }
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }
        };
    }

    public UserFeedsBaseAdapter.FeedListener getFeedListener() {
        return new UserFeedsBaseAdapter.FeedListener() {
            @Override
            public void onSelectComments(final Feeds feeds) {
                // Open the list of comments. If the screen is already showing the comments, they will not be opened.
                if (!(UserFeeds.this instanceof FeedComments)) {
                    UserFeeds.this.listener.onOpenComments(feeds);
                }
            }

            @Override
            public void onSelectLikes(final Feeds feeds) {
                // The likes list opens only when at least one like exists.
                if (feeds.getTotalLikes() > 0.0) {
                    UserFeeds.this.listener.onOpenLikes(feeds);
                }
            }

            @Override
            public void onDoLike(final Feeds feeds) {
            }

            @Override
            public void onShare(final Feeds feed) {
                //Create a Sharing Intent
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND, null);
                sharingIntent.setType("text/plain");

                List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(sharingIntent, 0);
                final ShareIntentListAdapter objShareIntentListAdapter = new ShareIntentListAdapter(getActivity(), activities.toArray());

                AlertDialog.Builder builder = new AlertDialog.Builder((getContext()));
                builder.setTitle("Compartilhar via");
                builder.setAdapter(objShareIntentListAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int item) {

                        final ResolveInfo info = (ResolveInfo) objShareIntentListAdapter.getItem(item);
                        final Intent shareIntent = new Intent();
                        // Setting the class name makes the intent explicit, so it goes straight to
                        // the picked activity with no second chooser.
                        shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        shareIntent.setAction(android.content.Intent.ACTION_SEND);
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, feed.getTitle());
                        shareIntent.setType("text/plain");
                        // Text feeds share their description; any other type shares its content
                        // URL.
                        if(feed.getType() == Feeds.FeedsType.TEXT){
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, feed.getDescription());
                        }else {
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, feed.getContentURL());
                        }
                        // Stored before launching so the result handler knows which feed and which
                        // target to log.
                        sharingFeedId = feed.getId();
                        sharingPackName = info.activityInfo.packageName;
                        startActivityForResult(shareIntent, FEED_SHARING_REQUEST);
                    }
                });
                AlertDialog alert = builder.create();
                if(!alert.isShowing()){
                    alert.show();
                }
            }
        };
    }

    /**
     * Get the user feeds information.
     *
     * @param credentials User credentials.
     * @param context User context.
     * @param showProgress Show the progress.
     */
    private void getUserFeeds(final UserCredentials credentials, final ContextResponse.EducationalContext context, final boolean showProgress, final String feedId, final Boolean pastFeeds) {
        // With a progress dialog the task starts after 500 ms; the dialog appears only if the
        // fragment is still added then, and cancelling it cancels the task.
        if (showProgress) {
            // Show the default progress dialog.
            ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final AsyncTask<?, ?, ?> service = getUserFeedsTask(credentials, context, feedId, pastFeeds, new Runnable() {
                        @Override
                        public void run() {
                            checkNewUpdates();
                        }
                    });

                    // After some time, show up a progress screen.

                    if (UserFeeds.this.isAdded()) {
                        // Cancel the task if the dialog is cancelled.

                        ((ActivityBase) getActivity()).showProgressDialog(UserFeeds.this.getString(R.string.app_name), UserFeeds.this.getString(R.string.wait), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                service.cancel(true);
                            }
                        });
                    }
                }
            }, 500);
        } else {
            // Create the task and call without the progress dialog.
            getUserFeedsTask(credentials, context, feedId, pastFeeds, null);
        }
    }

    private AsyncTask<?, ?, ?> getUserFeedsTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final String feedId, final Boolean pastFeeds, final Runnable callBack) {
        return  (new GetFeedsTask(new TaskResult() {
            @Override
            public void onTaskResult(final AsyncTask<?, ?, ?> task, final TaskResponse taskResponse) {
                try {
                    // Finish the fragment.
                    UserFeeds.this.finishFragment();

                    if (taskResponse.getTo() != null) {
                        // Cast it into the correct response object.
                        final FeedResponse response = (FeedResponse) taskResponse.getTo();

                        if (response.getSuccess() && response.getFeeds() != null && response.getFeeds().size() > 0) {

                            // A null feedId means a first page: it replaces the stored list and
                            // the adapter. Otherwise the page holds older feeds, appended to the
                            // end in the order received.
                            if (feedId == null) {
                                // Keep the feeds response in the static context.
                                UserFeeds.this.feedsResponse = response;
                                UserFeeds.this.feedsAdapter = new UserFeedsAdapter(getActivity(), UserFeeds.feedsResponse.getFeeds(), credentials, userContext, getFeedListener(), false);
                                listView.setAdapter(UserFeeds.this.feedsAdapter);
                            }else{
                                for(Feeds feed : response.getFeeds()) {
                                    feedsResponse.getFeeds().add(feed);
                                }
                                feedsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A failed or empty first page clears the stored list so the next
                            // onStart fetches again; an empty older page is ignored with no
                            // message.
                            if (feedId == null) {
                                UserFeeds.this.feedsResponse = null;
                                showFeedsTaskError();
                            }
                        }
                    } else {
                        if (feedId == null) {
                            // Show the error.
                            showFeedsTaskError();
                        }
                    }

                    // Reached only if no exception was thrown above, so an error in handling the
                    // result leaves polling unstarted.
                    if (callBack != null) {
                        callBack.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })).execute(new String[] {credentials.toString(), context.toString(), feedId, pastFeeds.toString()});
    }

    /**
     * Show the feeds task error.
     */
    private void showFeedsTaskError() {
        Toast.makeText(getActivity(), "Sem feeds no momento.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Does nothing.
    }

    @Override
    public boolean canBack() {
        // Can't go back.
        return false;
    }

    private void checkNewUpdates(){
        // Mirrors checkFeeds so onStart can tell whether a chain is already scheduled and avoid
        // starting a second one.
        this.polling = this.checkFeeds;
        if(this.checkFeeds)
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 0 is sent when nothing is loaded; otherwise the id of the newest feed, which
                // sits at index 0.
                int feedId = 0;

                if (feedsResponse != null && feedsResponse.getFeeds() != null && feedsResponse.getFeeds().size() > 0) {
                    feedId = feedsResponse.getFeeds().get(0).getId();
                }

                (new GetFeedsTask(new TaskResult() {
                    @Override
                    public void onTaskResult(final AsyncTask<?, ?, ?> task, final TaskResponse taskResponse) {
                        try {

                            if (taskResponse.getTo() != null) {
                                // Cast it into the correct response object.
                                final FeedResponse response = (FeedResponse) taskResponse.getTo();

                                if (response.getSuccess() && response.getFeeds() != null && response.getFeeds().size() > 0) {

                                    // New feeds are assumed when the server's first id differs
                                    // from the local first id: a local 120 against a server 125
                                    // shows the button.
                                    if(feedsResponse != null && feedsResponse.getFeeds() != null && feedsResponse.getFeeds().size() > 0 && feedsResponse.getFeeds().get(0).getId() != response.getFeeds().get(0).getId()){
                                        // Posting to the button runs the visibility change on the
                                        // UI thread, since the task callback may not.
                                        btnNewUpdates.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnNewUpdates.setVisibility(View.VISIBLE);
                                            }
                                        });


                                        // No further round is scheduled here, so polling stays
                                        // stopped until the button click, a swipe refresh or the
                                        // onStart of a rebuilt view calls checkNewUpdates again.
                                        newFeedsResponse = response;
                                        // Nothing is rescheduled in this branch, so the chain
                                        // stays paused.
                                        polling = false;
                                    }else if(checkFeeds && response.getFeeds() != null && response.getFeeds().size() > 0 && (feedsResponse == null || (feedsResponse.getFeeds() != null && feedsResponse.getFeeds().size() == 0))){

                                        feedsResponse = response;

                                        btnNewUpdates.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnNewUpdates.setVisibility(View.INVISIBLE);
                                            }
                                        });

                                        feedsAdapter = new UserFeedsAdapter(getActivity(), feedsResponse.getFeeds(), credentials, userContext, getFeedListener(), false);
                                        listView.setAdapter(feedsAdapter);

                                        checkNewUpdates();
                                    }else{
                                        btnNewUpdates.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnNewUpdates.setVisibility(View.INVISIBLE);
                                            }
                                        });

                                        checkNewUpdates();
                                    }
                                } else {
                                    // An unsuccessful or empty reply still schedules the next
                                    // round, so polling continues.
                                    checkNewUpdates();
                                }
                            } else {
                                checkNewUpdates();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Errors while handling a reply also schedule the next round rather
                            // than ending the chain.
                            checkNewUpdates();
                        }
                    }
                })).execute(credentials.toString(), userContext.toString(), String.valueOf(feedId), String.valueOf(false));


            }
        }, 60000);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Cleans the feeds data.
        UserFeeds.feedsResponse = null;
        newFeedsResponse = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {

        //Ensure that the sharing Intent code match
        if(requestCode == FEED_SHARING_REQUEST){
            // resultCode is not checked, so the share is logged once the target activity returns,
            // whatever it reports; a zero id or a null package skips logging.
            if (sharingFeedId > 0 && sharingPackName != null) {
                try {
                    LogShareFeedTask task = new LogShareFeedTask(new TaskResult() {
                        @Override
                        public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                            // Resetting in the callback means a later result with the same request
                            // code does not log the same share again.
                            sharingFeedId = 0;
                            sharingPackName = null;
                        }
                    });

                    task.execute(new String[]{
                            credentials.toString(), userContext.toString(),
                            Integer.toString(sharingFeedId), sharingPackName
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
