/*
 * Static wrappers for the push-notification endpoints of the load-balance host: registering and
 * updating a device, looking up a device, listing messages, deleting a message, marking it read
 * and notifying a class. Each method first creates an empty result object and returns it for a
 * 401, after telling the global observer the token expired. A 200 sets success, and the two GET
 * lookups also parse the body into the result. Any other status replaces the result with one built
 * from the JSON body by createByJson. A caught exception has its message stored through setError
 * on the result current at that point.
 */
package com.velsatro.vmobile.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.DeleteNotificationResponse;
import com.velsatro.vmobile.api.to.notification.MyDeviceResponse;
import com.velsatro.vmobile.api.to.notification.MyMessagesResponse;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationRequest;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationResponse;
import com.velsatro.vmobile.api.to.notification.SetDeviceTokenRequest;
import com.velsatro.vmobile.api.to.notification.SetDeviceTokenResponse;
import com.velsatro.vmobile.api.to.notification.SetNotificationReadResponse;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceRequest;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

public final class NotificationApi {
	/**
	 * Converts the value with String.valueOf and then form-encodes it as UTF-8, so "a b&c" becomes
	 * "a+b%26c" and null becomes the text null. UTF-8 is always supported on the Java platform, so
	 * the fallback that returns the raw text is not expected to run.
	 */
	private static String encodeQueryValue(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	/**
	 * POSTs the device token request as its toString() text.
	 */
	public static SetDeviceTokenResponse setDeviceToken(UserCredentials userCredentials, UserContext userContext, SetDeviceTokenRequest postData) {
		SetDeviceTokenResponse result = new SetDeviceTokenResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/vpnservice.svc/setdevicetoken", VMApplication.getInstance().getLoadBalanceHost());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.POST, headers, postData.toString());
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return result;
			}
			
			// On 200 the body is not read at all; success alone is reported.
			if (response.getCode() == 200) {
				result.setSuccess(true);
			} else {
				// If the body is null, the empty result is returned with success not set and no
				// error message.
				if (response.getData() != null) {
					String json = new String(response.getData());
					
					result = SetDeviceTokenResponse.createByJson(json, SetDeviceTokenResponse.class);
				}
			}
		} catch (Exception e) {
			result.setError(e.getMessage());
		
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * POSTs the device update. A non-200 status is parsed from the body with no null check, so a
	 * missing body throws a NullPointerException that the catch records through setError.
	 */
	public static UpdateDeviceResponse updatedevice(UserCredentials userCredentials, UserContext userContext, UpdateDeviceRequest postData) {
		UpdateDeviceResponse result = new UpdateDeviceResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/vpnservice.svc/updatedevice", VMApplication.getInstance().getLoadBalanceHost());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.POST, headers, postData.toString());
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return result;
			}
			
			if (response.getCode() == 200) {
				result.setSuccess(true);
			} else {
				String json = new String(response.getData());
				
				result = UpdateDeviceResponse.createByJson(json, UpdateDeviceResponse.class);
			}
		} catch (Exception e) {
			result.setError(e.getMessage());
		
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * GETs the registered device for this bundle and token and returns it parsed, with success set
	 * on 200.
	 */
	public static MyDeviceResponse myDevice(UserCredentials userCredentials, UserContext userContext, String bundleId, String tokenId) {
		MyDeviceResponse result = new MyDeviceResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		// bundleId, tokenId and the login go into the query string URL-encoded. A null
		// becomes the text null.
		String url = String.format("%s/vpnservice.svc/mydevice?bundle=%s&token=%s&user=%s&ltype=%s", VMApplication.getInstance().getLoadBalanceHost(), encodeQueryValue(bundleId), encodeQueryValue(tokenId), encodeQueryValue(userCredentials.getLogin()), userCredentials.getPersonType());
		
		try {
			// Only ctx and tk are sent, since this GET carries no body.
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.GET, headers, null);
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return result;
			}
			
			// A 200 needs a body to be parsed as UTF-8 and marked successful. A 200 without a body
			// falls to the else branch, where building the string throws and the catch records the
			// error.
			if (response.getCode() == 200 && response.getData() != null) {
				String json = new String(response.getData(), "UTF-8");
				
				result = MyDeviceResponse.createByJson(json, MyDeviceResponse.class);
				result.setSuccess(true);
			} else {
				// Unlike the 200 branch, this branch decodes with the platform default charset.
				String json = new String(response.getData());
				
				result = MyDeviceResponse.createByJson(json, MyDeviceResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			result.setError(e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * GETs the pending messages for a token and user, with the token and login URL-encoded.
	 */
	public static MyMessagesResponse myMessages(UserCredentials userCredentials, UserContext userContext, String tokenId) {
		MyMessagesResponse result = new MyMessagesResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/vpnservice.svc/mymessages?token=%s&user=%s&ltype=%s", VMApplication.getInstance().getLoadBalanceHost(), encodeQueryValue(tokenId), encodeQueryValue(userCredentials.getLogin()), userCredentials.getPersonType());
		
		try {
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.GET, headers, null);
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return result;
			}
			
			if (response.getCode() == 200) {
				// A 200 body is a JSON array of PushMessage rather than an object, so it is parsed
				// with Gson directly instead of through createByJson.
				String json = new String(response.getData(), "UTF-8");
				
				// The anonymous TypeToken subclass keeps the List<PushMessage> element type, which
				// a plain List.class would lose to erasure.
				Type listType = new TypeToken<List<PushMessage>>(){}.getType();
				
				List<PushMessage> messages = new Gson().fromJson(json, listType);
				
				result.setSuccess(true);
				result.setMessages(messages);
			} else {
				String json = new String(response.getData());
				
				result = MyMessagesResponse.createByJson(json, MyMessagesResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			result.setError(e.getMessage());
		}
		
		return result;
	}

	/**
	 * POSTs the message, serialised by its toString(), to delete it; success on 200, otherwise the
	 * error body is parsed.
	 */
	public static DeleteNotificationResponse deleteNotification(UserCredentials userCredentials, UserContext userContext, PushMessage message) {
		DeleteNotificationResponse result = new DeleteNotificationResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/vpnservice.svc/deletenotification", VMApplication.getInstance().getLoadBalanceHost());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.POST, headers, message.toString());
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return result;
			}
			
			if (response.getCode() == 200) {
				result.setSuccess(true);
			} else {
				String json = new String(response.getData());
				
				result = DeleteNotificationResponse.createByJson(json, DeleteNotificationResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			result.setError(e.getMessage());
		}
		
		return result;
	}

	/**
	 * POSTs the message, serialised by its toString(), to mark it read; other statuses are parsed
	 * from the body as in the delete call.
	 */
	public static SetNotificationReadResponse setNotificationRead(UserCredentials userCredentials, UserContext userContext, PushMessage message) {
		SetNotificationReadResponse result = new SetNotificationReadResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/vpnservice.svc/setnotificationread", VMApplication.getInstance().getLoadBalanceHost());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.POST, headers, message.toString());
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return result;
			}
			
			if (response.getCode() == 200) {
				result.setSuccess(true);
			} else {
				String json = new String(response.getData());
				
				result = SetNotificationReadResponse.createByJson(json, SetNotificationReadResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			result.setError(e.getMessage());
		}
		
		return result;
	}

	/**
	 * POSTs a class notification request, serialised by its toString(), and reports success only
	 * on status 200.
	 */
	public static SchoolClassNotificationResponse notifySchoolClass(UserCredentials userCredentials, UserContext userContext, SchoolClassNotificationRequest request) {
		SchoolClassNotificationResponse result = new SchoolClassNotificationResponse();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		
		String url = String.format("%s/vpnservice.svc/notifyclass", VMApplication.getInstance().getLoadBalanceHost());
		
		try {
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			
			Response response = HttpHelper.request(url, RequestMethod.POST, headers, request.toString());
			
			if (response.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				
				return result;
			}
			
			if (response.getCode() == 200) {
				result.setSuccess(true);
			} else {
				String json = new String(response.getData());
				
				result = SchoolClassNotificationResponse.createByJson(json, SchoolClassNotificationResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			result.setError(e.getMessage());
		}
		
		return result;
	}
}
