/*
 * Fetches the user's context from the load-balance host's RESTful service as a ContextResponse,
 * raising the global expired-token notice on 401.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.net.HttpURLConnection;
import java.util.Hashtable;

/**
* ContextApi
*
*/
public final class ContextApi {
	
	/**
	 * Getting the user context
	 * @param credentials
	 * @return
	 */
	public static ContextResponse getContext(UserCredentials credentials) {
		// Starts as an empty instance, so a 401 or an exception still returns an object rather
		// than null.
		ContextResponse contextResponse= new ContextResponse();
		String serverURL = String.format("%s/RESTfulServices.svc/user/context?format=json&l=%s", VMApplication.getInstance().getLoadBalanceHost(),credentials.getPersonType());
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// Only tk is sent, and this put sits outside the try, so a null token throws out of the
		// method uncaught.
		headers.put("tk", credentials.getToken());

		try {
			Response response = HttpHelper.request(serverURL,RequestMethod.GET, headers, null);

			if (response.getCode() == (HttpURLConnection.HTTP_UNAUTHORIZED)) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();

			} else {
				// Stores the status as text, e.g. "404"; when a body exists this instance is
				// replaced by the parsed one, so the code survives only with a null body.
				contextResponse.setErrorCode(Integer.toString(response.getCode()));
				if (response.getData() != null) {
					String resp = new String(response.getData());
					contextResponse = ContextResponse.createByJson(resp, ContextResponse.class);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contextResponse;

	}
}
