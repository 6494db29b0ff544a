/*
 * Lists the user's library loans, showing title, author, expected return date and, when the loan
 * allows it, a renew button. Confirming the renew dialog shows a progress dialog and starts a
 * renewal task with the credentials, educational context and loan id as strings. Its result closes
 * the progress dialog and shows a success, server-error or generic failure message. Only
 * acknowledging the success message calls the listener's onBorrowUpdate, so the host can reload.
 * Dialog calls cast the context to ActivityBase, so the adapter must be created with such an
 * activity.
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
import com.velsatro.vmobile.api.task.library.SetLibraryBorrowTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.BorrowItems;
import com.velsatro.vmobile.api.to.library.LibraryResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.CustomTypefaceSpan;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class LibraryBorrowAdapter extends BaseAdapter {
	  private List<BorrowItems> items;
	  private LayoutInflater inflater;
	  private Context context;
	  /**
	   * This value and the credentials are sent, via toString(), with every renewal request.
	   */
	  private ContextResponse.EducationalContext educationalContext;
	  private UserCredentials credentials;
	  /**
	   * Called only from the success dialog's runnable, after a renewal has gone through.
	   */
	  LibraryBorrowAdapterListener listener;
	  
	  public LibraryBorrowAdapter(Context context, List<BorrowItems> items,
			  					  ContextResponse.EducationalContext educationalContext, UserCredentials credentials,
			  					  LibraryBorrowAdapterListener listener) {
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
	    // Ids come from the loan object's hashCode, so two items with equal hash codes share an
	    // id.
	    return items.get(position).hashCode();
	  }
	  
	  
	  /**
	   * Protected hooks that a subclass can override to change the row layout. initViewHolder runs
	   * only when getView inflates a new row.
	   */
	  protected int getLayoutToInflate() {
		  return R.layout.library_borrow_item;
	  }
	  
	  protected void initViewHolder(View convertView, ViewHolder holder) {				
				holder.bookTitle = (CustomTextView) convertView.findViewById(R.id.library_borrow_item_name);
				holder.bookAuthor = (TextView) convertView.findViewById(R.id.library_borrow_item_author);
				holder.bookReturnDate = (TextView) convertView.findViewById(R.id.library_borrow_item_return_date);
				holder.buttonRenew = (Button) convertView.findViewById(R.id.library_borrow_item_renew);
	  }
	  	  
	  protected void configureViewHolder(final BorrowItems item, ViewHolder holder, int position) {
		  // Example: the title "Atlas" with media type "DVD" gives "Atlas - DVD", 11 characters.
		  // indexOf(" - DVD") is 5, so the light-font span runs from 8 to 11 and covers "DVD". If
		  // the title already contains that exact suffix, indexOf would start the span inside the
		  // title.
		  String title = item.getTitle() + " - " + item.getMediaType().getName();
          Spannable str = new SpannableString(title);
          // The typeface is loaded from the app's assets each time a row is bound.
          Typeface font =Typeface.createFromAsset(context.getAssets(), "fonts/NeoSansIntel-Light.ttf");
          str.setSpan(new CustomTypefaceSpan("", font),title.indexOf(" - " + item.getMediaType().getName()) + 3, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          // This span starts at the media-type suffix at the end of the title.
          str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.score_sub_text_color)),title.lastIndexOf(" - " + item.getMediaType().getName()) + 3, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		  		  
		  
		  holder.bookTitle.setText(str);		  
		  holder.bookAuthor.setText(item.getAuthor());
		  // Reset on every bind so a recycled row shows the renew button only when the current
		  // loan allows it. The click listener is also replaced so it refers to this item.
		  holder.buttonRenew.setVisibility((item.getCanBeRenewed()) ? View.VISIBLE : View.GONE);
		  holder.buttonRenew.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	((ActivityBase)context).showConfirmation("Empréstimos", "Deseja renovar este empréstimo ? ", context.getString(R.string.ok), new Runnable() {
						
						@Override
						public void run() {
							((ActivityBase)context).showProgressDialog("Aguarde", null, null);										
							SetLibraryBorrowTask task = new SetLibraryBorrowTask(new TaskResult() {
								@Override
								public void onTaskResult( AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
									((ActivityBase)context).hideProgressDialog();							
									// On success the refresh runs only through the information
									// dialog's runnable. On failure the server's error text is
									// shown. With no response object, the user is told the renewal
									// failed.
									if(taskResponse.getTo() != null && ((LibraryResponse)taskResponse.getTo()).getSuccess())
										((ActivityBase)context).showInformation("Empréstimos", "Renovação concluída com sucesso.", context.getString(R.string.ok), new Runnable() {
											
											@Override
											public void run() {
												listener.onBorrowUpdate();
											}
										});
									else if(taskResponse.getTo() != null && !((LibraryResponse)taskResponse.getTo()).getSuccess())
										((ActivityBase)context).showInformation("Empréstimos", ((LibraryResponse)taskResponse.getTo()).getError(), context.getString(R.string.ok), null);
									else
										((ActivityBase)context).showInformation("Empréstimos", "Não foi possível renovar o empréstimo.", context.getString(R.string.ok), null);
								}
							});
							
							// The arguments are credentials, educational context and loan id, in
							// that order. The outcome arrives in the TaskResult above.
							task.execute(credentials.toString(), educationalContext.toString(), item.getLoandId());
						}
					}, context.getString(R.string.cancel), null);
	            }
		  });
		  try {
			  // The incoming text must start with a date and time in this pattern.
			  // DateFormat.parse(String) ignores trailing text, so a suffix after the seconds
			  // still parses. The output keeps only day, month and year, dropping the time. Both
			  // formats use the default time zone, so the day is not shifted between parsing and
			  // display.
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			  Format formatter = new SimpleDateFormat("dd/MM/yyyy");			  
			  holder.bookReturnDate.setText(formatter.format(sdf.parse(item.getExpectedDateReturn())));
		  } catch (ParseException pe) {
			// Blanks the field when parsing fails, so a recycled row does not keep the date of
			// another loan.
			holder.bookReturnDate.setText("");
			pe.printStackTrace();
		  }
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
	      
		  // The list is held by reference. The caller must call notifyDataSetChanged after
		  // changing it, or getCount and this lookup can disagree.
		  BorrowItems item = items.get(position);	
		  configureViewHolder(item, holder, position);
						
	    return convertView;
	  }
	  
	  
	  private class ViewHolder {
		  private CustomTextView bookTitle;
		  private TextView bookAuthor;
		  private TextView bookReturnDate;
		  private Button buttonRenew;
	  }
	  
	  /**
	   * Implemented by the host screen so it can reload the loans after a successful renewal.
	   */
	  public interface LibraryBorrowAdapterListener {
		  public void onBorrowUpdate();
	  }
	}
