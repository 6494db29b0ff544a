/*
 * Fetches the user's grades from the RESTful service on the load-balance host, sending ctx and tk
 * headers and the person type as l. A 401 is reported to the global observer as an expired token.
 * That case, an empty body and any exception return null; otherwise the JSON body is wrapped in
 * SchoolScoresResponse.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.schoolscore.SchoolScoresResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.util.Hashtable;

import org.json.JSONObject;

public final class SchoolScoreApi {

    public static SchoolScoresResponse getScores(UserCredentials creds, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        SchoolScoresResponse response = null;
        String requestUrl = String.format("%s/RESTfulServices.svc/user/grades?l=%s", VMApplication.getInstance().getLoadBalanceHost(), creds.getPersonType());
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", creds.getToken());
            Response resp = HttpHelper.request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    // Decoded with the platform default charset, as no charset is given to the
                    // String constructor.
                    String responseData = new String(resp.getData());
                    response = new SchoolScoresResponse(new JSONObject(responseData));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
