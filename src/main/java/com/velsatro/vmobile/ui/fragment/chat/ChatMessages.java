/*
 * Shows one chat room: stored messages are loaded from a local database into a list adapter, and
 * then the server is polled for new messages and for who is typing. Polling ends when the view is
 * destroyed or the server reports the room closed. Outgoing messages are stored locally with
 * negative ids and then posted, and the server's reply decides whether the list shows the server
 * copy or keeps the message as unsent for a later resend. Older history comes from the database,
 * or from the server when the database has none. An emoji panel is drawn as a separate overlay
 * window sized to the last measured keyboard height, and keyboard size callbacks keep the panel,
 * the layout padding and the soft keyboard from taking the same space.
 */
package com.velsatro.vmobile.ui.fragment.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.NotificationCenter;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.chat.GetChatMessagesTask;
import com.velsatro.vmobile.api.task.chat.GetChatWhoIsTypingTask;
import com.velsatro.vmobile.api.task.chat.SetChatMessageRequestTask;
import com.velsatro.vmobile.api.task.chat.SetChatTypingRequestTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.DefaultResponse;
import com.velsatro.vmobile.api.to.chat.MessageResponse;
import com.velsatro.vmobile.api.to.chat.Messages;
import com.velsatro.vmobile.api.to.chat.Rooms;
import com.velsatro.vmobile.api.to.chat.TypingResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ChatListAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.widget.Emoji;
import com.velsatro.vmobile.ui.widget.EmojiView;
import com.velsatro.vmobile.ui.widget.SizeNotifierRelativeLayout;
import com.velsatro.vmobile.util.AndroidUtilities;
import com.velsatro.vmobile.util.ChatDBHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ChatMessages
        extends FragmentBase
        implements SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate,
        NotificationCenter.NotificationCenterDelegate
{
    /*==================================
    /* Constants
    /*=================================*/
    public static final String PARAM_CHAT_SELECTED_ROOM = "PARAM_CHAT_SELECTED_ROOM";
    /*==================================
    /* Atributes
    /*=================================*/
    private List<Messages> chatLocalMessages;
    /**
     * Created in the delayed setup in onCreateView, so it is null until that runnable has run.
     * onDestroyView closes it only when it exists.
     */
    private ChatDBHelper chatDBHelper;
    private Rooms selectedRoom;
    private UserContext userContext;
    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    /**
     * Gate for both polling loops. It is set true in onCreateView and false in onDestroyView, and
     * each loop checks it before scheduling its next round, so clearing it ends each chain after
     * the round already scheduled.
     */
    private boolean checkMessages;
    private ListView listView;
    private ChatListAdapter messageAdapter;
    /**
     * Next id for a message written here before the server has it. These ids are negative and
     * count down, and loadEarlyMessages acts only on ids above zero, so a local message never
     * starts a history load.
     */
    private int messageIdSequence;
    /**
     * Set true once the server has no older messages to give. The adapter reads it through
     * shouldHiddeEaryMessageView to decide whether to keep offering a load of older messages.
     */
    private boolean shouldHiddeEarlyMessagesView;
    /**
     * Boxed flag, set false in onCreateView before any poll so sendMessage can unbox it. Each
     * message poll then sets it from the inverse of isOpenRoom. While it is true, sendMessage does
     * nothing and neither polling loop reschedules.
     */
    private Boolean roomIsClosed;
    /*==================================
    /* SoftKeyboard Atributes
    /*=================================*/
    private ImageView emojiButton;
    /**
     * Built on first show and then kept. It is added to and removed from the window manager as an
     * overlay; it is never placed in the fragment's layout.
     */
    private EmojiView emojiView;
    /**
     * Whether the panel should be up. It changes only in showEmojiPopup, and only after any
     * overlay permission check has passed.
     */
    private boolean showingEmoji;
    private EditText chatEditText;
    private ImageView sendButton;
    /**
     * Updated by onSizeChanged from whether the reported height is above zero.
     */
    private boolean keyboardVisible;
    /**
     * Panel height in pixels. It stays zero until it is loaded from the "emoji" preferences, where
     * onSizeChanged saves each measured keyboard height above dp(50).
     */
    private int keyboardHeight;
    /**
     * Created once together with emojiView, then reused for every add and resize of the overlay
     * window.
     */
    private WindowManager.LayoutParams windowLayoutParams;
    /**
     * Root layout whose bottom padding is set to the panel height while the panel shows without
     * the keyboard, so the content sits above the overlay.
     */
    private SizeNotifierRelativeLayout sizeNotifierRelativeLayout;
    private LinearLayout inputBar;
    private TextView roomTitle, roomTypingTitle;
    /*==================================
    /* Listeners
    /*=================================*/
    private View.OnKeyListener keyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            boolean handled = false;
            // Only ACTION_DOWN sends, so one Enter press sends once instead of again on key up.
            // Returning true consumes Enter so no newline reaches the text.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if(v == chatEditText) {
                    sendMessage(chatEditText.getText().toString());
                }
                // The field is cleared on any Enter press, even when sendMessage ignored the text
                // because the room is closed.
                chatEditText.setText("");
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Attached only to sendButton. The field is cleared after every click, including the case
     * where sendMessage ignored the text.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if(v == sendButton) {
                sendMessage(chatEditText.getText().toString());
            }
            chatEditText.setText("");
        }
    };

    /**
     * Shared by both sound methods. Each MediaPlayer releases itself when playback ends, so no
     * field needs to hold the player.
     */
    private final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer player)
        {
            player.release();
        }
    };

    /**
     * Keeps the send icon in step with the text and limits how often typing notices are sent.
     */
    private final TextWatcher sendButtonWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Resource id 0 clears the image, so the send button shows nothing while the text is
            // empty or only whitespace.
            if(chatEditText.getText().toString().trim().isEmpty()) {
                sendButton.setImageResource(0);
            } else {
                sendButton.setImageResource(R.drawable.input_send);
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if(s.toString().trim().isEmpty()) {
                sendButton.setImageResource(0);
            } else {
                sendButton.setImageResource(R.drawable.input_send);
                // Counts the trimmed length, so a typing notice goes out when that length reaches
                // 10, 20, 30 and so on. For example, reaching 10 characters sends one and reaching
                // 11 does not. Deleting back down to a multiple of ten also sends one, and an
                // empty text was already handled above.
                if(s.toString().trim().length() % 10 == 0) {
                    sendTypingTask(credentials, educationalContext, String.valueOf(selectedRoom.getId()));
                }
            }
        }
    };

    /**
     * Puts the room's toString output into the arguments, and onCreateView rebuilds the room with
     * Rooms.createByJson, so the two must agree on format. Fragment.instantiate with a Bundle lets
     * the system recreate the fragment with the same arguments.
     */
    public static Fragment newInstance(Context context, Rooms room)
    {
        Bundle args = new Bundle();
        args.putString(PARAM_CHAT_SELECTED_ROOM, room.toString());
        ChatMessages fragment = (ChatMessages) Fragment.instantiate(context, ChatMessages.class.getName(), args);
        return fragment;
    }
    /*==================================
    /* Overriden Methods
    /*=================================*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reads credentials and context from the hosting activity, which must be a Home. Database
        // work and the start of both polls are posted with DefaulOperationDelay(), while the view
        // wiring below runs straight away.
        final View view = inflater.inflate(R.layout.chat_messages, container, false);

        // Both are set before anything is scheduled, because the polls read checkMessages and
        // sendMessage unboxes roomIsClosed.
        checkMessages = true;
        roomIsClosed = false;
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        userContext = new UserContext(educationalContext);
        // Rebuilds the room from the string that newInstance stored in the arguments.
        selectedRoom = Rooms.createByJson(getArguments().getString(PARAM_CHAT_SELECTED_ROOM), Rooms.class);
        listView = (ListView) view.findViewById(R.id.chat_list_view);
        ((Home) getActivity()).showMenu(false);
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                /*
                /* Get Local Messages from database
                /*
                /*======================*/

                chatDBHelper = new ChatDBHelper(getContext());
                try
                {
                    // createDataBase and then openDataBase must run before any query. A failure
                    // anywhere in this block is only printed, and in that case neither poll
                    // starts.
                    chatDBHelper.createDataBase();
                    chatDBHelper.openDataBase();
                    Messages lastMessageSent = chatDBHelper.getLastMessageNotSent(String.valueOf(selectedRoom.getId()));

                    // Messages not yet sent get negative local ids
                    if(lastMessageSent != null) {
                        // Continues below that message's id: if it is -4, the next local message
                        // gets -5. With no such message, the field, which is zero on a new
                        // fragment, drops to -1.
                        messageIdSequence = lastMessageSent.getId() - 1;
                    } else {
                        messageIdSequence = messageIdSequence - 1;
                    }

                    // This list object is the one the adapter is built on. Later code changes this
                    // same list instead of replacing it, so the adapter shows each change after
                    // notifyDataSetChanged.
                    chatLocalMessages = chatDBHelper.getLocalMessages(String.valueOf(selectedRoom.getId()));
                    // Gives the adapter three hooks: resend a message, load older messages, and
                    // ask whether the load-older view should stay hidden.
                    messageAdapter = new ChatListAdapter(getContext(), credentials, chatLocalMessages, selectedRoom, new ChatListAdapter.ChatListAdapterListener()
                    {
                        @Override
                        public void onResendMessage(Messages message)
                        {
                            resendMessage(message);
                        }

                        @Override
                        public void onLoadEarly(Messages message, View v)
                        {
                            loadEarlyMessages(message, v);
                        }

                        @Override
                        public boolean shouldHiddeEaryMessageView()
                        {
                            return shouldHiddeEarlyMessagesView;
                        }
                    });
                    listView.setAdapter(messageAdapter);
                    // A zero delay makes the first message poll take the reload path in
                    // getRemoteMessagesTask. Both loops start only after the adapter is set.
                    checkNewUpdates(0);
                    checkWhoIsTyping(0);
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
            }
        }, DefaulOperationDelay());

        AndroidUtilities.statusBarHeight = getStatusBarHeight();
        chatEditText = (EditText) view.findViewById(R.id.chat_messages_chat_edit_text1);
        sendButton = (ImageView) view.findViewById(R.id.chat_messages_enter_chat1);
        chatEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the field closes the emoji panel if it is up.
                if(showingEmoji) {
                    hideEmojiPopup();
                }
            }
        });

        emojiButton = (ImageView) view.findViewById(R.id.chat_messages_emojiButton);
        emojiButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showEmojiPopup(!showingEmoji);
            }
        });

        // Enter in the field and taps on the send button both go through sendMessage. The icon
        // starts blank because the field starts empty.
        chatEditText.setOnKeyListener(keyListener);
        sendButton.setOnClickListener(clickListener);
        sendButton.setImageResource(0);
        chatEditText.addTextChangedListener(sendButtonWatcher);


        sizeNotifierRelativeLayout = (SizeNotifierRelativeLayout) view.findViewById(R.id.chat_layout);
        // This fragment receives the layout's size changes through onSizeChanged.
        sizeNotifierRelativeLayout.delegate = this;
        // Registers for notification 999, which didReceivedNotification handles; onDestroyView
        // removes the registration.
        NotificationCenter.getInstance().addObserver(this, 999);
        // With ADJUST_RESIZE the window is resized rather than panned when the keyboard opens.
        // onDestroyView puts ADJUST_PAN back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputBar = (LinearLayout) view.findViewById(R.id.chat_messages_input_bar);
        // SRC_IN tints the input bar's background drawable with the given color.
        inputBar.getBackground().setColorFilter(getResources().getColor(R.color.score_background_top_1_color), PorterDuff.Mode.SRC_IN);
        roomTitle = (TextView) view.findViewById(R.id.chat_messages_room_title);
        roomTitle.setText(selectedRoom.getName().toUpperCase());
        roomTypingTitle = (TextView) view.findViewById(R.id.chat_messages_typing_title);
        roomTypingTitle.setText("");
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Clearing the flag stops both polling loops at their next check. The database is closed
        // only if the delayed setup created it.
        checkMessages = false;
        if (chatDBHelper != null) {
            chatDBHelper.close();
        }

        NotificationCenter.getInstance().removeObserver(this, 999);

        // Restores pan mode, undoing the resize mode set in onCreateView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The panel lives in a separate window, so it is removed when the fragment pauses instead
        // of staying over other screens.
        hideEmojiPopup();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the emoji panel. Only when the panel is closed does it show the Home
        // menu again, which onCreateView had hidden.
        if(showingEmoji) {
            hideEmojiPopup();
        } else {
            ((Home)getActivity()).showMenu(true);
        }
    }

    @Override
    public boolean canBack()
    {
        // Returns false while the panel is up; cancelCloseApp returns the opposite value.
        return !showingEmoji;
    }

    @Override
    public boolean cancelCloseApp()
    {
        return showingEmoji;
    }
    /*==================================
    /* Custom Methods
    /*=================================*/
    private AsyncTask<?, ?, ?> getRemoteMessagesTask(UserCredentials credentials, ContextResponse.EducationalContext context, String chatRoomId, String from, Boolean isFirstCall, final Runnable callBack)
    {
        // Fetches messages in the room after id from and stores them in the database. On the first
        // poll the whole list is reloaded from the database; later polls append the new messages
        // and play the receive tone. callBack runs on every branch inside the try, which keeps the
        // polling loop going, but an exception thrown before it is reached is only printed. The
        // fifth argument is "false" here and "true" in getRemoteEarlyMessagesTask, which is the
        // only difference between the two requests.
        return new GetChatMessagesTask(new TaskResult()
        {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, final TaskResponse taskResponse)
            {
                try
                {
                    if(taskResponse.getTo() != null)
                    {
                        final MessageResponse tObject = (MessageResponse) taskResponse.getTo();
                        // Set from any response object, even one with success false, so a
                        // closed-room reply stops polling whatever the outcome.
                        roomIsClosed = !tObject.isOpenRoom();
                        if(tObject.getSuccess())
                        {
                            if(tObject.getMessages() != null)
                            {
                                if(tObject.getMessages().size() > 0)
                                {
                                    // Server messages are stored as sent at their creation time. A
                                    // message with sentOn cleared is the unsent case elsewhere in
                                    // this class.
                                    for(Messages m: tObject.getMessages()) {
                                        m.setSentOn(m.getCreatedOn());
                                    }
                                    // Stored before the list changes, so the next poll's
                                    // getLastMessage already sees these ids.
                                    chatDBHelper.storeLocalMessages(tObject.getMessages());
                                    if(isFirstCall)
                                    {
                                        /*
                                        /* First Call
                                        /*
                                        /*=======================================*/
                                        List<Messages> messages = chatDBHelper.getLocalMessages(String.valueOf(selectedRoom.getId()));
                                        // The list is cleared and refilled in place rather than
                                        // replaced, because the adapter holds this exact object.
                                        chatLocalMessages.clear();
                                        for(int i = 0; i < messages.size(); i++)
                                        {
                                            chatLocalMessages.add(messages.get(i));
                                        }
                                        // The adapter is told about the change on the UI thread,
                                        // which views require.
                                        getActivity().runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                messageAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        if(callBack != null) {
                                            callBack.run();
                                        }
                                    }
                                    else
                                    {
                                        /*
                                        /* Other calls
                                        /*
                                        /*=======================================*/
                                        for(int i = 0; i < tObject.getMessages().size(); i++)
                                        {
                                            // New messages are appended at the end in the order
                                            // the server returned them.
                                            chatLocalMessages.add(tObject.getMessages().get(i));
                                        }
                                        getActivity().runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                messageAdapter.notifyDataSetChanged();
                                                playSongMessageReceive();
                                            }
                                        });
                                        if(callBack != null) {
                                            callBack.run();
                                        }
                                    }
                                }
                                else
                                {
                                    if(callBack != null) {
                                        callBack.run();
                                    }
                                }
                            }
                            else
                            {
                                if(callBack != null) {
                                    callBack.run();
                                }
                            }
                        }
                        else
                        {
                            if(callBack != null) {
                                callBack.run();
                            }
                        }
                    }
                    else
                    {
                        if(callBack != null) {
                            callBack.run();
                        }
                    }
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
            }
        }).execute(credentials.toString(), context.toString(), chatRoomId, from, "false");
    }

    /**
     * Loads messages older than from into the front of the list. An empty reply, a reply without a
     * message list, or an unsuccessful reply hides v and sets shouldHiddeEarlyMessagesView, so the
     * adapter stops offering more. Only a null response object leaves both unchanged.
     */
    private AsyncTask<?, ?, ?> getRemoteEarlyMessagesTask(UserCredentials credentials, ContextResponse.EducationalContext context, String chatRoomId, String from, final View v, final Runnable callBack)
    {
        return new GetChatMessagesTask(new TaskResult()
        {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, final TaskResponse taskResponse)
            {
                try
                {
                    if(taskResponse.getTo() != null)
                    {
                        final MessageResponse tObject = (MessageResponse) taskResponse.getTo();
                        if(tObject.getSuccess())
                        {
                            if(tObject.getMessages() != null)
                            {
                                if(tObject.getMessages().size() > 0)
                                {
                                    for(Messages m: tObject.getMessages())
                                    {
                                        m.setSentOn(m.getCreatedOn());
                                    }
                                    chatDBHelper.storeLocalMessages(tObject.getMessages());
                                    for(int i = 0; i < tObject.getMessages().size(); i++)
                                    {
                                        // Walks the reply backwards while inserting at rising
                                        // indexes, which reverses it. A reply [A, B, C] is
                                        // inserted as C at 0, B at 1 and A at 2, so the list then
                                        // starts C, B, A.
                                        Messages msg = tObject.getMessages().get(tObject.getMessages().size() - 1 - i);
                                        chatLocalMessages.add(i , msg);
                                    }
                                    v.setVisibility(View.VISIBLE);
                                    messageAdapter.notifyDataSetChanged();
                                    if(callBack != null) {
                                        callBack.run();
                                    }
                                }
                                else
                                {
                                    v.setVisibility(View.GONE);
                                    shouldHiddeEarlyMessagesView = true;
                                    if(callBack != null) {
                                        callBack.run();
                                    }
                                }
                            }
                            else
                            {
                                v.setVisibility(View.GONE);
                                shouldHiddeEarlyMessagesView = true;
                                if(callBack != null) {
                                    callBack.run();
                                }
                            }
                        }
                        else
                        {
                            v.setVisibility(View.GONE);
                            shouldHiddeEarlyMessagesView = true;
                            if(callBack != null) {
                                callBack.run();
                            }
                        }
                    }
                    else
                    {
                        if(callBack != null) {
                            callBack.run();
                        }
                    }
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
            }
        }).execute(credentials.toString(), context.toString(), chatRoomId, from, "true");
    }

    private void showSendMessageTaskError() {
        Toast.makeText(getActivity(), "Não foi possivel enviar a mensagem.", Toast.LENGTH_LONG).show();
    }

    private void showTypingMessageTaskError() {
        Toast.makeText(getActivity(), "Erro ao enviar ao servidor, status de digitação.", Toast.LENGTH_LONG).show();
    }

    /**
     * Posts a message that sendMessage has already stored. On success the database entry is
     * updated with the server's copy, which is then shown in the list. On a rejection the message
     * is stored as unsent and added to the list only when the runnable passed to showInformation
     * runs.
     */
    private AsyncTask<?, ?, ?> sendRemoteMessagesTask(UserCredentials credentials, ContextResponse.EducationalContext context, final Messages newMessage)
    {
        return new SetChatMessageRequestTask(new TaskResult()
        {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse)
            {
                try
                {
                    if(taskResponse.getTo() != null)
                    {
                        final DefaultResponse tObject = (DefaultResponse) taskResponse.getTo();
                        if(tObject.getSuccess() && tObject.getMessage() != null)
                        {
                            Messages sentMessage = tObject.getMessage();
                            chatDBHelper.updateLocalMessageSent(sentMessage, newMessage);
                            // The server copy takes the local send time and text, so the list row
                            // shows what was typed.
                            sentMessage.setSentOn(newMessage.getSentOn());
                            sentMessage.setMessage(newMessage.getMessage());
                            chatLocalMessages.add(sentMessage);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.notifyDataSetChanged();
                                    playSongMessageSend();
                                }
                            });
                        }
                        else
                        {
                            // sentOn is cleared before updateLocalMessageUnSent, so the stored
                            // message is recorded as not sent.
                            newMessage.setSentOn(null);
                            chatDBHelper.updateLocalMessageUnSent(newMessage);
                            ((ActivityBase)getActivity()).showInformation(getString(R.string.app_name), tObject.getError(), getString(R.string.ok), new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    chatLocalMessages.add(newMessage);
                                    messageAdapter.notifyDataSetChanged();

                                }
                            });

                        }
                    }
                    else
                    {
                        // With no response object, the message is marked unsent and a toast is
                        // shown. The message stays in the database but is not added to the list.
                        newMessage.setSentOn(null);
                        chatDBHelper.updateLocalMessageUnSent(newMessage);
                        showSendMessageTaskError();
                    }
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
            }
        }).execute(credentials.toString(), context.toString(), newMessage.toString());
    }

    /**
     * Posts a stored unsent message again. On success the message is stamped with the current
     * time, the database is updated with the server's copy, and the list is redrawn without adding
     * a row.
     */
    private AsyncTask<?, ?, ?> resendRemoteMessagesTask(UserCredentials credentials, ContextResponse.EducationalContext context, final Messages newMessage)
    {
        return new SetChatMessageRequestTask(new TaskResult()
        {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse)
            {
                try
                {
                    if(taskResponse.getTo() != null)
                    {
                        final DefaultResponse tObject = (DefaultResponse) taskResponse.getTo();
                        if(tObject.getSuccess() && tObject.getMessage() != null)
                        {
                            Messages sentMessage = tObject.getMessage();
                            // Uses the same second-precision pattern without a zone as
                            // sendMessage, formatted in the device's default time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            newMessage.setSentOn(sdf.format(new java.util.Date()));
                            chatDBHelper.updateLocalMessageSent(sentMessage, newMessage);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        else
                        {
                            ((ActivityBase)getActivity()).showInformation(getString(R.string.app_name), tObject.getError(), getString(R.string.ok), new Runnable()
                            {
                                @Override
                                public void run() {
                                }
                            });
                            // Only the in-memory message is cleared here; this path does not write
                            // to the database.
                            newMessage.setSentOn(null);
                        }
                    }
                    else
                    {
                        // With no response object, only the toast is shown and the message is left
                        // as it was.
                        showSendMessageTaskError();
                    }
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
            }
        }).execute(credentials.toString(), context.toString(), newMessage.toString());
    }

    /**
     * Sets roomTypingTitle to the typing user the server names, and blanks it on any other
     * outcome, including an exception. The callback runs after the try, so the typing loop
     * continues even when handling the response throws.
     */
    private AsyncTask<?, ?, ?> getWhoIsTypingTask(UserCredentials credentials, ContextResponse.EducationalContext context, String chatRoomId, final Runnable callBack)
    {
        return new GetChatWhoIsTypingTask(new TaskResult()
        {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse)
            {
                try
                {
                    if(taskResponse.getTo() != null)
                    {
                        final TypingResponse tObject = (TypingResponse) taskResponse.getTo();
                        if(tObject.getSuccess())
                        {
                            if(tObject.getUser() != null)
                            {
                                roomTypingTitle.setText(String.format("%s está digitando..", tObject.getUser().getName()));
                            }
                            else
                            {
                                roomTypingTitle.setText("");
                            }
                        }
                        else
                        {
                            roomTypingTitle.setText("");
                        }
                    }
                    else
                    {
                        roomTypingTitle.setText("");
                    }
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                    roomTypingTitle.setText("");
                }
                if(callBack != null) {
                    callBack.run();
                }
            }
        }).execute(credentials.toString(), context.toString(), chatRoomId);
    }

    /**
     * The result is ignored, so a failed typing notice produces no message to the user.
     */
    private AsyncTask<?, ?, ?> sendTypingTask(UserCredentials credentials, ContextResponse.EducationalContext context, String chatRoomId)
    {
        return new SetChatTypingRequestTask(new TaskResult()
        {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse)
            {

            }
        }).execute(credentials.toString(), context.toString(), chatRoomId);
    }

    /**
     * Asks for confirmation first. Only the first button's runnable sends; the second button has
     * no action.
     */
    private void resendMessage(final Messages message)
    {
        ((ActivityBase)getActivity()).showConfirmation(getString(R.string.app_name), "Deseja reenviar a mensagem?", "Sim", new Runnable()
        {
            @Override
            public void run()
            {
                resendRemoteMessagesTask(credentials, educationalContext, message);
            }
        }, "Não", null);
    }

    /**
     * Does nothing while the room is closed or when the text is blank after trimming. The message
     * is written to the database before the request, so it stays stored as unsent if posting
     * fails. Its id is the current sequence value, which is then lowered, so consecutive messages
     * get -5 and then -6.
     */
    private void sendMessage(String msg)
    {
        if(!roomIsClosed)
        {
            if(msg.trim().length() == 0)
                return;
            // sentOn is filled in before the server confirms; sendRemoteMessagesTask clears it if
            // the post fails.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Messages newMessage = new Messages();
            newMessage.setRoomId(selectedRoom.getId());
            newMessage.setId(messageIdSequence);
            newMessage.setMessage(msg);
            newMessage.setName(educationalContext.getUserName());
            newMessage.setType("text");
            newMessage.setCreatedBy(credentials.getLogin());
            newMessage.setCreatedOn(sdf.format(new java.util.Date()));
            newMessage.setSentOn(sdf.format(new java.util.Date()));
            ArrayList<Messages> messages = new ArrayList<>();
            messages.add(newMessage);
            // storeLocalMessages takes a list, so the single message is wrapped in one.
            chatDBHelper.storeLocalMessages(messages);
            messageIdSequence--;
            sendRemoteMessagesTask(credentials, educationalContext, newMessage);
        }
    }

    /**
     * Runs one polling round. After delaySecs seconds on a new single-thread executor, it asks for
     * messages after the newest stored id, and its callback schedules the next round with
     * Constant.Chat.UPDATE_MESSAGES_TIMEOUT. The chain ends when checkMessages is false at
     * scheduling time, or when the server reports the room closed; in that case a dialog is shown
     * and its runnable disables the input controls.
     */
    private void checkNewUpdates(int delaySecs)
    {

        if(checkMessages)
        {
            ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);
            exec.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    // Takes the newest stored message id as the from point. When the room has no
                    // stored messages, null is passed on as from.
                    Messages lastMessage = chatDBHelper.getLastMessage(String.valueOf(selectedRoom.getId()));
                    String id = null;
                    if(lastMessage != null) {
                        id = String.valueOf(lastMessage.getId());
                    }
                    // Only a zero delay counts as the first call, which selects the full reload
                    // from the database.
                    getRemoteMessagesTask(credentials, educationalContext, String.valueOf(selectedRoom.getId()), id, delaySecs == 0, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(!roomIsClosed){
                                checkNewUpdates(Constant.Chat.UPDATE_MESSAGES_TIMEOUT);
                            }
                            else
                            {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        ((ActivityBase)getActivity()).showInformation(getString(R.string.app_name) , "Chat encerrado!", getString(R.string.ok), new Runnable() {
                                            @Override
                                            public void run() {
                                                // The controls are disabled inside the dialog's
                                                // runnable, not when the closed state is first seen.
                                                chatEditText.setEnabled(false);
                                                sendButton.setEnabled(false);
                                                emojiButton.setEnabled(false);
                                            }
                                        });
                                    }
                                });

                            }
                        }
                    });
                }
            }, delaySecs, TimeUnit.SECONDS);
            // The scheduled task still runs; the pool thread ends afterwards
            exec.shutdown();
        }
    }

    /**
     * Runs on the activity's handler rather than an executor. The delay is in seconds, so the
     * rescheduled value of 7 becomes 7000 ms between polls. The loop stops when checkMessages is
     * false or the room is closed.
     */
    private void checkWhoIsTyping(int delaySecs)
    {
        if(checkMessages)
        {
            ((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    getWhoIsTypingTask(credentials, educationalContext, String.valueOf(selectedRoom.getId()), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(!roomIsClosed){
                                checkWhoIsTyping(7);
                            }
                        }
                    });
                }
            }, delaySecs*1000);

        }
    }

    /**
     * Acts only on message ids above zero, so local unsent messages with negative ids start
     * nothing. Older messages come from the database first and are inserted at the front in the
     * order returned. The server is asked only when the database has none, and its empty callback
     * means nothing else follows.
     */
    private void loadEarlyMessages(Messages m, final View v)
    {
        if(m.getId() > 0)
        {
            List<Messages> localMessages = chatDBHelper.getLastEarlyLocalMessages(String.valueOf(selectedRoom.getId()), String.valueOf(m.getId()));
            if(localMessages != null && localMessages.size() > 0)
            {
                for(int i = 0; i < localMessages.size(); i++)
                {
                    chatLocalMessages.add(i , localMessages.get(i));
                }
                v.setVisibility(View.VISIBLE);
                messageAdapter.notifyDataSetChanged();
            }
            else
            {
                getRemoteEarlyMessagesTask(credentials, educationalContext, String.valueOf(selectedRoom.getId()), String.valueOf(m.getId()) , v  ,new Runnable()
                {
                    @Override
                    public void run()
                    {

                    }
                });
            }
        }
    }

    private void playSongMessageSend()
    {
        try
        {
            // Each call makes its own MediaPlayer from a bundled asset. The descriptor may be
            // closed once setDataSource has returned, and releaseOnCompletion frees the player
            // after playback. Only IOException is caught.
            AssetFileDescriptor afd = getContext().getAssets().openFd("tones/windows_8_usb_out.mp3");
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.setOnCompletionListener(releaseOnCompletion);
            mp.prepare();
            mp.start();
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }
    }

    private void playSongMessageReceive()
    {
        try
        {
            // Same steps as playSongMessageSend, but with the receive tone.
            AssetFileDescriptor afd = getContext().getAssets().openFd("tones/windows_8_usb_sound.mp3");
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.setOnCompletionListener(releaseOnCompletion);
            mp.prepare();
            mp.start();
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }
    }
    /*==================================
    /* SoftKeyboard Methods
    /*=================================*/


    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension. getIdentifier returns 0 when that
        // dimension is absent, and the result then stays 0.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // 1234: overlay permission request made by showEmojiPopup
        if (requestCode == 1234) {
            // Reopens the panel only if the permission is now granted. The result code is not
            // checked, only the permission itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getActivity())) {
                showEmojiPopup(true);
            }
        }
    }

    private void showEmojiPopup(boolean show)
    {
        // On Android M and later the overlay needs permission to draw over other apps. Without it,
        // the settings screen opens and the method returns with showingEmoji unchanged, and
        // onActivityResult tries again. Hiding the panel skips this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (show)) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 1234);
                return;
            }
        }

        showingEmoji = show;

        if (show)
        {
            // The view, its listener and its window parameters are all created once, on the first
            // show.
            if (emojiView == null)
            {
                if (getActivity() == null) {
                    return;
                }
                emojiView = new EmojiView(getActivity());


                emojiView.setListener(new EmojiView.Listener() {
                    public void onBackspace() {
                        // Backspace from the panel is sent to the field as a DEL key-down event.
                        chatEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }

                    public void onEmojiSelected(String symbol) {
                        int i = chatEditText.getSelectionEnd();

                        // getSelectionEnd gives -1 when the field has no selection, so the
                        // insertion falls back to the start.
                        if (i < 0) {
                            i = 0;
                        }
                        try {
                            CharSequence localCharSequence = Emoji.replaceEmoji(symbol, chatEditText.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20));
                            // Inserts at the caret and then moves the caret past the insertion: a
                            // caret at 5 plus an insert of length 2 puts it at 7.
                            chatEditText.setText(chatEditText.getText().insert(i, localCharSequence));
                            int j = i + localCharSequence.length();
                            chatEditText.setSelection(j, j);
                        } catch (Exception e) {
                            Log.e("vmobile", "Error showing emoji");
                        }
                    }
                });
                windowLayoutParams = new WindowManager.LayoutParams();
                windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY. Lollipop up to O
                // uses TYPE_SYSTEM_ERROR, and older versions attach a panel to the activity
                // window's token.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                    windowLayoutParams.token = getActivity().getWindow().getDecorView().getWindowToken();
                }
                // The overlay never takes input focus, so typing stays with chatEditText.
                windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            if (keyboardHeight <= 0) {
                // Falls back to the height that onSizeChanged saved, or to dp(200) if none was
                // ever saved.
                keyboardHeight = VMApplication.getInstance().getSharedPreferences("emoji", 0).getInt("kbd_height", AndroidUtilities.dp(200));
            }
            final int currentHeight = keyboardHeight;

            WindowManager wm = (WindowManager) VMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            windowLayoutParams.height = currentHeight;
            windowLayoutParams.width = AndroidUtilities.displaySize.x;

            try {
                // A view with a parent is already in a window. It is removed first, because
                // calling addView on a view that is already attached fails.
                if (emojiView.getParent() != null) {
                    wm.removeViewImmediate(emojiView);
                }
            }
            catch (Exception e)
            {
                Log.e("vmobile", e.getMessage());
            }

            try {
                wm.addView(emojiView, windowLayoutParams);
            }
            catch (Exception e)
            {
                Log.e("vmobile", e.getMessage());
                // If the overlay cannot be added, the padding is left unchanged.
                return;
            }

            // While the keyboard is up it already takes that space, so padding is added only when
            // the keyboard is down.
            if (!keyboardVisible && sizeNotifierRelativeLayout != null) {
                sizeNotifierRelativeLayout.setPadding(0, 0, 0, currentHeight);
            }
        }
        else
        {
            removeEmojiWindow();
            if(sizeNotifierRelativeLayout != null)
            {
                // The padding reset is posted to the layout's queue and checks the layout again
                // before using it.
                sizeNotifierRelativeLayout.post(new Runnable() {
                    public void run() {
                        if (sizeNotifierRelativeLayout != null) {
                            sizeNotifierRelativeLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Calls through only when the panel is up, so onPause and the click handlers can call it at
     * any time.
     */
    public void hideEmojiPopup() {
        if (showingEmoji) {
            showEmojiPopup(false);
        }
    }

    /**
     * Detaches the overlay but keeps emojiView for the next show. A view with no parent is not in
     * any window, so it is skipped.
     */
    private void removeEmojiWindow()
    {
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

    /*==================================
    /* Overriden Methods
    /*=================================*/


    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void didReceivedNotification(int id, Object... args)
    {
        // On notification 999 both views are invalidated so their rows redraw; either view may
        // still be null.
        if (id == 999)
        {
            if(emojiView != null) {
                emojiView.invalidateViews();
            }
            if(listView != null) {
                listView.invalidateViews();
            }
        }
    }

    @Override
    public void onSizeChanged(int height)
    {
        Rect localRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

        WindowManager wm = (WindowManager) VMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // Returns early when no window manager or display is available.
        if (wm == null || wm.getDefaultDisplay() == null) {
            return;
        }

        // Uses keyboardVisible from the previous call, so a height is saved only while the
        // keyboard was already up. Heights of dp(50) or less are ignored.
        if (height > AndroidUtilities.dp(50) && keyboardVisible) {
            keyboardHeight = height;
            VMApplication.getInstance().getSharedPreferences("emoji", 0).edit().putInt("kbd_height", keyboardHeight).commit();
        }

        // While the panel is up, it is resized to match a new display width or keyboard height.
        // The padding follows only when the keyboard is down.
        if (showingEmoji) {
            int newHeight = keyboardHeight;
            if (windowLayoutParams.width != AndroidUtilities.displaySize.x || windowLayoutParams.height != newHeight) {
                windowLayoutParams.width = AndroidUtilities.displaySize.x;
                windowLayoutParams.height = newHeight;
                wm.updateViewLayout(emojiView, windowLayoutParams);
                if (!keyboardVisible) {
                    sizeNotifierRelativeLayout.post(new Runnable() {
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
        // Compares the old value with the new one, which is assigned inside the expression. For
        // example, a previous value of false and a height of 600 give keyboardVisible true and
        // changed true; the same state twice gives changed false.
        boolean changed = keyboardVisible != (keyboardVisible = (height > 0));
        // Bottom padding above zero means the panel was holding that space. When the keyboard
        // opens, the panel closes and the soft input is requested for the field.
        if (keyboardVisible && sizeNotifierRelativeLayout.getPaddingBottom() > 0) {
            showEmojiPopup(false);
            InputMethodManager lm = (InputMethodManager) VMApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            lm.showSoftInput(chatEditText, InputMethodManager.SHOW_IMPLICIT);
        } else if (!keyboardVisible && keyboardVisible != changed && showingEmoji) {
            showEmojiPopup(false);
        }
    }


}
