/*
 * A fragment that shows the comments of one feed item, lets the user post new ones and offers an
 * emoji panel in a separate floating window. The feed arrives as a string in the arguments, and
 * the first page of comments is fetched 500 ms after the view is built. Each loaded page either
 * replaces the shown list or is appended to it. A posted comment is put at the top, the title
 * count goes up by one and the feed is written back into the inherited feeds list. Keyboard height
 * reports from the size-notifying layout decide when the emoji window and the keyboard swap
 * places, using bottom padding to keep the content above the panel.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.NotificationCenter;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.feed.CommentFeedTask;
import com.velsatro.vmobile.api.task.feed.GetFeedCommentsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Comment;
import com.velsatro.vmobile.api.to.feed.FeedCommentsResponse;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.CommentsAdapter;
import com.velsatro.vmobile.ui.widget.Emoji;
import com.velsatro.vmobile.ui.widget.EmojiView;
import com.velsatro.vmobile.ui.widget.SizeNotifierRelativeLayout;
import com.velsatro.vmobile.util.AndroidUtilities;

import java.util.Observable;

/**
 * Uses listener, feedsResponse and getFeedListener without declaring them, so they are inherited;
 * it also receives layout size changes and notification 999.
 */
public class FeedComments extends UserFeeds implements SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate, NotificationCenter.NotificationCenterDelegate {


    /**
     * Replaced by a new instance each time a first page loads, so always read it from this field
     * rather than keeping a copy.
     */
    private CommentsAdapter adapter;

    /**
     * The value is the feed's toString output, and onCreateView parses it back with
     * Feeds.createByJson, so the two must agree on the format.
     */
    public static final String PARAM_SELECTED_FEED = "PARAM_SELECTED_FEED";

    private ListView listView;
    private Feeds selectedFeed;
    /**
     * Null until a first page loads successfully; its item list is the list the adapter shows,
     * appended to by paging and prepended to by new comments.
     */
    private FeedCommentsResponse commentsResponse;
    private UserContext userContext;
    private UserCredentials credentials;
    private TextView navbarTitle;

    private EditText commentEditText;
    private Button buttonSendPost;

    private ImageView emojiButton;
    private EmojiView emojiView;

    private WindowManager.LayoutParams windowLayoutParams;
    private SizeNotifierRelativeLayout sizeNotifierRelativeLayout;

    /**
     * Set in onSizeChanged to whether the reported height is positive.
     */
    private boolean keyboardVisible;
    private boolean showingEmoji;
    /**
     * Zero until measured, then filled from the saved preference or a 200dp default.
     */
    private int keyboardHeight;
    private LinearLayout inputBar;
    /**
     * First visible row at the previous idle scroll, used to tell a downward scroll.
     */
    int lastFirstVisibleItem;
    /**
     * Kept in a field so onDestroyView can cancel the delayed load if the view goes away within
     * 500 ms.
     */
    private Runnable loadFirstPage;

    private ContextResponse.EducationalContext educationalContext;


    /**
     * Enter on key-down sends the text only when it is not blank, but always clears the field and
     * hides the keyboard; returning true consumes Enter so no line break is inserted.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                EditText commentEditText = (EditText) v;
                // Trimming is only used for the blank check; the untrimmed text is what gets sent.
                if (v == FeedComments.this.commentEditText && !commentEditText.getText().toString().trim().isEmpty()) {
                    sendComment(commentEditText.getText().toString());
                }
                FeedComments.this.commentEditText.setText("");
                hideKeyboard(FeedComments.this.commentEditText);
                return true;
            }
            return false;
        }
    };

    /**
     * Both callbacks apply the same rule: the send button is enabled and coloured only while the
     * text is not whitespace.
     */
    private final TextWatcher sendButtonWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (FeedComments.this.commentEditText.getText().toString().trim().isEmpty()) {
                FeedComments.this.buttonSendPost.setEnabled(false);
                FeedComments.this.buttonSendPost.setTextColor(getResources().getColor(R.color.score_background_top_1_color));
            } else {
                FeedComments.this.buttonSendPost.setEnabled(true);
                FeedComments.this.buttonSendPost.setTextColor(getResources().getColor(R.color.default_navbar_color));
            }
        }

        @Override public void afterTextChanged(Editable editable) {
            if (editable.toString().trim().isEmpty()) {
                FeedComments.this.buttonSendPost.setEnabled(false);
                FeedComments.this.buttonSendPost.setTextColor(getResources().getColor(R.color.score_background_top_1_color));
            } else {
                FeedComments.this.buttonSendPost.setEnabled(true);
                FeedComments.this.buttonSendPost.setTextColor(getResources().getColor(R.color.default_navbar_color));
            }
        }
    };


    /**
     * The feed travels in the arguments as its string form, while the listener is set directly on
     * the instance.
     */
    public static Fragment newInstance(Context context, Feeds selectedFeed, UserFeeds.FeedsListener listener) {
        Bundle params = new Bundle();
        params.putString(FeedComments.PARAM_SELECTED_FEED, selectedFeed.toString());
        FeedComments fragment = (FeedComments) Fragment.instantiate(context, FeedComments.class.getName(), params);
        fragment.listener = listener;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_comments, container, false);
        // Casting the host to Home means this fragment only works inside that activity.
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        userContext = new UserContext(educationalContext);
        selectedFeed = Feeds.createByJson(getArguments().getString(PARAM_SELECTED_FEED), Feeds.class);

        listView = (ListView) view.findViewById(R.id.feed_selected_list);
        listView.setOnScrollListener(getScrollListener());

        navbarTitle = (TextView) view.findViewById(R.id.comment_nav_bar_title);
        setTotalCommentsTitle(selectedFeed.getTotalComments());


        // Starts with a null item list; the real list is attached once the first page arrives.
        adapter = new CommentsAdapter(getActivity(), selectedFeed, null, credentials, userContext, getFeedListener());
        listView.setAdapter(adapter);

        // A null comment id asks for the first page, which replaces whatever the list shows.
        loadFirstPage = new Runnable() {
            @Override
            public void run() {
                getFeedCommentsTask(credentials, userContext, String.valueOf(selectedFeed.getId()), null, false, null);
            }
        };
        ((ActivityBase) getActivity()).getHandler().postDelayed(loadFirstPage, 500);

        // Writes the height into a static field of AndroidUtilities, so it is visible to other
        // code.
        AndroidUtilities.statusBarHeight = getStatusBarHeight();

        commentEditText = (EditText) view.findViewById(R.id.comment_editText);
        buttonSendPost = (Button) view.findViewById(R.id.button_comments_enter_post);
        // Tapping the field while the emoji panel is up closes the panel so the keyboard can take
        // its place.
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showingEmoji) {
                    hideEmojiPopup();
                }
            }
        });
        emojiButton = (ImageView) view.findViewById(R.id.emojiButton);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmojiPopup(!showingEmoji);
            }
        });


        commentEditText.setOnKeyListener(keyListener);
        buttonSendPost.setOnClickListener(clickListener);

        // Starts disabled to match the empty field; the watcher takes over from here.
        buttonSendPost.setEnabled(false);
        buttonSendPost.setTextColor(getResources().getColor(R.color.score_background_top_1_color));
        commentEditText.addTextChangedListener(sendButtonWatcher);
        sizeNotifierRelativeLayout = (SizeNotifierRelativeLayout) view.findViewById(R.id.comment_layout);
        sizeNotifierRelativeLayout.delegate = this;

        // Registered for notification 999 and removed again in onDestroyView.
        NotificationCenter.getInstance().addObserver(this, 999);
        inputBar = (LinearLayout) view.findViewById(R.id.comments_input_bar);
        inputBar.getBackground().setColorFilter(getResources().getColor(R.color.score_background_top_1_color), PorterDuff.Mode.SRC_IN);

        return view;
    }

    /**
     * Asks for the next page on idle only when the first visible row moved down since the last
     * idle and the last row is on screen. Example: count 20 and last visible 19 meets 19 >= 19, so
     * it loads after the comment at index 18. It needs commentsResponse to have loaded.
     */
    private AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getId() == listView.getId()) {
                    final int currentFirstVisibleItem = listView.getFirstVisiblePosition();

                    if (currentFirstVisibleItem > lastFirstVisibleItem) {
                        Log.i("a", "scrolling down...");

                        int count = listView.getCount();
                        if (listView.getLastVisiblePosition() >= count - 1) {
                            Log.i("", "loading more data");
                            Comment selectComment = commentsResponse.getItems().get(listView.getLastVisiblePosition() - 1);
                            getFeedCommentsTask(credentials, userContext, String.valueOf(selectedFeed.getId()), String.valueOf(selectComment.getId()), false, new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }

                    // Updated on every idle, so each comparison is against the latest position.
                    lastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        };
    }

    /**
     * 0 shows the prompt, more than 1 the plural and anything else the singular; %.0f rounds, so
     * 3.0 gives "3 comentários". The count is stored back on the feed so a later +1 builds on it.
     */
    private void setTotalCommentsTitle(double totalComments) {

        if (totalComments == 0) {
            navbarTitle.setText("Seja o primeiro a comentar");
        } else if (totalComments > 1) {
            navbarTitle.setText(String.format("%.0f comentários", totalComments));
        } else {
            navbarTitle.setText(String.format("%.0f comentário", totalComments));
        }
        selectedFeed.setTotalComments(totalComments);
    }

    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void addCommentToList(Comment comment) {
        if (commentsResponse == null) {
            // No list has loaded yet, so the first page is fetched again and will include it.
            getFeedCommentsTask(credentials, userContext, String.valueOf(selectedFeed.getId()), null, false, null);
            return;
        }
        // Index 0 keeps the newest comment at the top of the list.
        commentsResponse.getItems().add(0, comment);
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike the Enter path, this sends without a blank check and relies on the watcher keeping
     * the button disabled while the text is blank.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            sendComment(commentEditText.getText().toString());
            commentEditText.setText("");
            hideKeyboard(commentEditText);
        }
    };

    private void sendComment(String commentText) {

        // Only a non-null result updates the screen; a failed post leaves the list, title and
        // field state unchanged apart from the clearing already done.
        CommentFeedTask task = new CommentFeedTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                if (taskResponse.getTo() != null) {
                    Comment comment = (Comment) taskResponse.getTo();
                    addCommentToList(comment);
                    setTotalCommentsTitle(selectedFeed.getTotalComments() + 1);
                    // Scrolls near the top, where the new comment was inserted.
                    listView.smoothScrollToPosition(1);
                    updateSelectedFeed();
                }
            }
        });
        // Arguments go in this order: credentials, context, feed id, text.
        task.execute(credentials.toString(), userContext.toString(), Integer.toString(selectedFeed.getId()), commentText);

    }

    /**
     * With a null commentId the response becomes commentsResponse and a new adapter is built.
     * Otherwise its items are appended after the existing ones. Responses that are unsuccessful or
     * have no items are ignored, but the callback still runs; if handling throws, the error is
     * printed and the callback is skipped.
     */
    public AsyncTask<?, ?, ?> getFeedCommentsTask(final UserCredentials credentials, UserContext educationalContext, String feedId, final String commentId, Boolean pastComments, final Runnable callBack) {
        GetFeedCommentsTask task = new GetFeedCommentsTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    if (taskResponse.getTo() != null) {
                        FeedCommentsResponse response = (FeedCommentsResponse) taskResponse.getTo();
                        if (response.getSuccess() && response.getItems() != null) {
                            if (commentId == null) {
                                commentsResponse = response;

                                // The adapter gets the userContext field, while the task itself
                                // used the educationalContext parameter.
                                adapter = new CommentsAdapter(getActivity(), selectedFeed, commentsResponse.getItems(), credentials, userContext, getFeedListener());
                                listView.setAdapter(adapter);
                            } else {
                                for (Comment comment : response.getItems()) {
                                    commentsResponse.getItems().add(comment);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    if (callBack != null)
                        callBack.run();
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        });
        // pastComments is turned into a string, so it must not be null.
        return task.execute(credentials.toString(), educationalContext.toString(), feedId, commentId, pastComments.toString());
    }


    @Override
    public void onDestroyView() {
        ((ActivityBase) getActivity()).getHandler().removeCallbacks(loadFirstPage);
        NotificationCenter.getInstance().removeObserver(this, 999);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The emoji panel is its own window, so it is removed when the fragment pauses.
        hideEmojiPopup();
    }

    void updateSelectedFeed() {
        // Replaces the last entry equal to selectedFeed in the inherited list with this updated
        // instance so its new count carries back; nothing happens when none matches.
        int index = feedsResponse.getFeeds().lastIndexOf(selectedFeed);
        if (index != -1) {
            Feeds feed = feedsResponse.getFeeds().get(index);
            feedsResponse.getFeeds().set(index, selectedFeed);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }


    @Override
    public void onBackPressed() {
        // Together with canBack and cancelCloseApp, a back press while the panel shows closes only
        // the panel.
        if (showingEmoji) {
            hideEmojiPopup();
        }
    }

    @Override
    public boolean canBack() {
        return !showingEmoji;
    }

    @Override
    public boolean cancelCloseApp() {
        return showingEmoji;
    }

    /**
     * Looks up the platform status_bar_height dimension and gives 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1234 is the overlay permission screen; if permission is now granted, showing the
        // panel is tried again.
        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getActivity())) {
                showEmojiPopup(true);
            }
        }
    }

    /**
     * On M and later without overlay permission, opening the panel goes to the settings screen and
     * leaves showingEmoji as it was. Otherwise the state is recorded. Showing creates the view and
     * window parameters once, sizes the window to keyboardHeight and adds it again. Hiding removes
     * the window and clears the padding.
     */
    private void showEmojiPopup(final boolean show) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && show && !Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, 1234);
        } else {
            showingEmoji = show;

            if (showingEmoji) {
                if (emojiView == null) {
                    // Returns with showingEmoji already true if the fragment has no activity.
                    if (getActivity() == null) {
                        return;
                    }
                    emojiView = new EmojiView(getActivity());

                    emojiView.setListener(new EmojiView.Listener() {
                        public void onBackspace() {
                            // Sends a key-down of KEYCODE_DEL so the field deletes one character
                            // as the keyboard would.
                            commentEditText.dispatchKeyEvent(new KeyEvent(0, 67));
                        }

                        public void onEmojiSelected(String symbol) {
                            int i = commentEditText.getSelectionEnd();
                            // Selection end can be negative when the field has no cursor, so it is
                            // clamped to 0.
                            if (i < 0) {
                                i = 0;
                            }
                            try {
                                CharSequence localCharSequence = Emoji.replaceEmoji(symbol, commentEditText.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20));
                                commentEditText.setText(commentEditText.getText().insert(i, localCharSequence));
                                // Moves the cursor past the insert: cursor 5 plus a 2-character
                                // result gives 7.
                                int j = i + localCharSequence.length();
                                commentEditText.setSelection(j, j);
                            } catch (Exception e) {
                                Log.e("vmobile", "Error showing emoji");
                            }
                        }
                    });

                    windowLayoutParams = new WindowManager.LayoutParams();
                    windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    // The window type depends on the platform level; only the oldest path attaches
                    // the panel to the activity's window token.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                    } else {
                        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                        windowLayoutParams.token = getActivity().getWindow().getDecorView().getWindowToken();
                    }
                    // Not focusable, so input focus stays in the comment field.
                    windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                }

                if (keyboardHeight <= 0) {
                    // Uses the last saved keyboard height, or 200dp if none was saved.
                    keyboardHeight = VMApplication.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE).getInt("kbd_height", AndroidUtilities.dp(200));
                }

                int currentHeight = keyboardHeight;
                WindowManager wm = (WindowManager) VMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                windowLayoutParams.height = currentHeight;
                windowLayoutParams.width = AndroidUtilities.displaySize.x;

                try {
                    // An attached view is removed first because adding it again while attached
                    // would fail.
                    if (emojiView.getParent() != null) {
                        wm.removeViewImmediate(emojiView);
                    }
                } catch (Exception e) {
                    Log.e("vmobile", e.getMessage());
                }

                try {
                    // If adding fails it returns before padding, with showingEmoji still true.
                    wm.addView(emojiView, windowLayoutParams);
                } catch (Exception e) {
                    Log.e("vmobile", e.getMessage());
                    return;
                }

                // When the keyboard is visible it already shrinks the layout, so padding is only
                // needed without it.
                if (!keyboardVisible && sizeNotifierRelativeLayout != null) {
                    sizeNotifierRelativeLayout.setPadding(0, 0, 0, currentHeight);
                }

            } else {
                removeEmojiWindow();
                if (sizeNotifierRelativeLayout != null) {
                    // Padding is cleared on a later frame, and the field is checked for null again
                    // when that runs.
                    sizeNotifierRelativeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sizeNotifierRelativeLayout != null) {
                                sizeNotifierRelativeLayout.setPadding(0, 0, 0, 0);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Acts only while the panel shows, so repeated calls do nothing.
     */
    public void hideEmojiPopup() {
        if (showingEmoji) {
            showEmojiPopup(false);
        }
    }

    private void removeEmojiWindow() {
        // Nothing to remove if the panel was never created; a detached view is skipped as well.
        if (emojiView == null) {
            return;
        }
        try {
            if (emojiView.getParent() != null) {
                WindowManager wm = (WindowManager) VMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                wm.removeViewImmediate(emojiView);
            }
        } catch (Exception e) {
            Log.e("vmobile", e.getMessage());
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Notification 999 makes the emoji grid and the comment list redraw.
        if (id == 999) {
            if (emojiView != null) {
                emojiView.invalidateViews();
            }
            if (listView != null) {
                listView.invalidateViews();
            }
        }
    }

    /**
     * Treats height as the keyboard height. A value above 50dp is saved as keyboardHeight only if
     * the keyboard was already visible before this call. While the panel shows, it is resized to
     * match. Then visibility is updated and the panel gives way to the keyboard when needed.
     */
    @Override
    public void onSizeChanged(int height) {
        Rect localRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

        WindowManager wm = (WindowManager) VMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) {
            return;
        }

        // keyboardVisible still holds the previous value here, so the first report when the
        // keyboard opens is not saved; a later report of 700 is.
        if (height > AndroidUtilities.dp(50) && keyboardVisible) {
            keyboardHeight = height;
            VMApplication.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE).edit().putInt("kbd_height", keyboardHeight).commit();
        }

        if (showingEmoji) {
            int newHeight = keyboardHeight;

            // The window layout is only updated when its width or height actually differs.
            if (windowLayoutParams.width != AndroidUtilities.displaySize.x || windowLayoutParams.height != newHeight) {
                windowLayoutParams.width = AndroidUtilities.displaySize.x;
                windowLayoutParams.height = newHeight;
                wm.updateViewLayout(emojiView, windowLayoutParams);
                if (!keyboardVisible) {
                    sizeNotifierRelativeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sizeNotifierRelativeLayout != null) {
                                sizeNotifierRelativeLayout.setPadding(0, 0, 0, windowLayoutParams.height);
                                sizeNotifierRelativeLayout.requestLayout();
                            }
                        }
                    });
                }
            }
        }

        boolean oldValue = keyboardVisible;
        // Any positive height counts as the keyboard being shown.
        keyboardVisible = height > 0;

        // Bottom padding above 0 means the panel was laid out beneath the content; the keyboard
        // has now appeared, so the panel closes and the keyboard is asked to show.
        if (keyboardVisible && sizeNotifierRelativeLayout.getPaddingBottom() > 0) {
            showEmojiPopup(false);
            InputMethodManager in = (InputMethodManager) VMApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
        } else if (!keyboardVisible && keyboardVisible != oldValue && showingEmoji) {
            showEmojiPopup(false);
        }
    }
}
