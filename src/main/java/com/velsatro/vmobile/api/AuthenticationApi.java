/*
 * Both methods sign a user in and fetch that user's system parameters. Each builds a URL from a
 * host configured on the application, passing the credential's person type as the "l" query value.
 * Each sends a GET through HttpHelper, with named values in a Hashtable. authenticate sends the
 * login and the Base64-encoded password to the load-balance host and parses any reply body into an
 * AuthenticateResponse. getMySysParams sends the context and the credential's token to the API
 * host, and it yields null on a 401 or on failure.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.attendance.AuthenticateResponse;
import com.velsatro.vmobile.api.to.auth.SysParamsResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.util.Base64;

import java.net.UnknownHostException;
import java.util.Hashtable;

import org.json.JSONObject;

public final class AuthenticationApi{
	public static AuthenticateResponse authenticate(UserCredentials credential){
		Hashtable<String, String> requestParams = new Hashtable<String, String>();
		String url =
				String.format("%s/RESTfulServices.svc/user/auth?l="+
					"%s",VMApplication.getInstance().getLoadBalanceHost(),
					credential.getPersonType()
					);
		// Starts as a default object so the catch blocks always have something to mark as failed;
		// if the reply has no body, this default is returned as it is.
		AuthenticateResponse authenticateResponse =  new AuthenticateResponse();
		try{
			requestParams.put("vmu", credential.getLogin());
			// getBytes() uses the platform default charset, so the Base64 text depends on that
			// encoding of the password characters.
			requestParams.put("vmp", Base64.encodeBytes(credential.getPassword().getBytes()));
			HttpHelper.Response response = HttpHelper.request(
					url, HttpHelper.RequestMethod.GET,  requestParams, null
					);
			if(response.getData()!=null){
				// Both branches parse the body with the same type, so a non-200 reply still
				// reaches the caller with whatever success and error fields its JSON holds.
				if(response.getCode() == 200){
					String authJson = new String(response.getData());
					authenticateResponse = AuthenticateResponse.createByJson(authJson, AuthenticateResponse.class);
				}else{
					String json = new String(response.getData());
					authenticateResponse = AuthenticateResponse.createByJson(json, AuthenticateResponse.class);
				}
			}			
		}catch (UnknownHostException e) {
			// An unknown host and every other exception get the same localized connection-error
			// message.
			authenticateResponse.setSuccess(false);
			authenticateResponse.setError(
					VMApplication.getAppContext().getResources().getString(R.string.http_connection_error)
					);
		}catch (Exception e) {
			authenticateResponse.setSuccess(false);
			authenticateResponse.setError(
					VMApplication.getAppContext().getResources().getString(R.string.http_connection_error)
					);
		}
		return authenticateResponse;		
	}
	
	/**
	 * <b>Description:</b> Get my sys params.<br>
	 */
	public static SysParamsResponse getMySysParams(UserCredentials credential, UserContext ctx){
		// Stays null on a 401, on an empty body or on any caught exception, so callers must check
		// for null.
		SysParamsResponse sysParamsResponse = null;
		Hashtable<String, String> requestParams = new Hashtable<String, String>();
		String url = String.format(
				"%s/api/system/params?l=%s",
				VMApplication.getInstance().getApiHost(),
				credential.getPersonType() 
				);
		try{
			requestParams.put("ctx", ctx.toString());//userctx
			requestParams.put("tk", credential.getToken());
			HttpHelper.Response response = HttpHelper.request(
					url, HttpHelper.RequestMethod.GET, requestParams, null
					);
			// A 401 means the token was refused: the global observer is told the token expired,
			// and no body is parsed.
			if(response.getCode() == 401){
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			}else{
				if(response.getData() != null){
					String auth = new String(response.getData());				
					sysParamsResponse = new SysParamsResponse(new JSONObject(auth));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return sysParamsResponse;
	}
}
