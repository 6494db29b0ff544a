/*
 * Binds a list of chat messages to rows for an Android list. It picks one of two layouts by
 * whether the message's creator matches the logged-in login, ignoring case. getView inflates a
 * layout only when no row is handed in, caches the row's child views in a holder stored as the
 * view tag, then refills text, visibility, colors and click handlers on every call. Date headers,
 * sender labels and sent times come from the message and the row before it, through the two
 * private date helpers. Clicks on the load-earlier and resend buttons are passed out through
 * ChatListAdapterListener, which may be null.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.Messages;
import com.velsatro.vmobile.api.to.chat.Rooms;
import com.velsatro.vmobile.ui.widget.Emoji;
import com.velsatro.vmobile.util.AndroidUtilities;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so callers that change this list must call
	 * notifyDataSetChanged before the list reads it again.
	 */
	private List<Messages> chatMessages;
    private Context context;
    /**
     * Its login decides which messages count as outgoing, compared case-insensitively with each
     * message's creator.
     */
    private UserCredentials credentials;
    private ChatListAdapterListener listener;
    /**
     * Its admin id marks the messages whose sender label gets the "Prof.: " prefix and the larger
     * admin style.
     */
    private Rooms selectedRoom;
    
    
    public ChatListAdapter(Context context, UserCredentials credentials, List<Messages> list, Rooms selectedRoom, ChatListAdapterListener listener)
    {
        this.chatMessages = list;
        this.context = context;
        this.credentials = credentials;
        this.selectedRoom = selectedRoom;
        this.listener = listener;
    }

	@Override
	public int getCount() {
		return chatMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so every row's id shifts when a message is inserted above it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		final Messages message = chatMessages.get(position);

		if(!message.getCreatedBy().equalsIgnoreCase(credentials.getLogin()))//incoming message
		{
			IncomingViewHolder holder;
			
			if(convertView== null)
			{
				// Inflate the layout according to the view type
		    	v = LayoutInflater.from(context).inflate(R.layout.chat_user1_item, null, false);
		        holder = new IncomingViewHolder();
		        
		        holder.messageTextView = (TextView)v.findViewById(R.id.textview_message);
		        
		        holder.bubbleFrame = (FrameLayout)v.findViewById(R.id.incoming_layout_bubble);
		        
		        holder.bubbleFrame.getBackground().setColorFilter(context.getResources().getColor(R.color.score_background_top_1_color), PorterDuff.Mode.SRC_IN);
		        
		        holder.messageTopDateTextView = (TextView)v.findViewById(R.id.textview_message_top_date_1);
		        
		        holder.messageTopLabelTextView = (TextView)v.findViewById(R.id.textview_message_top_label_1);
		        
		        holder.messageBottomLabelTextView = (TextView)v.findViewById(R.id.textview_message_bottom_label_1);
		        
		        holder.loadEarlyButton = (Button) v.findViewById(R.id.button_message_load_earlies_1);
		        v.setTag(holder);
			}
			else
			{
				holder = (IncomingViewHolder)v.getTag();
		    }
			
			
			holder.messageTextView.setText(Emoji.replaceEmoji(message.getMessage(), holder.messageTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(18)));
			
			// A date header appears on every third row whatever the actual dates are: positions 0,
			// 3 and 6 show it, while positions 1, 2 and 4 hide it.
			if(position % 3 == 0)
			{

				holder.messageTopDateTextView.setVisibility(View.VISIBLE);
				holder.messageTopDateTextView.setText(getRelativeDate(message.getCreatedOn()));
			}
			else
			{

				holder.messageTopDateTextView.setVisibility(View.GONE);
			}
			
			// Size, color and visibility are reset before the branches below because a recycled
			// row may still carry the admin style or the hidden state from an earlier message.
			holder.messageTopLabelTextView.setTextSize(14);
			holder.messageTopLabelTextView.setTextColor(context.getResources().getColor(R.color.score_step_text_color));
			holder.messageTopLabelTextView.setVisibility(View.VISIBLE);
			
			// The label is dropped when the previous row has the same sender, so a run of messages
			// from one person shows the name only on its first row; row 0 always gets a label.
			if((position - 1) >= 0)
			{
				Messages previousMessage = chatMessages.get(position - 1);
				
				if(previousMessage.getCreatedBy().equalsIgnoreCase(message.getCreatedBy()))
				{
					holder.messageTopLabelTextView.setText("");
					holder.messageTopLabelTextView.setVisibility(View.GONE);
				}
				else if(message.getCreatedBy().equalsIgnoreCase(selectedRoom.getAdminId()))
				{
					
					holder.messageTopLabelTextView.setText("Prof.: " + message.getName());
					holder.messageTopLabelTextView.setTextSize(15);
					holder.messageTopLabelTextView.setTextColor(context.getResources().getColor(R.color.default_navbar_color));
				}
				else
				{
					holder.messageTopLabelTextView.setText(message.getName());
				}
			}
			else if(message.getCreatedBy().equalsIgnoreCase(selectedRoom.getAdminId()))
			{
				
				holder.messageTopLabelTextView.setText("Prof.: " + message.getName());
				holder.messageTopLabelTextView.setTextSize(15);
				holder.messageTopLabelTextView.setTextColor(context.getResources().getColor(R.color.default_navbar_color));
			}
			else
				holder.messageTopLabelTextView.setText(message.getName());
			
			

			// Incoming messages are timed by createdOn, so this is null only when that text fails
			// to parse.
			String messageTime = getMessageSentTime(message);
			
			holder.messageBottomLabelTextView.setText(messageTime);
			
			// Only the top row can offer older messages, and only while a listener exists and does
			// not ask to hide the button.
			holder.loadEarlyButton.setVisibility(position == 0 && listener != null && !listener.shouldHiddeEaryMessageView() ? View.VISIBLE : View.GONE);
			
			// A new listener is set on each bind so that the click refers to the message now
			// shown, not the one the recycled row held before.
			holder.loadEarlyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null)
					{
						listener.onLoadEarly(message, v);
					}
				}
			});
		}
		else
		{
			//outgoing message
			OutgoingViewHolder holder;
			
			if(convertView== null)
			{
				// Inflate the layout according to the view type
		    	v = LayoutInflater.from(context).inflate(R.layout.chat_user2_item, null, false);
		        holder = new OutgoingViewHolder();
		        
		        holder.messageTextView = (TextView)v.findViewById(R.id.textview_message);
		        
		        holder.bubbleFrame = (FrameLayout)v.findViewById(R.id.outgoing_layout_bubble);
		        
		        holder.bubbleFrame.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		        
		        holder.messageTopDateTextView = (TextView)v.findViewById(R.id.textview_message_top_date_2);
		        
		        holder.messageTopLabelTextView = (TextView)v.findViewById(R.id.textview_message_top_label_2);
		        
		        holder.messageBottomLabelTextView = (TextView)v.findViewById(R.id.textview_message_bottom_label_2);
		        
		        holder.unsentButton = (ImageButton)v.findViewById(R.id.button_message_unsent);
		         
		        holder.loadEarlyButton = (Button) v.findViewById(R.id.button_message_load_earlies_2);
		        v.setTag(holder);
			}
			else
			{
				holder = (OutgoingViewHolder)v.getTag();
		    }
			
			
			holder.messageTextView.setText(Emoji.replaceEmoji(message.getMessage(), holder.messageTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(18)));
			
			if(position % 3 == 0)
			{

				holder.messageTopDateTextView.setVisibility(View.VISIBLE);
				holder.messageTopDateTextView.setText(getRelativeDate(message.getCreatedOn()));
			}
			else
			{

				holder.messageTopDateTextView.setVisibility(View.GONE);
			}
			
			// Outgoing rows never show a sender label.
			holder.messageTopLabelTextView.setVisibility(View.GONE);
			

			String messageTime = getMessageSentTime(message);
			
			// A null time means the message has no sentOn value or that value failed to parse; the
			// row is then marked as not sent and offers the resend button.
			if(messageTime != null)
			{
		        holder.messageBottomLabelTextView.setText(messageTime);
		        // INVISIBLE rather than GONE keeps the button's space, so the bubble does not
		        // shift between sent and unsent rows.
		        holder.unsentButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.messageBottomLabelTextView.setText("não enviada");
		        holder.unsentButton.setVisibility(View.VISIBLE);
			}
			
	        holder.unsentButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null)
					{
						listener.onResendMessage(message);
					}
				}
			});
			
			holder.loadEarlyButton.setVisibility(position == 0 && listener != null && !listener.shouldHiddeEaryMessageView() ? View.VISIBLE : View.GONE);
			
			holder.loadEarlyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null)
					{
						listener.onLoadEarly(message, v);
					}
				}
			});
		}
		
		return v;

	}
	
	@Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, 0 and 1, so the list keeps separate
        // pools of recycled rows for each layout.
        return 2;
    }


	@Override
    public int getItemViewType(int position) {
		
		Messages message = chatMessages.get(position);
		
		// Returns 0 for the user's own messages and 1 for others, using the same creator test that
		// getView uses to pick a layout.
		return message.getCreatedBy().equalsIgnoreCase(credentials.getLogin()) ? 0 : 1;
    }
	
	
	/**
	 * Returns a relative day phrase from DateUtils, then a space and the time as HH:mm. Returns
	 * null when the text does not match yyyy-MM-dd'T'HH:mm:ss. Both formats use the device's
	 * default time zone.
	 */
	private String getRelativeDate(String date)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		Date dateObj;
		try {
			dateObj = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		String timeString = " " + sdfTime.format(dateObj);

		long now = new Date().getTime();
		// With DAY_IN_MILLIS as the minimum resolution, spans are counted in whole days rather
		// than hours or minutes, which is why the exact time is appended separately.
		String ret = DateUtils.getRelativeTimeSpanString(dateObj.getTime(), now, DateUtils.DAY_IN_MILLIS).toString();

		return ret + timeString;
	}
	
	/**
	 * Own messages are timed by sentOn and others by createdOn; the result is "enviada em " plus
	 * dd/MM/yyyy HH:mm, so an input ending in T14:05:00 yields text ending in 14:05. Returns null
	 * when that value is missing or does not parse.
	 */
	private String getMessageSentTime(Messages message)
	{
		String sentTime = null;
		String sentDate = null;
		
		if(message.getCreatedBy().equalsIgnoreCase(credentials.getLogin()))
		{
			sentDate = message.getSentOn() != null ? message.getSentOn() : null;
		}
		else
			sentDate = message.getCreatedOn();
		
		if(sentDate != null)
		{
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			    Format f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			    
			    sentTime = "enviada em " + f.format(sdf.parse(sentDate));
			    
			} catch (ParseException pe) {
			    pe.printStackTrace();
			}
		}
		return sentTime;
	}
	
	/**
	 * Caches the child views of an incoming row, so binding a recycled row skips the findViewById
	 * lookups.
	 */
	private class IncomingViewHolder
	{
	    public TextView messageTextView;
	    public FrameLayout bubbleFrame;
	    public TextView messageTopDateTextView;
	    public TextView messageTopLabelTextView;
	    public TextView messageBottomLabelTextView;
	    
	    public Button loadEarlyButton;
	}
	
	/**
	 * Holds the same views as the incoming holder, plus the resend button that only outgoing rows
	 * have.
	 */
	private class OutgoingViewHolder
	{
	    public TextView messageTextView;
	    public FrameLayout bubbleFrame;
	    public TextView messageTopDateTextView;
	    public TextView messageTopLabelTextView;
	    public TextView messageBottomLabelTextView;
	    public ImageButton unsentButton;
	    public Button loadEarlyButton;
	}
	
	/**
	 * Every call the adapter makes on this listener is guarded by a null check, so the adapter
	 * works without one.
	 */
	public interface ChatListAdapterListener
	{
		/**
		 * Receives the message in row 0 and the clicked button, so the host can fetch the messages
		 * that come before it.
		 */
		public void onLoadEarly(Messages message, View button);

		/**
		 * Fired by the resend button, which is visible only on outgoing rows that have no sent
		 * time.
		 */
		public void onResendMessage(Messages message);
		
		/**
		 * Returning true hides the load-earlier button on the top row.
		 */
		public boolean shouldHiddeEaryMessageView();
	}
	
}
