/*
 * Fetches one page of the teacher's face list from the API host, passing the context and token in
 * ctx and tk headers and the person type as l. A 401 is reported to the global observer as an
 * expired token. That case, an empty body and any exception all return null.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.faces.FacesResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.util.Hashtable;

import org.json.JSONObject;

public final class ReportsApi {

    public static FacesResponse getStudentsFaces(UserCredentials creds, UserContext ctx, String faceId) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        FacesResponse response = null;
        // Because l is already in the query, the optional faceid is joined with &, giving for
        // example .../facelist?l=2&faceid=40.
        String requestUrl = String.format("%s/api/teacher/facelist?l=%s", VMApplication.getInstance().getApiHost(), creds.getPersonType());
        // The next page starts after the face id the list ended at.
        if (faceId != null)
            requestUrl += "&faceid=" + faceId;
        try {
            headers.put("ctx",           ctx.toString());
            headers.put("tk",            creds.getToken());
            Response resp = HttpHelper.request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    response = new FacesResponse(new JSONObject(responseData));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
