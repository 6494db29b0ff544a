/*
 * Wraps the coaching REST endpoints as static calls. Each call builds a URL from the application's
 * API host, with the user's person type as the l query parameter, attaches ctx and tk headers, and
 * turns the reply into a response object. Most calls go through HttpHelper.request with a JSON
 * content type. The two photo uploads instead build a multipart POST and run it on HttpHelper's
 * client. A 401 in any call raises the global expired-token notice and the call yields null. No
 * fields hold state between calls, so they can be made in any order.
 */
package com.velsatro.vmobile.api;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.AlliesItems;
import com.velsatro.vmobile.api.to.coaching.CoachMyAlliesResponse;
import com.velsatro.vmobile.api.to.coaching.CoachMyArrangesResponse;
import com.velsatro.vmobile.api.to.coaching.CoachMyChallengesResponse;
import com.velsatro.vmobile.api.to.coaching.CoachMyDreamsResponse;
import com.velsatro.vmobile.api.to.coaching.CoachPresentationResponse;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;
import com.velsatro.vmobile.api.to.coaching.CoanchingDreamTextRequest;
import com.velsatro.vmobile.api.to.coaching.Photos;
import com.velsatro.vmobile.api.to.coaching.planning.CoachNewEventRequest;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningByDatesResponse;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningByDiscResponse;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningNewEventInfoResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * CoachingApi.java
 *
 */
public final class CoachingApi {

	/**
	 * Get coaching
	 * @param credentials
	 * @param context
	 * @return
	 */
	public static CoachPresentationResponse getCoachPresenttion(UserCredentials credentials, UserContext context) {

		// Headers go into a Hashtable, which rejects null keys and values. A null token from
		// credentials therefore makes put throw; that happens inside the try, so the method
		// returns null.
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// The path follows the API host and the person type becomes the l parameter: with host H
		// and type T this reads H/api/unc/presentation?l=T.
		String serviceURL = String.format("%s/api/unc/presentation?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {
			headers.put("content-type", "application/json; charset=utf-8");
			// ctx carries the user context in its string form and tk the session token; every
			// coaching call sends this same pair.
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			Response response = HttpHelper.request(serviceURL,RequestMethod.GET, headers, null);

			// On a 401, observers are told through the global observer and the method skips
			// parsing, falling through to return null.
			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				// The body bytes are decoded with the platform default charset before JSON
				// parsing; a body that is not a JSON object makes the constructor throw, which
				// lands in the catch.
				String resp = new String(response.getData());
				CoachPresentationResponse responseObject = new CoachPresentationResponse(new JSONObject(resp));

				// Any other status with a body still yields an object built from it; only 200
				// marks it successful, so callers must check the success flag, not just null, to
				// tell errors apart.
				if (response.getCode() == HttpURLConnection.HTTP_OK) {
					responseObject.setSuccess(true);
				}
				return responseObject;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached on 401, on a null body, or after any exception, so null does not tell the caller
		// which of these happened.
		return null;
	}

	/**
	 * Getting dream information
	 * @param credentials
	 * @param context
	 * @return
	 */
	public static CoachMyDreamsResponse getCoachMyDreams(UserCredentials credentials, UserContext context) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// Fetches from /api/unc/mydreams; the handling below follows getCoachPresenttion step for
		// step.
		String serviceURL = String.format("%s/api/unc/mydreams?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			Response response = HttpHelper.request(serviceURL,RequestMethod.GET, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				CoachMyDreamsResponse responseObject = new CoachMyDreamsResponse(new JSONObject(resp));

				// A non-200 reply with a body returns an object whose success flag this method
				// leaves unset.
				if (response.getCode() == HttpURLConnection.HTTP_OK) {
					responseObject.setSuccess(true);
				}
				return responseObject;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 
	 * Delete photo dream
	 * @param credentials
	 * @param context
	 * @param photoId
	 * @return
	 */
	public static CoachingResponse deletePhotoDream(UserCredentials credentials, UserContext context, String photoId) {
		// Starts null and is replaced only when a non-401 reply has a body, so null covers 401, no
		// body and any thrown exception.
		CoachingResponse coachingResponse = null;

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// photoId is inserted as given as a path segment: id 42 gives
		// H/api/unc/mydreams/photo/42?l=T.
		String serviceURL = String.format("%s/api/unc/mydreams/photo/%s?l=%s", VMApplication.getInstance().getApiHost(), photoId,credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			// DELETE with no body; the reply is read whatever the status code.
			final Response response = HttpHelper.request(serviceURL,RequestMethod.DELETE, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				// Unlike the fetch calls, no success flag is set from the status code here; what
				// CoachingResponse reads from the body is all the caller gets.
				coachingResponse = new CoachingResponse(new JSONObject(resp));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return coachingResponse;
	}

	/** 
	 * Delete photo challenge
	 * @param credentials
	 * @param context
	 * @param photoId
	 * @return
	 */
	public static CoachingResponse deletePhotoChallenge(UserCredentials credentials, UserContext context, String photoId) {
		CoachingResponse coachingResponse = null;

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// The challenge photo is addressed directly under mydifficulties, not under a photo
		// sub-path as for dreams: id 7 gives H/api/unc/mydifficulties/7?l=T.
		String serviceURL = String.format("%s/api/unc/mydifficulties/%s?l=%s", VMApplication.getInstance().getApiHost(), photoId,credentials.getPersonType());

		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			final Response response = HttpHelper.request(serviceURL,RequestMethod.DELETE, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				coachingResponse = new CoachingResponse(new JSONObject(resp));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return coachingResponse;
	}

	/**
	 * Uploading photos to the server
	 * @param credentials
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static Photos uploadPhoto(UserCredentials credentials, UserContext context, String filePath) {

		// Remains null unless a non-401 reply is parsed, so null also covers a failed file read or
		// request.
		Photos photos = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String urlServer = String.format("%s/api/unc/mydreams/photo?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {

			// The part name is the file's own name, so a path ending in dream.jpg sends a part
			// named dream.jpg.
			File file = new File(filePath);
			// The multipart body always holds two parts, this fixed string part followed by the
			// file.
			StringPart stringPart = new StringPart("param_name", "value");
			FilePart imagePart = new FilePart(file.getName(), file);
			Part[] parts = { stringPart, imagePart };

			// This upload builds the POST itself instead of using HttpHelper.request so it can
			// carry a multipart entity; HttpHelper still adds the headers, supplies the client and
			// converts the reply.
			HttpPost httpPost = new HttpPost(urlServer);
			// No JSON content-type header is put here because the body is multipart and the entity
			// carries its own content type; only ctx and tk are added.
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());
			HttpHelper.addHeaders(headers, httpPost);

			// The entity takes the request's HTTP params, which is why the HttpPost has to exist
			// before it.
			MultipartEntity multiPartEntity = new MultipartEntity(parts,
					httpPost.getParams());
			httpPost.setEntity(multiPartEntity);

			HttpClient httpClient = HttpHelper.getHttpClient();
			HttpResponse aResponse = httpClient.execute(httpPost);
			// getResponse turns the Apache reply into the same Response type the other calls use,
			// so the status check below matches theirs.
			Response response = HttpHelper.getResponse(aResponse);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else {
				// Every non-401 status reaches this parse, errors included, and there is no
				// null-body check; a null body throws here and the method returns null.
				String resp = new String(response.getData());
				JSONObject json = new JSONObject(resp);
				// Only the Photo member is kept; optJSONObject gives null when it is absent or not
				// an object, and Photos is then built from that null.
				photos = new Photos(json.optJSONObject("Photo"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return photos;
	}

	/** 
	 * Getting MyArranges
	 * @param credentials
	 * @param context
	 * @return
	 */
	public static CoachMyArrangesResponse getCoachMyArranges(UserCredentials credentials, UserContext context) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// Reads from the myorganization endpoint; status handling matches the other fetches.
		String serviceURL = String.format("%s/api/unc/myorganization?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			Response response = HttpHelper.request(serviceURL,RequestMethod.GET, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				CoachMyArrangesResponse responseObject = new CoachMyArrangesResponse(new JSONObject(resp));

				if (response.getCode() == HttpURLConnection.HTTP_OK) {
					responseObject.setSuccess(true);
				}
				return responseObject;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 
	 * Getting myAllies objects
	 * @param credentials
	 * @param context
	 * @return
	 */
	public static CoachMyAlliesResponse getCoachMyAllies(UserCredentials credentials, UserContext context) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// Lists allies from /api/unc/myallies; setAlly and deleteAlly write under the same path.
		String serviceURL = String.format("%s/api/unc/myallies?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			Response response = HttpHelper.request(serviceURL,RequestMethod.GET, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				CoachMyAlliesResponse responseObject = new CoachMyAlliesResponse(new JSONObject(resp));

				if (response.getCode() == HttpURLConnection.HTTP_OK) {
					responseObject.setSuccess(true);
				}
				return responseObject;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 
	 * Getting MyChallenges objects
	 * @param credentials
	 * @param context
	 * @return
	 */
	public static CoachMyChallengesResponse getCoachMyChallenges(UserCredentials credentials, UserContext context) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// Challenges come from the mydifficulties path, the same base that deletePhotoChallenge
		// and uploadPhotoChallenge use.
		String serviceURL = String.format("%s/api/unc/mydifficulties?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			Response response = HttpHelper.request(serviceURL,RequestMethod.GET, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				CoachMyChallengesResponse responseObject;

				responseObject = new CoachMyChallengesResponse(new JSONObject(resp));

				if (response.getCode() == HttpURLConnection.HTTP_OK) {
					responseObject.setSuccess(true);
				}
				return responseObject;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Uploading photos to the server(difficult)
	 * @param credentials
	 * @param context
	 * @param filePath
	 * @param position
	 * @return
	 */
	public static Photos uploadPhotoChallenge(UserCredentials credentials, UserContext context, String filePath, String position) {

		Photos photos = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// position goes as given into the PhotoPosition query parameter, ahead of l: position 2
		// gives H/api/unc/mydifficulties/upload?PhotoPosition=2&l=T.
		String urlServer = String.format("%s/api/unc/mydifficulties/upload?PhotoPosition=%s&l=%s",VMApplication.getInstance().getApiHost(), position, credentials.getPersonType());

		try {

			// From here the request is built exactly as in uploadPhoto, with the same two parts
			// and the same headers.
			File file = new File(filePath);
			StringPart stringPart = new StringPart("param_name", "value");
			FilePart imagePart = new FilePart(file.getName(), file);
			Part[] parts = { stringPart, imagePart };

			HttpPost httpPost = new HttpPost(urlServer);
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());
			HttpHelper.addHeaders(headers, httpPost);
			MultipartEntity multiPartEntity = new MultipartEntity(parts,httpPost.getParams());
			httpPost.setEntity(multiPartEntity);
			HttpClient httpClient = HttpHelper.getHttpClient();
			HttpResponse aResponse = httpClient.execute(httpPost);

			Response response = HttpHelper.getResponse(aResponse);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else {
				// As in uploadPhoto, any non-401 status is parsed with no null-body check, and
				// only the Photo member is kept.
				String resp = new String(response.getData());
				JSONObject json = new JSONObject(resp);

				photos = new Photos(json.optJSONObject("Photo"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return photos;
	}

	/**
	 * Getting CoachByDisciplines object
	 * @param credentials
	 * @param context
	 * @return
	 */
	public static CoachPlaningByDiscResponse getCoachByDisciplines(UserCredentials credentials, UserContext context, String startDate, String endDate) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// startDate and endDate become two path segments in the order given; start S and end E
		// give H/api/unc/myplanning/S/E?l=T&view=disc. The added view=disc and the by-discipline
		// response type are the only differences from getCoachByDates.
		String serviceURL = String.format("%s/api/unc/myplanning/%s/%s?l=%s&view=disc",VMApplication.getInstance().getApiHost(), startDate, endDate, credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			Response response = HttpHelper.request(serviceURL,RequestMethod.GET, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				CoachPlaningByDiscResponse responseObject;

				responseObject = new CoachPlaningByDiscResponse(new JSONObject(resp));

				if (response.getCode() == HttpURLConnection.HTTP_OK) {
					responseObject.setSuccess(true);
				}
				return responseObject;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Getting CoachByDates object
	 * @param credentials
	 * @param context
	 * @return
	 */
	public static CoachPlaningByDatesResponse getCoachByDates(UserCredentials credentials, UserContext context, String startDate, String endDate) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// Same path as getCoachByDisciplines without the view parameter, parsed into the by-dates
		// response type; the date strings are not checked here.
		String serviceURL = String.format("%s/api/unc/myplanning/%s/%s?l=%s",VMApplication.getInstance().getApiHost(), startDate, endDate, credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			Response response = HttpHelper.request(serviceURL,RequestMethod.GET, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				CoachPlaningByDatesResponse responseObject;

				responseObject = new CoachPlaningByDatesResponse(new JSONObject(resp));

				if (response.getCode() == HttpURLConnection.HTTP_OK) {
					responseObject.setSuccess(true);
				}
				return responseObject;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Asigning ally
	 * @param credentials
	 * @param context
	 * @param ally
	 * @return
	 */
	public static CoachingResponse setAlly(UserCredentials credentials, UserContext context, AlliesItems ally) {
		CoachingResponse coachingResponse = null;

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// Creating an ally uses PUT on myallies/create, with the ally as the request body.
		String serviceURL = String.format("%s/api/unc/myallies/create?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			// The body is ally.toString(), sent under the JSON content type; a null ally throws
			// here and the method returns null.
			final Response response = HttpHelper.request(serviceURL,RequestMethod.PUT, headers, ally.toString());

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				coachingResponse = new CoachingResponse(new JSONObject(resp));

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return coachingResponse;
	}

	/** 
	 * Delete Ally
	 * @param credentials
	 * @param context
	 * @param allyId
	 * @return
	 */
	public static CoachingResponse deleteAlly(UserCredentials credentials, UserContext context, String allyId) {
		CoachingResponse coachingResponse = null;

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// allyId is the segment after myallies: id 5 gives H/api/unc/myallies/5?l=T.
		String serviceURL = String.format("%s/api/unc/myallies/%s?l=%s", VMApplication.getInstance().getApiHost(), allyId, credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			final Response response = HttpHelper.request(serviceURL,RequestMethod.DELETE, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				coachingResponse = new CoachingResponse(new JSONObject(resp));

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return coachingResponse;
	}

	/** 
	 * get new event info
	 * @param credentials
	 * @param context
	 * @return
	 */
	public static CoachPlaningNewEventInfoResponse getCoachNewEventInfo(UserCredentials credentials, UserContext context) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// GETs myplanning/disc; deleteAllEvents sends DELETE one segment deeper, to
		// myplanning/disc/{code}.
		String serviceURL = String.format("%s/api/unc/myplanning/disc?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			Response response = HttpHelper.request(serviceURL,RequestMethod.GET, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				CoachPlaningNewEventInfoResponse responseObject = new CoachPlaningNewEventInfoResponse(new JSONObject(resp));

				if (response.getCode() == HttpURLConnection.HTTP_OK) {
					responseObject.setSuccess(true);
				}
				return responseObject;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Setting new event
	 * @param credentials
	 * @param context
	 * @param coachNewEventRequest
	 * @return
	 */
	public static CoachingResponse setEvent(UserCredentials credentials, UserContext context, CoachNewEventRequest coachNewEventRequest) {
		CoachingResponse coachingResponse = null;

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// New events are created with PUT on myplanning/events, with the event's toString() as the
		// body.
		String serviceURL = String.format("%s/api/unc/myplanning/events?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			final Response response = HttpHelper.request(serviceURL,RequestMethod.PUT, headers, coachNewEventRequest.toString());

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				coachingResponse = new CoachingResponse(new JSONObject(resp));

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return coachingResponse;
	}

	/**
	 * Delete event
	 * @param credentials
	 * @param context
	 * @param coachEventId
	 * @return
	 */
	public static CoachingResponse deleteEvent(UserCredentials credentials, UserContext context, String coachEventId) {
		CoachingResponse coachingResponse = null;

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// A single event id fills the one segment after myplanning, where the planning fetches put
		// two date segments.
		String serviceURL = String.format("%s/api/unc/myplanning/%s?l=%s",VMApplication.getInstance().getApiHost(), coachEventId, credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			final Response response = HttpHelper.request(serviceURL,RequestMethod.DELETE, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				coachingResponse = new CoachingResponse(new JSONObject(resp));

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return coachingResponse;
	}

	/**
	 * Seting dream texts
	 * @param credentials
	 * @param context
	 * @param coanchingDreamTextRequest
	 * @return
	 */
	public static CoachingResponse setDreamTexts(UserCredentials credentials, UserContext context, CoanchingDreamTextRequest coanchingDreamTextRequest) {
		CoachingResponse coachingResponse = null;

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// POSTs the dream-text request's toString() as the body; the reply is handled like the
		// other writes.
		String serviceURL = String.format("%s/api/unc/mydreams/text?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			final Response response = HttpHelper.request(serviceURL,RequestMethod.POST, headers, coanchingDreamTextRequest.toString());

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				coachingResponse = new CoachingResponse(new JSONObject(resp));

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return coachingResponse;
	}

	/**
	 * Auto scheduler
	 * @param credentials
	 * @param context
	 * @param discCode
	 * @return
	 */
	public static CoachingResponse autoScheuleDiscipline(UserCredentials credentials, UserContext context, String discCode) {
		CoachingResponse coachingResponse = null;

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// The discipline code travels in the POST body rather than the URL; code AB yields the
		// body {"DisciplineCode":"AB"}.
		String serviceURL = String.format("%s/api/unc/myplanning/autoschedule?l=%s", VMApplication.getInstance().getApiHost(), credentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			// the discipline code is escaped so it cannot break out of the JSON string
			final Response response = HttpHelper.request(serviceURL,RequestMethod.POST, headers, "{\"DisciplineCode\":"+JSONObject.quote(discCode)+"}");

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				coachingResponse = new CoachingResponse(new JSONObject(resp));

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return coachingResponse;
	}

	/**
	 * Delete All events in a specific discipline
	 * @param credentials
	 * @param context
	 * @param discCode
	 * @return
	 */
	public static CoachingResponse deleteAllEvents(UserCredentials credentials, UserContext context, String discCode) {
		CoachingResponse coachingResponse = null;

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// discCode is placed as given after myplanning/disc: code AB gives
		// H/api/unc/myplanning/disc/AB?l=T.
		String serviceURL = String.format("%s/api/unc/myplanning/disc/%s?l=%s", VMApplication.getInstance().getApiHost(), discCode, credentials.getPersonType());

		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", context.toString());
			headers.put("tk", credentials.getToken());

			final Response response = HttpHelper.request(serviceURL,RequestMethod.DELETE, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else if (response.getData() != null) {
				String resp = new String(response.getData());
				coachingResponse = new CoachingResponse(new JSONObject(resp));

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// As with the other writes, null means a 401, no body, or an exception.
		return coachingResponse;
	}
}
