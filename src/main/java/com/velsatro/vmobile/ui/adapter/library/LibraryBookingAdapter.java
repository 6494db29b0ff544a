/*
 * Lists the user's library bookings, showing title, author, location and, when the booking allows
 * it, a cancel button. Tapping the button opens a confirmation dialog. Confirming shows a progress
 * dialog and runs a cancel task with the credentials, educational context and booking id, each
 * passed as a string. The task's result closes the progress dialog and shows one of three things:
 * a success message whose acknowledgement calls the listener's onBookingUpdate, the server's error
 * text, or a generic failure message. Every dialog call casts the context to ActivityBase, so the
 * adapter must be created with such an activity.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.library.SetLibraryBookingCancelTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.BookingItems;
import com.velsatro.vmobile.api.to.library.LibraryResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.CustomTypefaceSpan;

import java.util.List;

public class LibraryBookingAdapter extends BaseAdapter {
	  private List<BookingItems> items;
	  private LayoutInflater inflater;
	  private Context context;
	  /**
	   * This value and the credentials are turned into strings with toString() and sent with every
	   * cancel request.
	   */
	  private ContextResponse.EducationalContext educationalContext;
	  private UserCredentials credentials;
	  /**
	   * Told to reload only after a cancel succeeds, and only when the user dismisses the success
	   * dialog.
	   */
	  private LibraryBookingAdapterListener listener;
	  
	  public LibraryBookingAdapter(Context context, List<BookingItems> items, 
			  					   ContextResponse.EducationalContext educationalContext, UserCredentials credentials,
			  					   LibraryBookingAdapterListener listener) {
	    this.items = items;
	    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.context = context;
	    
	    this.educationalContext = educationalContext;
	    this.credentials = credentials;
	    
	    this.listener = listener;
	  }

	  @Override
	  public int getCount() {
	    return items.size();
	  }

	  @Override
	  public Object getItem(int position) {
	    return items.get(position);
	  }

	  @Override
	  public long getItemId(int position) {
	    // Ids come from the booking object's hashCode, so two items with equal hash codes share an
	    // id.
	    return items.get(position).hashCode();
	  }
	  
	  
	  /**
	   * Protected hooks that a subclass can override to use another row layout. getView calls
	   * initViewHolder only for freshly inflated rows.
	   */
	  protected int getLayoutToInflate() {
		  return R.layout.library_booking_item;
	  }
	  
	  protected void initViewHolder(View convertView, ViewHolder holder) {				
				holder.bookTitle = (CustomTextView) convertView.findViewById(R.id.library_booking_item_name);
				holder.bookAuthor = (TextView) convertView.findViewById(R.id.library_booking_item_author);
				holder.bookLocation = (TextView) convertView.findViewById(R.id.library_booking_location);
				holder.buttonDo = (Button) convertView.findViewById(R.id.library_booking_item_do);
	  }
	  

	  
	  protected void configureViewHolder(final BookingItems item, ViewHolder holder, int position) {
		  // Example: the title "Ensaio" with media type "Livro" gives "Ensaio - Livro", 14
		  // characters. indexOf(" - Livro") is 6, so the light-font span runs from 9 to 14 and
		  // covers just "Livro". indexOf finds the first match, so if the title itself contains
		  // the same separator and type name, this span starts inside the title.
		  String title = item.getTitle() + " - " + item.getMediaType().getName();
          Spannable str = new SpannableString(title);
          // The typeface is loaded from the app's assets on every bind.
          Typeface font =Typeface.createFromAsset(context.getAssets(), "fonts/NeoSansIntel-Light.ttf");
          str.setSpan(new CustomTypefaceSpan("", font),title.indexOf(" - " + item.getMediaType().getName()) + 3, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          // This span starts at the media-type suffix at the end of the title.
          str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.score_sub_text_color)),title.lastIndexOf(" - " + item.getMediaType().getName()) + 3, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		  			  
		  
		  holder.bookTitle.setText(str);		  
		  holder.bookAuthor.setText(item.getAuthor());
		  holder.bookLocation.setText(item.getLocation());
		  // Visibility is reset on every bind so a recycled row does not keep the button state of
		  // a previous booking. The click listener is replaced for the same reason, so it captures
		  // the current item.
		  holder.buttonDo.setVisibility((item.getCanBeCancel()) ? View.VISIBLE : View.GONE);
		  holder.buttonDo.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	((ActivityBase)context).showConfirmation("Reservas", "Deseja cancelar esta reserva ? ", context.getString(R.string.ok), new Runnable() {
						
						@Override
						public void run() {
							((ActivityBase)context).showProgressDialog("Aguarde", null, null);										
							SetLibraryBookingCancelTask task = new SetLibraryBookingCancelTask(new TaskResult() {
								@Override
								public void onTaskResult( AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
									((ActivityBase)context).hideProgressDialog();							
									// With no response object, the progress dialog is
									// dismissed and the user is told the cancel failed.
									if(taskResponse.getTo() != null && ((LibraryResponse)taskResponse.getTo()).getSuccess())
										((ActivityBase)context).showInformation("Reservas", "Reserva cancelada com sucesso.", context.getString(R.string.ok), new Runnable() {
											
											@Override
											public void run() {
												listener.onBookingUpdate();
											}
										});
									else if(taskResponse.getTo() != null && !((LibraryResponse)taskResponse.getTo()).getSuccess())
										((ActivityBase)context).showInformation("Reservas", ((LibraryResponse)taskResponse.getTo()).getError(), context.getString(R.string.ok), null);
									else
										((ActivityBase)context).showInformation("Reservas", "Não foi possível cancelar a reserva.", context.getString(R.string.ok), null);
								}
							});
							
							// The arguments are credentials, educational context and booking id,
							// in that order. The TaskResult above receives the outcome and shows
							// the dialogs.
							task.execute(credentials.toString(), educationalContext.toString(), item.getBookingId());
						}
					}, context.getString(R.string.cancel), null);
	            }
		  });
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {		  
		  ViewHolder holder;
	      if (convertView == null) {
	    	  holder = new ViewHolder();
		      convertView = inflater.inflate(getLayoutToInflate(), parent, false);
		      convertView.setTag(holder);
		      initViewHolder(convertView, holder);
		  } else {
			  holder = (ViewHolder) convertView.getTag();
		  }
	      
		  // The holder is reused, but configureViewHolder rewrites every one of its views for the
		  // new item.
		  BookingItems item = items.get(position);	
		  configureViewHolder(item, holder, position);
						
	    return convertView;
	  }
	  
	  
	  private class ViewHolder {
		  private CustomTextView bookTitle;
		  private TextView bookAuthor;
		  private TextView bookLocation;
		  private Button buttonDo;
	  }
	  
	  /**
	   * Implemented by the host screen so it can reload the bookings after a successful cancel.
	   */
	  public interface LibraryBookingAdapterListener {
		  public void onBookingUpdate();
	  }
	}
