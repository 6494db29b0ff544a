/*
 * Loads the user's report list and the parameters of one report from the RESTful service on the
 * load-balance host, asking for JSON with format=json and passing the person type as l. Each
 * method sends ctx and tk headers, reports a 401 to the global observer as an expired token, and
 * turns the body into its response type with the createByJson factory. Null comes back on a 401,
 * on an empty body or on any exception.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.util.Hashtable;

public final class ReportApi {

    /**
     * Returns from inside the try when a body is present; every other path falls through to the
     * null at the end.
     */
    public static ReportResponse getReports(UserCredentials creds, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/reports?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), creds.getPersonType());
        try {
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            Response resp = HttpHelper.request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    return ReportResponse.createByJson(responseData, ReportResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * idSQL is placed in the path without encoding, so it must already be URL-safe. For example,
     * 17 with person type 2 gives .../user/report/param/17?format=json&l=2.
     */
    public static ReportParamResponse getReportParameters(UserCredentials creds, UserContext ctx, String idSQL) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String requestUrl = String.format("%s/RESTfulServices.svc/user/report/param/%s?format=json&l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), idSQL, creds.getPersonType());
        try {
            headers.put("tk",  creds.getToken());
            headers.put("ctx", ctx.toString());
            Response resp = HttpHelper.request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    return ReportParamResponse.createByJson(responseData, ReportParamResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
