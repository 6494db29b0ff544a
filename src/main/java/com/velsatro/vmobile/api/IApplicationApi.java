/*
 * Client for the ticket service at VTKTicketServices.svc on the load-balance host: it reads the
 * search status, the user's tickets for one status, the available groups and the parameters of a
 * request type, and it creates tickets and adds comments to them. Reads use GET; the two writes
 * POST whatever the transfer object's toString returns, labelled as JSON. Every call sends the ctx
 * and tk headers, notifies the global observer and returns null on HTTP 401, and also returns null
 * when the body is empty or any step in its try block throws. Replies are parsed into response
 * objects built from a JSONObject.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.IAGroupsResponse;
import com.velsatro.vmobile.api.to.ia.request.params.IAParamResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicket;
import com.velsatro.vmobile.api.to.ia.search.IASearchStatusResponse;
import com.velsatro.vmobile.api.to.ia.ticket.IATicketResponse;
import com.velsatro.vmobile.api.to.ia.ticket.add.IATicketComment;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public final class IApplicationApi {

	/**
	 * Takes no path arguments; only the person type goes into the query string.
	 */
	public static IASearchStatusResponse getSearchStatus(UserCredentials userCredentials, UserContext userContext) {
		
		IASearchStatusResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/VTKTicketServices.svc/user/tk/status?l=%s", VMApplication.getInstance().getLoadBalanceHost(), userCredentials.getPersonType());
		
		try {
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);
				response = new IASearchStatusResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * statusType is inserted as a path segment exactly as given, so status open and type 2 give
	 * .../user/tk/tickets/open?l=2, and a null statusType is formatted as the text null.
	 */
	public static IATicketResponse getMyTickets(UserCredentials userCredentials, UserContext userContext, String statusType) {
		
		IATicketResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/VTKTicketServices.svc/user/tk/tickets/%s?l=%s", VMApplication.getInstance().getLoadBalanceHost(), statusType, userCredentials.getPersonType());
		try {
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);
				response = new IATicketResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Fetches the groups the user may address; the reply is parsed whole into IAGroupsResponse
	 * with no filtering on this side.
	 */
	public static IAGroupsResponse getGroups(UserCredentials userCredentials, UserContext userContext) {

		IAGroupsResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/VTKTicketServices.svc/user/tk/groups?l=%s", VMApplication.getInstance().getLoadBalanceHost(), userCredentials.getPersonType());
		
		try {

			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);
				response = new IAGroupsResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
	
	/**
	 * Adds a comment to an existing ticket and returns the ticket response parsed from the reply.
	 * The parsed object is returned directly from the try block, so iaResponse is only ever
	 * returned while it is still null.
	 */
	public static IATicketResponse addTicketCommet(UserCredentials userCredentials, UserContext userContext, IATicketComment postData) {
		IATicketResponse iaResponse = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/VTKTicketServices.svc/user/tk/tickets/add?l=%s", VMApplication.getInstance().getLoadBalanceHost(), userCredentials.getPersonType());

		try {

			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());

			// postData.toString() is sent verbatim as the body, so it must produce the JSON the
			// service expects; a null postData throws inside the try block and ends in a null
			// result.
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, postData.toString());

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return iaResponse;
			} else if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);

				return new IATicketResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iaResponse;
	}
	
	/**
	 * codRequestType picks whose parameters are fetched and goes into the path, e.g. code 7 and
	 * type 2 give .../user/tk/7/params?l=2.
	 */
	public static IAParamResponse getRequestParams(UserCredentials userCredentials, UserContext userContext, String codRequestType) {

		IAParamResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/VTKTicketServices.svc/user/tk/%s/params?l=%s", VMApplication.getInstance().getLoadBalanceHost(), codRequestType, userCredentials.getPersonType());
		
		try {
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);
				response = new IAParamResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}

	/**
	 * Creates a ticket from postData and returns the service's IARequestResponse rather than a
	 * ticket list; a 401, an empty body or an exception yields null.
	 */
	public static IARequestResponse sendTicket(UserCredentials userCredentials, UserContext userContext, IARequestTicket postData) {

		IARequestResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/VTKTicketServices.svc/user/tk/create?l=%s", VMApplication.getInstance().getLoadBalanceHost(), userCredentials.getPersonType());

		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			// As in addTicketCommet, the body is postData.toString() under a JSON content type, so
			// that string decides what the service receives.
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, postData.toString());

			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			} else if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				JSONObject jsonObject = new JSONObject(jsonString);
				response = new IARequestResponse(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
}
