/*
 * Holds the row-building logic shared by the feed list adapters. That logic covers view holders
 * for text, image/video and link rows, paired init and configure helpers, and click listeners.
 * Some listeners act directly, by opening media or a browser or by toggling a like, and others
 * forward to a FeedListener supplied by the host. The protected fields are empty here, and a
 * subclass must set them before any helper runs, since the helpers read context, credentials,
 * userContext and listener without checks. The class's own adapter methods describe an empty list,
 * and a subclass overrides them to supply data.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.feed.LikeFeedTask;
import com.velsatro.vmobile.api.task.feed.UnlikeFeedTask;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.ui.ImageViewer;
import com.velsatro.vmobile.ui.TubePlayer;

import java.util.List;

public class UserFeedsBaseAdapter extends BaseAdapter {

	/**
	 * Shared state assigned by the subclass constructor; each field is null until then.
	 */
	protected UserCredentials credentials = null;
	protected UserContext userContext = null;

	/**
	 * Receives share, like, likes-list and comments clicks. It is called without a null check, so
	 * it has to be set before any row is clicked.
	 */
	protected FeedListener listener = null;

	protected List<Feeds> userFeeds = null;

	protected Context context = null;
	protected LayoutInflater inflater = null;

	public UserFeedsBaseAdapter() {

	}

	/**
	 * These defaults describe an empty list, and subclasses override them with their data.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/**
	 * Looks up a drawable's resource id by name in the app package, so "icon_place_holder" gives
	 * the same id as R.drawable.icon_place_holder. Resources.getIdentifier returns 0 when no such
	 * drawable exists.
	 */
	protected static int getImageId(Context context, String imageName) {
		return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
	}

	/**
	 * Builds the like button handler for one feed and for the text view that shows its count. The
	 * update is optimistic: the flag, count, button state and text change at once. The request
	 * runs in the background with empty result callbacks, so nothing on screen depends on the
	 * server's answer.
	 */
	protected View.OnClickListener getLikeListener(final Feeds feed, final TextView textView) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageButton btn = (ImageButton) v;

				// The flag is flipped first and the branch then tests the new value, so false
				// means the user just unliked. Example: a liked feed with 5 likes becomes unliked
				// with 4, the button is deselected, UnlikeFeedTask is sent and the text shows the
				// plural for 4.
				feed.setUserLiked(!feed.getUserLiked());
				if (!feed.getUserLiked()) {
					feed.setTotalLikes(feed.getTotalLikes() - 1);
					btn.setSelected(false);

					UnlikeFeedTask task = new UnlikeFeedTask(new TaskResult() {

						@Override
						public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {

						}
					});
					// Both tasks receive the string forms of the credentials and the user context,
					// plus the feed id as text.
					task.execute(credentials.toString(), userContext.toString(), Integer.toString(feed.getId()));
				} else {
					feed.setTotalLikes(feed.getTotalLikes() + 1);
					btn.setSelected(true);

					LikeFeedTask task = new LikeFeedTask(new TaskResult() {

						@Override
						public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {

						}
					});
					task.execute(credentials.toString(), userContext.toString(), Integer.toString(feed.getId()));
				}
				setTotalLikes(textView, feed.getTotalLikes());

				// The host is told after the local change, so it sees the updated flag and total.
				listener.onDoLike(feed);
			}
		};
	}

	/**
	 * Each of these wraps one FeedListener call around the feed captured at bind time. Because
	 * rows are recycled, the configure methods replace these listeners on every bind.
	 */
	protected View.OnClickListener getShareListener(final Feeds feed) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onShare(feed);
			}
		};
	}

	protected View.OnClickListener getLikesListener(final Feeds feed) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onSelectLikes(feed);
			}
		};
	}

	protected View.OnClickListener getCommentsListener(final Feeds feed) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onSelectComments(feed);
			}
		};
	}

	/**
	 * Uses the plural word for 0 and for values above 1, and the singular otherwise. %.0f rounds
	 * to a whole number, so 1 gives "1 curtida", 0 gives "0 curtidas" and 12 gives "12 curtidas".
	 */
	protected void setTotalLikes(TextView textView, double totalLikes) {
		if (totalLikes == 0) {
			textView.setText(String.format("%.0f curtidas", totalLikes));
		} else if (totalLikes > 1) {
			textView.setText(String.format("%.0f curtidas", totalLikes));
		} else {
			textView.setText(String.format("%.0f curtida", totalLikes));
		}
	}

	/**
	 * Same rule as setTotalLikes, applied to the comment count.
	 */
	protected void setTotalComments(TextView textView, double totalComments) {
		if (totalComments == 0) {
			textView.setText(String.format("%.0f comentários", totalComments));
		} else if (totalComments > 1) {
			textView.setText(String.format("%.0f comentários", totalComments));
		} else {
			textView.setText(String.format("%.0f comentário", totalComments));
		}
	}

	/**
	 * Runs once per inflated text row. It caches the child views and tints the like, share and
	 * comment buttons with the navbar color using SRC_IN, which keeps each icon's shape and
	 * replaces its color.
	 */
	protected void initViewHolderIText(View convertView, ViewHolderText holder, Feeds feed) {
		holder.feedTitle = (TextView) convertView.findViewById(R.id.list_user_feeds_title);
		holder.feedText = (ExpandableTextView) convertView.findViewById(R.id.list_user_feeds_text);
		holder.feedLikeText = (TextView) convertView.findViewById(R.id.list_user_feeds_like_text);

		holder.likeButton = (ImageButton) convertView.findViewById(R.id.list_user_feeds_like_button);
		holder.likeButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), android.graphics.PorterDuff.Mode.SRC_IN);

		holder.feedPostedTime = (TextView) convertView.findViewById(R.id.list_user_feeds_time);
		holder.shareButton = (ImageButton) convertView.findViewById(R.id.list_user_feeds_share_button);
		holder.shareButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), android.graphics.PorterDuff.Mode.SRC_IN);

		holder.commentText = (TextView) convertView.findViewById(R.id.list_user_feeds_comment_text);
		holder.commentButton = (ImageButton) convertView.findViewById(R.id.list_user_feeds_comments_button);
		holder.commentButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), android.graphics.PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Runs on every bind, new or recycled, so every text, state and listener is set again to
	 * overwrite whatever the previous feed left in the row.
	 */
	protected void configureViewHolderText(Feeds feed, ViewHolderText holder) {
		holder.feedTitle.setText(feed.getTitle());

		// Line breaks are removed, not turned into spaces, so "one\ntwo" shows as "onetwo". The
		// description must not be null here.
		String formatedText = feed.getDescription().replace("\n", "").replace("\r", "");
		holder.feedText.setText(formatedText);

		holder.likeButton.setSelected(feed.getUserLiked());
		holder.likeButton.setOnClickListener(getLikeListener(feed, holder.feedLikeText));

		setTotalLikes(holder.feedLikeText, feed.getTotalLikes());

		holder.feedPostedTime.setText(feed.getPubDateReadable());

		holder.shareButton.setOnClickListener(getShareListener(feed));
		setTotalComments(holder.commentText, feed.getTotalComments());

		holder.commentText.setOnClickListener(getCommentsListener(feed));
		holder.commentButton.setOnClickListener(getCommentsListener(feed));

		holder.feedLikeText.setOnClickListener(getLikesListener(feed));

		// INVISIBLE keeps the space of the comment count and button when comments are off, so the
		// row layout does not shift. The button copies the text's visibility.
		holder.commentText.setVisibility(feed.isAllowComments() ? View.VISIBLE : View.INVISIBLE);
		holder.commentButton.setVisibility(holder.commentText.getVisibility());
	}

	/**
	 * Image feeds open ImageViewer with the content URL. Every other type goes to TubePlayer with
	 * the media id, and if that activity cannot be found, the content URL is opened with
	 * ACTION_VIEW instead.
	 */
	protected View.OnClickListener getOpenMediaListener(final Feeds feed) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 0 is an image; anything else is played as a video
				if (feed.getType() == Feeds.FeedsType.IMAGE) {
					Intent intent = new Intent(context, ImageViewer.class);
					intent.putExtra(Constant.ItentParams.IMAGE_URL, feed.getContentURL());
					context.startActivity(intent);
				} else {
					try {
						Intent intent = new Intent(context, TubePlayer.class);
						intent.putExtra(Constant.ItentParams.YOUTUBE_VIDEO_ID, feed.getMediaId());
						context.startActivity(intent);
					} catch (android.content.ActivityNotFoundException e) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getContentURL()));
						context.startActivity(i);
					}
				}

			}
		};
	};

	/**
	 * The play icon is tinted with the navbar text color, unlike the other buttons. Comment
	 * visibility set here is set again by configureViewHolderImage on every bind.
	 */
	protected void initViewHolderImage(View convertView, ViewHolderImage holder, Feeds feed) {
		holder.feedTitle = (TextView) convertView.findViewById(R.id.list_user_feeds_title);
		holder.feedText = (ExpandableTextView) convertView.findViewById(R.id.list_user_feeds_text);
		holder.feedLikeText = (TextView) convertView.findViewById(R.id.list_user_feeds_like_text);

		holder.likeButton = (ImageButton) convertView.findViewById(R.id.list_user_feeds_like_button);
		holder.likeButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), android.graphics.PorterDuff.Mode.SRC_IN);

		holder.feedPostedTime = (TextView) convertView.findViewById(R.id.list_user_feeds_time);
		holder.shareButton = (ImageButton) convertView.findViewById(R.id.list_user_feeds_share_button);
		holder.shareButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), android.graphics.PorterDuff.Mode.SRC_IN);

		holder.feedThumbnail = (ImageView) convertView.findViewById(R.id.list_user_feeds_image);

		holder.feedPlayIcon = (ImageButton) convertView.findViewById(R.id.list_user_feeds_button_play);
		holder.feedPlayIcon.setColorFilter(context.getResources().getColor(R.color.default_navbar_textcolor), android.graphics.PorterDuff.Mode.SRC_IN);

		holder.commentText = (TextView) convertView.findViewById(R.id.list_user_feeds_comment_text);
		holder.commentButton = (ImageButton) convertView.findViewById(R.id.list_user_feeds_comments_button);
		holder.commentButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), android.graphics.PorterDuff.Mode.SRC_IN);

		holder.commentText.setVisibility(feed.isAllowComments() ? View.VISIBLE : View.INVISIBLE);
		holder.commentButton.setVisibility(holder.commentText.getVisibility());
	}

	protected void configureViewHolderImage(Feeds feed, ViewHolderImage holder) {
		holder.feedTitle.setText(feed.getTitle());
		holder.feedTitle.setOnClickListener(getOpenMediaListener(feed));

		String formatedText = feed.getDescription().replace("\n", "").replace("\r", "");
		holder.feedText.setText(formatedText);

		holder.likeButton.setSelected(feed.getUserLiked());
		holder.likeButton.setOnClickListener(getLikeListener(feed, holder.feedLikeText));

		holder.shareButton.setOnClickListener(getShareListener(feed));

		setTotalLikes(holder.feedLikeText, feed.getTotalLikes());

		holder.feedPostedTime.setText(feed.getPubDateReadable());

		// Picasso loads the thumbnail at low priority and shows the placeholder while loading and
		// on error. Targeting the holder's ImageView replaces any earlier request for that
		// recycled view.
		Picasso.with(context).load(feed.getThumbnailImgURL()).placeholder(R.drawable.icon_place_holder).error(R.drawable.icon_place_holder)
				.priority(Picasso.Priority.LOW).into(holder.feedThumbnail);

		// Images have no play icon
		if (feed.getType() == Feeds.FeedsType.IMAGE) {
			holder.feedPlayIcon.setVisibility(View.GONE);
		}
		// The thumbnail, the play icon and the title all open the same media handler.
		holder.feedThumbnail.setOnClickListener(getOpenMediaListener(feed));
		holder.feedPlayIcon.setOnClickListener(getOpenMediaListener(feed));

		setTotalComments(holder.commentText, feed.getTotalComments());

		holder.commentText.setOnClickListener(getCommentsListener(feed));
		holder.commentButton.setOnClickListener(getCommentsListener(feed));

		holder.feedLikeText.setOnClickListener(getLikesListener(feed));

		holder.commentText.setVisibility(feed.isAllowComments() ? View.VISIBLE : View.INVISIBLE);
		holder.commentButton.setVisibility(holder.commentText.getVisibility());
	}

	/**
	 * Opens the feed's content URL in whichever app handles ACTION_VIEW for it.
	 */
	protected View.OnClickListener getLinkUrlListener(final Feeds feed) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getContentURL()));
				context.startActivity(browserIntent);

			}
		};
	};

	/**
	 * Mirrors the image holder setup without a play icon. It uses a plain TextView for the
	 * description and adds a view for the link's host, and comment visibility is left to
	 * configureViewHolderUrl.
	 */
	protected void initViewHolderUrl(View convertView, ViewHolderUrl holder, Feeds feed) {
		holder.feedTitle = (TextView) convertView.findViewById(R.id.list_user_feeds_title);
		holder.feedText = (TextView) convertView.findViewById(R.id.list_user_feeds_text);
		holder.feedHost = (TextView) convertView.findViewById(R.id.list_user_feeds_host);
		holder.feedLikeText = (TextView) convertView.findViewById(R.id.list_user_feeds_like_text);

		holder.likeButton = (ImageButton) convertView.findViewById(R.id.list_user_feeds_like_button);
		holder.likeButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), android.graphics.PorterDuff.Mode.SRC_IN);

		holder.feedPostedTime = (TextView) convertView.findViewById(R.id.list_user_feeds_time);

		holder.shareButton = (ImageButton) convertView.findViewById(R.id.list_user_feeds_share_button);
		holder.shareButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), android.graphics.PorterDuff.Mode.SRC_IN);

		holder.feedThumbnail = (ImageView) convertView.findViewById(R.id.list_user_feeds_image);

		holder.commentText = (TextView) convertView.findViewById(R.id.list_user_feeds_comment_text);
		holder.commentButton = (ImageButton) convertView.findViewById(R.id.list_user_feeds_comments_button);
		holder.commentButton.setColorFilter(context.getResources().getColor(R.color.default_navbar_color), android.graphics.PorterDuff.Mode.SRC_IN);
	}

	protected void configureViewHolderUrl(Feeds feed, ViewHolderUrl holder) {

		holder.feedTitle.setText(feed.getTitle());
		holder.feedTitle.setOnClickListener(getLinkUrlListener(feed));

		String formatedText = feed.getDescription().replace("\n", "").replace("\r", "");
		holder.feedText.setText(formatedText);
		holder.feedText.setOnClickListener(getLinkUrlListener(feed));

		holder.likeButton.setSelected(feed.getUserLiked());
		holder.likeButton.setOnClickListener(getLikeListener(feed, holder.feedLikeText));

		holder.shareButton.setOnClickListener(getShareListener(feed));

		setTotalLikes(holder.feedLikeText, feed.getTotalLikes());

		holder.feedPostedTime.setText(feed.getPubDateReadable());

		// With no thumbnail URL, any pending request for this recycled ImageView is cancelled
		// before the placeholder is set. That way an image still loading for a previous feed
		// cannot replace it later.
		if (feed.getThumbnailImgURL() != null && feed.getThumbnailImgURL().length() > 0) {
			Picasso.with(context).load(feed.getThumbnailImgURL()).placeholder(R.drawable.icon_place_holder).error(R.drawable.icon_place_holder)
					.priority(Picasso.Priority.LOW).into(holder.feedThumbnail);
		} else {
			Picasso.with(context).cancelRequest(holder.feedThumbnail);
			holder.feedThumbnail.setImageResource(R.drawable.icon_place_holder);
		}

		holder.feedThumbnail.setOnClickListener(getLinkUrlListener(feed));
		// Shows only the host part of the content URL, so a link row displays the site name rather
		// than the full address.
		holder.feedHost.setText(Uri.parse(feed.getContentURL()).getHost());

		setTotalComments(holder.commentText, feed.getTotalComments());

		holder.commentText.setOnClickListener(getCommentsListener(feed));
		holder.commentButton.setOnClickListener(getCommentsListener(feed));

		holder.feedLikeText.setOnClickListener(getLikesListener(feed));

		holder.commentText.setVisibility(feed.isAllowComments() ? View.VISIBLE : View.INVISIBLE);
		holder.commentButton.setVisibility(holder.commentText.getVisibility());
	}

	/**
	 * Base holder for the comment count view that all three row types have.
	 */
	public static class ViewHolder {

		public TextView commentText;

	}

	public static class ViewHolderImage extends ViewHolder {
		public TextView feedTitle;
		public TextView feedPostedTime;

		public ImageButton likeButton;
		public TextView feedLikeText;

		public ImageButton shareButton;
		public ExpandableTextView feedText;

		public ImageView feedThumbnail;
		public ImageButton feedPlayIcon;

		public ImageButton commentButton;
	}

	public static class ViewHolderText extends ViewHolder {
		public TextView feedTitle;
		public TextView feedPostedTime;

		public ImageButton likeButton;
		public TextView feedLikeText;

		public ImageButton shareButton;
		public ExpandableTextView feedText;

		public ImageButton commentButton;
	}

	public static class ViewHolderUrl extends ViewHolder {
		public TextView feedTitle;
		public TextView feedPostedTime;

		public ImageButton likeButton;
		public TextView feedLikeText;

		public ImageButton shareButton;
		public TextView feedText;

		public ImageView feedThumbnail;
		public TextView feedHost;

		public ImageButton commentButton;
	}

	/**
	 * Implemented by the screen that hosts the list. Each method receives the feed whose row was
	 * clicked.
	 */
	public static interface FeedListener {
		public void onSelectLikes(Feeds feed);

		public void onShare(Feeds feed);

		public void onDoLike(Feeds feed);

		public void onSelectComments(Feeds feed);
	}
}
