/*
 * Reads the user's class times for a week from the API host and the user's class events from the
 * RESTful service on the load-balance host. Both send ctx and tk headers and the person type as l,
 * report a 401 to the global observer as an expired token, and wrap a non-empty JSON body in their
 * response type. Null is returned on a 401, an empty body or any exception.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.schoolschedule.ClassEventResponse;
import com.velsatro.vmobile.api.to.schoolschedule.ClassTimeResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.util.Hashtable;

import org.json.JSONObject;

public final class SchoolScheduleApi {

    public static ClassTimeResponse getMyClassTimes(UserCredentials creds, UserContext ctx, String timeId) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        ClassTimeResponse response = null;
        // timeId is sent as the week value: a host of h, timeId 5 and person type 2 give
        // h/api/times?week=5&l=2. A null timeId becomes week=null through String.format.
        String requestUrl = String.format("%s/api/times?week=%s&l=%s", VMApplication.getInstance().getApiHost(), timeId, creds.getPersonType());
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk", creds.getToken());
            Response resp = HttpHelper.request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    response = new ClassTimeResponse(new JSONObject(responseData));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static ClassEventResponse getMyClassEvents(UserCredentials creds, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        ClassEventResponse response = null;
        // Takes no week or range, so every call asks for the same events resource for the given
        // context.
        String requestUrl = String.format("%s/RESTfulServices.svc/user/events?l=%s", VMApplication.getInstance().getLoadBalanceHost(), creds.getPersonType());
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            Response resp = HttpHelper.request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    response = new ClassEventResponse(new JSONObject(responseData));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
