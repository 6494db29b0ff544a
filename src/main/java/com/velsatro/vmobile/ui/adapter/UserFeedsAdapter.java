/*
 * Fills a ListView with one row per feed item and picks one of three row layouts by feed type:
 * text, image/video or link. The constructor sets the shared fields of UserFeedsBaseAdapter. After
 * that, getView relies on that class's helpers in a fixed order. The init helper runs once, when a
 * row is inflated, and caches the row's child views in a holder stored as the view's tag. The
 * configure helper runs on every bind and copies in the feed's data and click handlers.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Feeds;

import java.util.List;

public class UserFeedsAdapter extends UserFeedsBaseAdapter {

	/**
	 * Needs a context that can supply the layout inflater service. It also writes the credentials'
	 * person type into the given userContext, so the caller's object is changed and later like and
	 * unlike requests carry that type.
	 */
	public UserFeedsAdapter(Context context, List<Feeds> feeds, UserCredentials credentials, UserContext userContext,
		FeedListener listener, boolean hasComments) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.credentials = credentials;
		this.userContext = userContext;
		this.userContext.setUsrType(credentials.getPersonType());
		this.userFeeds = feeds;

		this.listener = listener;
	}

	@Override
	public int getCount() {
		return userFeeds.size();
	}

	@Override
	public Object getItem(int position) {
		return userFeeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the feed's hashCode, so whether it is unique and stable depends on how
		// Feeds defines hashCode.
		return userFeeds.get(position).hashCode();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * ListView expects a value from 0 to getViewTypeCount() - 1, here 0 to 3, so every feed type
	 * value has to fall in that range. A recycled row is only handed back for a position of the
	 * same type, which lets getView cast the tag.
	 */
	@Override
	public int getItemViewType(int position) {
		Feeds feed = userFeeds.get(position);
		return feed.getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Feeds feed = userFeeds.get(position);
		// For a new row, inflate the layout for the type and look up its children once into a
		// holder. Then bind the feed and keep the holder as the tag, so later reuse skips
		// findViewById.
		if (convertView == null) {
			if (feed.getType() == Feeds.FeedsType.TEXT) {
				ViewHolderText holderText = new ViewHolderText();
				convertView = inflater.inflate(R.layout.list_user_feed_text_item, parent, false);
				initViewHolderIText(convertView, holderText, feed);
				configureViewHolderText(feed, holderText);
				convertView.setTag(holderText);
			} else if (feed.getType() == Feeds.FeedsType.IMAGE || feed.getType() == Feeds.FeedsType.VIDEO) {
				ViewHolderImage holderImage = new ViewHolderImage();
				convertView = inflater.inflate(R.layout.list_user_feed_image_item, parent, false);
				initViewHolderImage(convertView, holderImage, feed);
				configureViewHolderImage(feed, holderImage);
				convertView.setTag(holderImage);
			} else if (feed.getType() == Feeds.FeedsType.URL) {
				ViewHolderUrl holderUrl = new ViewHolderUrl();
				convertView = inflater.inflate(R.layout.list_user_feed_url_item, parent, false);
				initViewHolderUrl(convertView, holderUrl, feed);
				configureViewHolderUrl(feed, holderUrl);
				convertView.setTag(holderUrl);
			}
		} else {
			if (feed.getType() == Feeds.FeedsType.TEXT) {
				ViewHolderText holderText = (ViewHolderText) convertView.getTag();
				configureViewHolderText(feed, holderText);
			} else if (feed.getType() == Feeds.FeedsType.IMAGE || feed.getType() == Feeds.FeedsType.VIDEO) {
				ViewHolderImage holderImage = (ViewHolderImage) convertView.getTag();
				configureViewHolderImage(feed, holderImage);
			} else if (feed.getType() == Feeds.FeedsType.URL) {
				ViewHolderUrl holderUrl = (ViewHolderUrl) convertView.getTag();
				configureViewHolderUrl(feed, holderUrl);
			}
		}
		return convertView;
	}
}
