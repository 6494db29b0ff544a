/*
 * Fetches the signed-in user's profile and uploads a photo for it against the API host. Both
 * methods send the context and token as ctx and tk headers and tag the URL with the person type as
 * the l parameter. Both return null instead of throwing: on a 401, which is also reported to the
 * global observer as an expired token, and on any exception, which is only printed. A non-null
 * result means the body parsed into the response object.
 */
package com.velsatro.vmobile.api;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.profile.ProfileInfoResponse;
import com.velsatro.vmobile.api.to.profile.ProfileUploadResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.HttpHelper.RequestMethod;
import com.velsatro.vmobile.helper.HttpHelper.Response;

import java.io.File;
import java.util.Hashtable;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public final class ProfileApi {

    /**
     * The URL is built before the try block, so a null creds throws out of the method, while every
     * later failure yields null. For example, an API host of h and person type 2 give
     * h/api/user/profile?l=2.
     */
    public static ProfileInfoResponse getMyProfile(UserCredentials creds, UserContext ctx) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        ProfileInfoResponse response = null;
        String requestUrl = String.format("%s/api/user/profile?l=%s", VMApplication.getInstance().getApiHost(), creds.getPersonType());
        try {
            headers.put("content-type",  "application/json; charset=utf-8");
            headers.put("ctx",           ctx.toString());
            headers.put("tk",            creds.getToken());
            Response resp = HttpHelper.request(requestUrl, RequestMethod.GET, headers, null);
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                // A non-401 reply with no body also returns null, as does text that JSONObject or
                // the response constructor rejects.
                if(resp.getData() != null) {
                    String responseData = new String(resp.getData());
                    response = new ProfileInfoResponse(new JSONObject(responseData));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Sends the file as multipart form data through the shared HttpClient directly rather than
     * HttpHelper.request, attaching the same ctx and tk headers with HttpHelper.addHeaders. A
     * missing file or an unreadable reply ends in the catch and returns null.
     */
    public static ProfileUploadResponse uploadPhoto(UserCredentials creds, UserContext ctx, String filePath) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        ProfileUploadResponse response = null;
        String requestUrl = String.format("%s/api/photo/upload?l=%s", VMApplication.getInstance().getApiHost(), creds.getPersonType());
        try {
            File imageFile = new File(filePath);
            Part[] parts = new Part[] {
                    new StringPart("param_name", "value"),
                    new FilePart(imageFile.getName(), imageFile)
            };
            HttpPost post = new HttpPost(requestUrl);
            headers.put("ctx", ctx.toString());
            headers.put("tk",  creds.getToken());
            HttpHelper.addHeaders(headers, post);
            MultipartEntity entity = new MultipartEntity(parts, post.getParams());
            post.setEntity(entity);
            HttpClient httpClient = HttpHelper.getHttpClient();
            Response resp = HttpHelper.getResponse(httpClient.execute(post));
            if(resp.getCode() == 401) {
                VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
            } else {
                String responseData = new String(resp.getData());
                JSONObject responseObject = new JSONObject(responseData);
                response = new ProfileUploadResponse(responseObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
