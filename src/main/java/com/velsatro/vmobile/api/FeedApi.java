/*
 * Client for the social feed endpoints on the API host: it lists posts, comments and likes, likes
 * and unlikes a post, adds a comment and logs a share. Each method builds a URL whose l parameter
 * is the person type, sends the context and token headers, and turns a JSON reply into a result
 * object built from a JSONObject. A 401 notifies the global observer of an expired token and
 * yields null, as do empty bodies and any exception raised inside the request block, which is
 * printed and swallowed. The three listing calls page with before or after cursors, but getMyFeeds
 * maps its Boolean flag to those cursors the opposite way from the other two.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Comment;
import com.velsatro.vmobile.api.to.feed.FeedCommentsResponse;
import com.velsatro.vmobile.api.to.feed.FeedLikeResponse;
import com.velsatro.vmobile.api.to.feed.FeedLikesResponse;
import com.velsatro.vmobile.api.to.feed.FeedResponse;
import com.velsatro.vmobile.api.to.feed.FeedShareLogResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public final class FeedApi {

	/**
	 * pageDir chooses the cursor: true sends before and false sends after, so pagerId p3 with true
	 * gives .../api/feed?l=T&before=p3. The flag is unboxed outside the try block, so a null
	 * pageDir with a non-null pagerId throws NullPointerException to the caller.
	 */
	public static FeedResponse getMyFeeds(UserCredentials userCredentials, UserContext userContext, String pagerId, Boolean pageDir) {

		FeedResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/feed?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());

		// Without a pagerId no cursor is appended and the request returns the unpaged list.
		if (pagerId != null) {

			String pagerParameters = "";
			if (pageDir) {
				pagerParameters = "&before=" + pagerId;
			} else {
				pagerParameters = "&after=" + pagerId;
			}
			url = url.concat(pagerParameters);
		}

		try {
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			// The JSONObject constructor throws when the body is not a JSON object; the catch then
			// leaves response null.
			if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);
				response = new FeedResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Likes a post by POST with the feed id in a JSON body, while sendUnLike removes the like by
	 * DELETE with the id in the query string; both parse the reply as FeedLikeResponse.
	 */
	public static FeedLikeResponse sendLike(UserCredentials userCredentials, UserContext userContext, String feedId) {

		FeedLikeResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/feed?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());

			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, "{\"feedId\":\"" + feedId + "\"}");

			// The 401 branch does not return early; response stays null and reaches the final
			// return.
			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			} else if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);
				response = new FeedLikeResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	public static FeedLikeResponse sendUnLike(UserCredentials userCredentials, UserContext userContext, String feedId) {

		FeedLikeResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// A DELETE here carries no body, so feedId travels as a query parameter next to l.
		String url = String.format("%s/api/feed?l=%s&feedId=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType(), feedId);

		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());

			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.DELETE, headers, null);

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			} else if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);
				response = new FeedLikeResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * The flag mapping is the reverse of getMyFeeds: true sends after and false sends before, e.g.
	 * feed F, pagerId c9 and true give .../api/feed/comments?l=T&feedid=F&after=c9.
	 */
	public static FeedCommentsResponse getMyFeedComments(UserCredentials userCredentials, UserContext userContext, String feedId, String pagerId, Boolean pageDir) {

		FeedCommentsResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/feed/comments?l=%s&feedid=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType(), feedId);

		if (pagerId != null) {

			String pagerParameters = "";
			if (pageDir) {
				pagerParameters = "&after=" + pagerId;
			} else {
				pagerParameters = "&before=" + pagerId;
			}
			url = url.concat(pagerParameters);
		}

		try {
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			} else if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);
				response = new FeedCommentsResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Returns the single Comment taken from the reply's Comment member instead of a wrapper
	 * response; null on 401, on an empty body or on an exception.
	 */
	public static Comment sendComment(UserCredentials userCredentials, UserContext userContext, String feedId, String commentText) {

		Comment response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/feed/comments?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());

		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());

			// values are JSON-quoted so quotes or line breaks in the text keep the body valid
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.PUT, headers, "{\"feedId\":" + JSONObject.quote(feedId) + ", \"comment\":" + JSONObject.quote(commentText) + "}");

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			} else if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);

				// optJSONObject returns null instead of throwing when Comment is absent or not an
				// object, and that null is what the Comment constructor receives.
				response = new Comment(jsonObject.optJSONObject("Comment"));

				return response;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Uses the same cursor mapping as getMyFeedComments, where true means after, applied to the
	 * likes of the one feed named by feedId.
	 */
	public static FeedLikesResponse getMyFeedLikes(UserCredentials userCredentials, UserContext userContext, String feedId, String pagerId, Boolean pageDir) {

		FeedLikesResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/feed/likes?l=%s&feedid=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType(), feedId);

		if (pagerId != null) {
			String pagerParameters = "";
			if (pageDir) {
				pagerParameters = "&after=" + pagerId;
			} else {
				pagerParameters = "&before=" + pagerId;
			}
			url = url.concat(pagerParameters);
		}

		try {
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			} else if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);
				response = new FeedLikesResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Records that a feed item was shared through the named app, sending feedId and ShareAppName
	 * in a PUT body and parsing the reply as FeedShareLogResponse.
	 */
	public static FeedShareLogResponse logFeedSharing(UserCredentials userCredentials, UserContext userContext, String feedId, String shareAppName) {

		FeedShareLogResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/api/feed/shared?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());

			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.PUT, headers, "{\"feedId\":\"" + feedId + "\", \"ShareAppName\":\"" + shareAppName + "\"}");

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			} else if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);

				response = new FeedShareLogResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
}
