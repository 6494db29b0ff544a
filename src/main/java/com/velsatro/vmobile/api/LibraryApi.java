/*
 * Static wrappers for the library endpoints of the API host. Each method builds a URL from the
 * application's API host, adding the caller's person type as the l parameter. It sends the same
 * three headers (JSON content type, the user context string and the token) and parses the response
 * body into a typed response object built from a JSONObject. A 401 reports an expired token to the
 * application's global observer and yields null. A missing body or any exception during the
 * request or parsing also yields null, so every caller must handle null. Some methods also mark
 * success on 200 or flag a 404 as no results.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryArgsResponse;
import com.velsatro.vmobile.api.to.library.LibraryBookingResponse;
import com.velsatro.vmobile.api.to.library.LibraryBorrowResponse;
import com.velsatro.vmobile.api.to.library.LibraryCopiesResponse;
import com.velsatro.vmobile.api.to.library.LibraryHistoryResponse;
import com.velsatro.vmobile.api.to.library.LibraryResponse;
import com.velsatro.vmobile.api.to.library.LibrarySearchRequest;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * The class holds no state. Every call reads the host from the application singleton when it runs,
 * so a changed host applies to the next request.
 */
public final class LibraryApi {
	
	/**
	 * GETs the search arguments. Success is set only when the status is exactly 200, so a JSON
	 * body sent with any other status still comes back as a non-null object without
	 * setSuccess(true) having been called.
	 */
	public static LibraryArgsResponse getSearchArgs(UserCredentials userCredentials, UserContext userContext) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		// String.format turns a null person type into the text null, so the request still goes out
		// with l=null.
		String url = String.format("%s/api/library/args?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			// The ctx header carries userContext.toString() and tk carries the token; both must be
			// non-null, since a Hashtable rejects null values and the resulting exception ends in
			// a null return.
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.GET, headers, null);
			
			// The 401 check comes before the body is read, so any body sent with a 401 is ignored
			// and the caller gets null after the observer is told.
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return null;
			}
			
			if (response.getData() != null) {
				// Decodes the body bytes with the platform default charset.
				String json = new String(response.getData());
				
				// JSONObject throws if the body is not a JSON object, for example an array or an
				// HTML error page; the catch below then turns that into a null return.
				LibraryArgsResponse argsResponse = new LibraryArgsResponse(new JSONObject(json));
				if (response.getCode() == 200) {
					argsResponse.setSuccess(true);
				}
				
				return argsResponse;
			}
		} catch (Exception e) {
			// The exception is only printed, so the caller sees the same null as for a 401 or an
			// empty body and cannot tell these cases apart.
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * GETs the user's current loans. Besides success on 200, it records whether the status was 404
	 * so callers can show an empty list rather than an error.
	 */
	public static LibraryBorrowResponse getMyBorrows(UserCredentials userCredentials, UserContext userContext) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/api/library/loans?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.GET, headers, null);
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return null;
			}
			
			if (response.getData() != null) {
				String json = new String(response.getData());
				
				LibraryBorrowResponse libraryBorrowResponse = new LibraryBorrowResponse(new JSONObject(json));
				if (response.getCode() == 200) {
					libraryBorrowResponse.setSuccess(true);
				}

				// Set for every parsed response: a 404 with a JSON body gives notFoundResults true
				// and success not set, while a 200 gives the reverse. A 404 with no body never
				// reaches this line and returns null.
				libraryBorrowResponse.setNotFoundResults(response.getCode() == 404);
				
				return libraryBorrowResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * GETs the user's bookings, handling success and 404 exactly like the loans call.
	 */
	public static LibraryBookingResponse getMyBooking(UserCredentials userCredentials, UserContext userContext) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/api/library/bookings?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.GET, headers, null);
			
			if (response.getCode() == 401) {			
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return null;
			}
			
			if (response.getData() != null) {
				String json = new String(response.getData());
				
				LibraryBookingResponse libraryBookingResponse = new LibraryBookingResponse(new JSONObject(json));
				if (response.getCode() == 200) {
					libraryBookingResponse.setSuccess(true);
				}

				libraryBookingResponse.setNotFoundResults(response.getCode() == 404);
				
				return libraryBookingResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * POSTs the search request, serialised by its toString(), and returns the parsed results
	 * without calling setSuccess, so the status code only matters for the 401 check.
	 */
	public static LibrarySearchResponse doSearch(UserCredentials userCredentials, UserContext userContext, LibrarySearchRequest librarySearchRequest) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		// The page number is the int 1 formatted through %s, so every search asks for page=1.
		String url = String.format("%s/api/library/search?page=%s&l=%s", VMApplication.getInstance().getApiHost(), 1, userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.POST, headers, librarySearchRequest.toString());
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return null;
			}
			
			if (response.getData() != null) {
				String json = new String(response.getData());
				
				LibrarySearchResponse librarySearchResponse = new LibrarySearchResponse(new JSONObject(json));
				
				return librarySearchResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * GETs the list of earlier searches; success is set only on status 200.
	 */
	public static LibraryHistoryResponse getMyHistory(UserCredentials userCredentials, UserContext userContext) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/api/library/search/history?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.GET, headers, null);
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return null;
			}
			
			if (response.getData() != null) {
				String json = new String(response.getData());
				
				LibraryHistoryResponse historyResponse = new LibraryHistoryResponse(new JSONObject(json));
				if (response.getCode() == 200) {
					historyResponse.setSuccess(true);
				}
				
				return historyResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Re-runs a stored search by GETting it by id and parsing the body as ordinary search results.
	 */
	public static LibrarySearchResponse doSearchHistory(UserCredentials userCredentials, UserContext userContext, String historyId) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		// historyId is placed as is into the path; for example 42 gives
		// /api/library/search/history/42?l=<person type>.
		String url = String.format("%s/api/library/search/history/%s?l=%s", VMApplication.getInstance().getApiHost(), historyId, userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.GET, headers, null);
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return null;
			}
			
			if (response.getData() != null) {
				String json = new String(response.getData());
				
				LibrarySearchResponse librarySearchResponse = new LibrarySearchResponse(new JSONObject(json));
				
				return librarySearchResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * POSTs a title id to fetch its copies and returns the parsed body without setting success.
	 */
	public static LibraryCopiesResponse getBookInfo(UserCredentials userCredentials, UserContext userContext, String titleId) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/api/library/copies?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			// The body is built by hand. JSONObject.quote wraps the id in quotes and escapes it,
			// so titleId 7 becomes {"TitleId":"7"}, and a null id becomes the quoted text "null".
			Response response = HttpHelper.request(url, RequestMethod.POST, headers, "{\"TitleId\":" + JSONObject.quote(String.valueOf(titleId)) + "}");
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return null;
			}
			
			if (response.getData() != null) {
				String json = new String(response.getData());
				
				LibraryCopiesResponse libraryCopiesResponse = new LibraryCopiesResponse(new JSONObject(json));
				
				return libraryCopiesResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * POSTs the given id to the loans renew endpoint under the key LoandId and returns the generic
	 * library response parsed from the body.
	 */
	public static LibraryResponse doBorrow(UserCredentials userCredentials, UserContext userContext, String borrowId) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/api/library/loans/renew?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.POST, headers, "{\"LoandId\":" + JSONObject.quote(String.valueOf(borrowId)) + "}");
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return null;
			}
			
			if (response.getData() != null) {
				String json = new String(response.getData());
				
				LibraryResponse libraryResponse = new LibraryResponse(new JSONObject(json));
				
				return libraryResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * POSTs the copy id under the key TitleId to the copies catch endpoint and returns the parsed
	 * generic response.
	 */
	public static LibraryResponse doBooking(UserCredentials userCredentials, UserContext userContext, String copyId) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/api/library/copies/catch?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.POST, headers, "{\"TitleId\":" + JSONObject.quote(String.valueOf(copyId)) + "}");
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return null;
			}
			
			if (response.getData() != null) {
				String json = new String(response.getData());
				
				LibraryResponse libraryResponse = new LibraryResponse(new JSONObject(json));
				
				return libraryResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * POSTs the booking id under the key BookingId to the bookings cancel endpoint; as with the
	 * other POSTs, the status only matters for the 401 check.
	 */
	public static LibraryResponse doCancelBooking(UserCredentials userCredentials, UserContext userContext, String bookingId) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/api/library/bookings/cancel?l=%s", VMApplication.getInstance().getApiHost(), userCredentials.getPersonType());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.POST, headers, "{\"BookingId\":" + JSONObject.quote(String.valueOf(bookingId)) + "}");
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return null;
			}
			
			if (response.getData() != null) {
				String json = new String(response.getData());
				
				LibraryResponse libraryResponse = new LibraryResponse(new JSONObject(json));
				
				return libraryResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
