/*
 * Reads and updates a user's report preferences on the load-balance host: it marks a report as
 * favourite or not, lists favourite reports, and saves the order of report icons. Every request
 * sends the user context and the token as the ctx and tk headers. A 401 always triggers the global
 * observer's expired-token notice. The two update methods set success only on 200. Other codes
 * parse the error body into a new response, and exceptions store their message.
 */
package com.velsatro.vmobile.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.favorites.ReportPrefOrder;
import com.velsatro.vmobile.api.to.favorites.UserPrefsResponse;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.List;

public final class UserPrefsApi {
    /**
     * The last path segment is "true" when add is set and "false" otherwise.
     */
    public static UserPrefsResponse setFavoriteReport(UserCredentials credentials, UserContext userContext,
                                                      Report report, boolean add) {
        UserPrefsResponse response = new UserPrefsResponse();
        Hashtable<String, String> headers = new Hashtable<>();

        String url;
        // Non-native reports are keyed by getIdLayout and native ones by getTipo, in the same path
        // slot. For example, adding a non-native report with layout id 5 gives
        // ".../userpref/reports/5/true".
        if (!report.isNative()) {
            url = String.format("%s/RESTfulServices.svc/user/userpref/reports/%s/%s",
                    VMApplication.getInstance().getLoadBalanceHost(), report.getIdLayout(), add ? "true" : "false");
        } else {
            url = String.format("%s/RESTfulServices.svc/user/userpref/reports/%s/%s",
                    VMApplication.getInstance().getLoadBalanceHost(), report.getTipo(), add ? "true" : "false");
        }

        try {
            headers.put("content-type", "application/json");
            headers.put("ctx", userContext.toString());
            headers.put("tk", credentials.getToken());

            // The body is empty, because the report key and the flag travel in the url.
            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.POST, headers, "");
            // After the expiry notice, the new response comes back with success unset and no error
            // message, so callers cannot tell it apart from an unfinished call.
            if (httpResponse.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return response;
            } else if (httpResponse.getCode() == 200) {
                response.setSuccess(true);
            } else {
                String responseData = new String(httpResponse.getData());
                response = UserPrefsResponse.createByJson(responseData, UserPrefsResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setError(e.getMessage());
        }
        return response;
    }

    /**
     * On 200, the body is parsed as a JSON array of reports. On 401, an empty result is returned
     * after the observer is notified. On any other code, null is returned, so callers must check
     * for it. An exception also returns null.
     */
    public static ReportResponse getFavoriteReports(UserCredentials credentials, UserContext userContext) {
        ReportResponse result = new ReportResponse();
        Hashtable<String, String> headers = new Hashtable<>();

        String url = String.format("%s/RESTfulServices.svc/user/userpref/reports", VMApplication.getInstance().getLoadBalanceHost());

        try {
            headers.put("content-type", "application/json");
            headers.put("ctx", userContext.toString());
            headers.put("tk", credentials.getToken());

            HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);
            if (httpResponse.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else if (httpResponse.getCode() == 200) {
                String responseData = new String(httpResponse.getData(), "UTF-8");
                // An anonymous TypeToken subclass keeps the generic List<Report> type, which Gson
                // needs to build Report elements instead of untyped maps.
                Type type = new TypeToken<List<Report>>() {
                }.getType();
                List<Report> list = new Gson().fromJson(responseData, type);
                result.setReports(list);
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    public static UserPrefsResponse setReportIconsOrder(UserCredentials credentials,
                                                        UserContext userContext,
                                                        List<ReportPrefOrder> postData) {
        UserPrefsResponse response = new UserPrefsResponse();
        Hashtable<String, String> headers = new Hashtable<>();

        // The user type from the context is sent as the l query parameter.
        String format = String.format("%s/RESTfulServices.svc/user/userpref/reports/setpos?l=%s",
                VMApplication.getInstance().getLoadBalanceHost(), userContext.getUsrType());
        try {
            headers.put("content-type", "application/json");
            headers.put("ctx", userContext.toString());
            headers.put("tk", credentials.getToken());

            // The request body is the text of postData.toString(), so what goes over the wire
            // depends on how the list and ReportPrefOrder render themselves.
            HttpHelper.Response httpResponse = HttpHelper.request(format, HttpHelper.RequestMethod.POST,
                    headers, postData.toString());
            // As in setFavoriteReport, a 401 returns a response that is neither successful nor
            // carries an error.
            if (httpResponse.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
                return response;
            } else if (httpResponse.getCode() == 200) {
                response.setSuccess(true);
            } else {
                String responseData = new String(httpResponse.getData());
                response = UserPrefsResponse.createByJson(responseData, UserPrefsResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setError(e.getMessage());
        }
        return response;
    }

}
