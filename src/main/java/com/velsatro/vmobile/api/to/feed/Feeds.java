/*
 * Represents one feed entry parsed from a JSON object. It holds strings for URLs, titles and media
 * identifiers, counts stored as doubles, a numeric Type code, and flags for the user's like and
 * for comment permission. The nested FeedsType constants name the codes 0 to 3. Equality and
 * hashing use only the id, so two entries with the same Id count as one in sets and in list
 * lookups.
 */
package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Feeds extends To {
	private String thumbnailImgURL;
	private double totalLikes;
  private boolean userLiked;
	private int id;
	private String mediaVendor;
	private String contentURL;
	private int type;
	private String pubDateReadable;
	private String title;
	private String mediaId;
  private String description;
  private double totalComments;
  private boolean allowComments;
	
	/**
	 * These are constants only; the type field is a plain int and is not checked against them
	 * during parsing.
	 */
	public class FeedsType {
		public static final int IMAGE = 0;
		public static final int VIDEO = 1;
		public static final int URL = 2;
		public static final int TEXT = 3;
	}
	
	public Feeds() {
	}

	public Feeds(JSONObject json) {
	  this.thumbnailImgURL = json.optString("ThumbnailImgURL");
    // optDouble returns NaN when TotalLikes is missing or not numeric, so an absent count becomes
    // NaN rather than 0.
    this.totalLikes = json.optDouble("TotalLikes");
    this.userLiked = json.optBoolean("UserLiked");
    // A missing Id reads as 0, so all such entries compare equal to one another.
    this.id = json.optInt("Id");
    this.mediaVendor = json.optString("MediaVendor");
    this.contentURL = json.optString("ContentURL");
    this.type = json.optInt("Type");
    this.pubDateReadable = json.optString("PubDateReadable");
    this.title = json.optString("Title");
    this.mediaId = json.optString("MediaId");
    // isNull is true both for an absent key and for a JSON null, so either case yields an empty
    // string.
    this.description = json.isNull("Description") ? "" : json.optString("Description");
    // As with TotalLikes, a missing TotalComments becomes NaN.
    this.totalComments = json.optDouble("TotalComments");
    // Comments are allowed unless the server explicitly says otherwise
    this.allowComments = json.isNull("AllowComments") || json.optBoolean("AllowComments");
	}
	
	public String getThumbnailImgURL() {
		return thumbnailImgURL;
	}
	
	
	public void setThumbnailImgURL(String thumbnailImgURL) {
		this.thumbnailImgURL = thumbnailImgURL;
	}
	
	public double getTotalLikes() {
		return totalLikes;
	}
	
	public void setTotalLikes(double totalLikes) {
		this.totalLikes = totalLikes;
	}

  public boolean getUserLiked() {
    return userLiked;
  }

  public void setUserLiked(boolean userLiked) {
    this.userLiked = userLiked;
  }
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getMediaVendor() {
		return mediaVendor;
	}
	
	public void setMediaVendor(String mediaVendor) {
		this.mediaVendor = mediaVendor;
	}
	
	public String getContentURL() {
		return contentURL;
	}
	
	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getPubDateReadable() {
		return pubDateReadable;
	}
	
	public void setPubDateReadable(String pubDateReadable) {
		this.pubDateReadable = pubDateReadable;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getMediaId() {
		return mediaId;
	}
	
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public double getTotalComments() {
    return totalComments;
  }

  public void setTotalComments(double totalComments) {
    this.totalComments = totalComments;
  }

  public boolean isAllowComments() {
    return allowComments;
  }

  public void setAllowComments(boolean allowComments) {
    this.allowComments = allowComments;
  }

	@Override
	public boolean equals(Object obj) {
		// Example: two entries with Id 7 and different titles compare equal. A null or non-Feeds
		// argument gives false because instanceof fails.
		boolean rtn = false;
		
		if (obj instanceof Feeds) {
			Feeds feed = (Feeds) obj;
			if (this.id == feed.id) rtn = true;
		}
				
		return rtn;
	}

	@Override
	public int hashCode() {
		// Returns the id itself, which keeps hashing consistent with equals comparing only the id.
		return id;
	}
	
	
}
