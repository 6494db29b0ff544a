/*
 * Shows library search results as read-only rows with a title, author and available-copies text.
 * The title ends with the item's media type, drawn in a light typeface and a muted colour. getView
 * reuses row views through a holder, and configureViewHolder refills every field on each bind, so
 * recycled rows never show stale data.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.SearchItems;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.CustomTypefaceSpan;

import java.util.List;

public class LibrarySearchAdapter extends BaseAdapter {
	  private List<SearchItems> items;
	  private LayoutInflater inflater;
	  private Context context;
	  private ContextResponse.EducationalContext educationalContext;
	  private UserCredentials credentials;
	  
	  public LibrarySearchAdapter(Context context, List<SearchItems> items, 
			  					  ContextResponse.EducationalContext educationalContext, UserCredentials credentials) {
	    this.items = items;
	    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.context = context;
	    
	    this.educationalContext = educationalContext;
	    this.credentials = credentials;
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
	    // Ids come from the result object's hashCode, so two results with equal hash codes share
	    // an id.
	    return items.get(position).hashCode();
	  }
	  
	  
	  /**
	   * Protected hooks that a subclass can override to use another row layout. initViewHolder
	   * runs only for freshly inflated rows.
	   */
	  protected int getLayoutToInflate() {
		  return R.layout.library_search_item;
	  }
	  
	  protected void initViewHolder(View convertView, ViewHolder holder) {				
				holder.bookTitle = (CustomTextView) convertView.findViewById(R.id.library_search_item_name);
				holder.bookAuthor = (TextView) convertView.findViewById(R.id.library_search_item_author);
				holder.bookTotal = (TextView) convertView.findViewById(R.id.library_search_item_total);
	  }
	  

	  
	  protected void configureViewHolder(SearchItems item, ViewHolder holder, int position) {
		  // The font span and the colour span find the suffix in different ways: one by searching,
		  // the other from the title's length. Example: the title "Cálculo" with type "Livro"
		  // gives "Cálculo - Livro". indexOf(" - Livro") is 7 and the title length is 7, so both
		  // spans start at 10 and cover "Livro".
		  String title = item.getTitle() + " - " + item.getMediaType().getName();
          Spannable str = new SpannableString(title);
          // The typeface is loaded from the app's assets on every bind.
          Typeface font =Typeface.createFromAsset(context.getAssets(), "fonts/NeoSansIntel-Light.ttf");
          str.setSpan(new CustomTypefaceSpan("", font),title.indexOf(" - " + item.getMediaType().getName()) + 3, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          // This span starts right after the title and its " - " separator, so it covers only the
          // media type.
          str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.score_sub_text_color)),String.valueOf(item.getTitle()).length() + 3, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		  			  
		  
		  // The spans carry over because CustomTextView receives the Spannable itself, not a plain
		  // string.
		  holder.bookTitle.setText(str);		  
		  holder.bookAuthor.setText(item.getAuthor());
		  // The text is shown as the result object supplies it; this adapter does no count
		  // formatting.
		  holder.bookTotal.setText(item.getTotalCopiesAvailableHeaderDescription());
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
	      
		  // The list is held by reference. Changes the caller makes must be followed by
		  // notifyDataSetChanged, or a stale position can index past the end.
		  SearchItems item = items.get(position);	
		  configureViewHolder(item, holder, position);
						
	    return convertView;
	  }
	  
	  
	  private class ViewHolder {
		  private CustomTextView bookTitle;
		  private TextView bookAuthor;
		  private TextView bookTotal;
	  }
	  
	}
