package com.velsatro.vmobile.api.to.coaching;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One coaching video: the video page URL (played through the Vimeo extractor) and its thumbnail
 * image URL. Missing keys become empty strings.
 */
public class Videos extends To {
	private String url;
	private String videoThumb;

	public Videos(JSONObject json) {
		super();

		this.url = json.optString("Url");
		this.videoThumb = json.optString("VideoThumb");
	}

	public String getUrl() {
		return this.url;
	}

	public String getVideoThumb() {
		return this.videoThumb;
	}
}
