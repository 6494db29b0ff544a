/*
 * Wraps three GET calls to the course-material endpoints under RESTfulServices.svc on the
 * load-balance host. Each call sends the user context as the ctx header and the token as tk, then
 * maps the JSON body to a typed response through createByJson. The service-status check returns a
 * prefilled failure object when nothing usable comes back. The other two calls return null
 * instead, and on HTTP 401 they first report the expired token to the application's global
 * observer.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.FileServiceEnabledResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.api.to.material.GetClassDisciplinesResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

public final class CourseMaterialApi {

	/**
	 * The fields set before the request act as the failure result: when the body is empty or any
	 * step in the try block throws, callers get this object with success and fileServiceEnabled
	 * false rather than null.
	 */
	public static FileServiceEnabledResponse isFileServiceEnabled(UserCredentials userCredentials, UserContext userContext) {

		Hashtable<String, String> headers = new Hashtable<String, String>();
		// The two context codes become path segments and the person type becomes the l parameter,
		// so host H, codes 10 and 20 and type 1 give
		// H/RESTfulServices.svc/user/dm/status/10/20?format=json&l=1.
		String url = String.format("%s/RESTfulServices.svc/user/dm/status/%s/%s?format=json&l=%s", VMApplication.getInstance().getLoadBalanceHost(), userContext.getCodPerlet(), userContext.getCodHabilitacaoFilial(), userCredentials.getPersonType());

		FileServiceEnabledResponse response = new FileServiceEnabledResponse();
		response.setSuccess(false);
		response.setFileServiceEnabled(false);
		response.setError("Ocorreu um erro inesperado");
		response.setWarning("Ocorreu um erro inesperado");
		try {

			// Hashtable rejects null values, so a null context string or token throws here, and
			// the catch leaves the default failure response in place.
			headers.put("ctx", userContext.toString());
			headers.put("tk", userCredentials.getToken());
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);

			// No status code is checked in this method, so any body that arrives, a 401 reply
			// included, is handed to the parser.
			if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				response = FileServiceEnabledResponse.createByJson(jsonString, FileServiceEnabledResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Returns a non-null result only when a body is received and parsed; a 401, an empty body or
	 * any exception in the try block all give null.
	 */
	public static GetClassDisciplinesResponse getClassDisciplines(UserCredentials userCredentials, UserContext userContext) {

		GetClassDisciplinesResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/RESTfulServices.svc/user/dm/classdisc/%s/%s?format=json&l=%s", VMApplication.getInstance().getLoadBalanceHost(), userContext.getCodPerlet(), userContext.getCodHabilitacaoFilial(), userCredentials.getPersonType());

		try {
			headers.put("tk", userCredentials.getToken());
			headers.put("ctx", userContext.toString());
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);
			// On 401 the body is not read: the global observer is told that the token expired and
			// null goes back to the caller.
			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				response = GetClassDisciplinesResponse.createByJson(jsonString, GetClassDisciplinesResponse.class);
			}
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}

		return response;
	}
	
	/**
	 * Keeps the same null-on-failure contract as getClassDisciplines, but codTurmaDisc in the path
	 * picks the records, e.g. .../classdisc/files/55?format=json&l=1; the ctx header still carries
	 * the full context.
	 */
	public static ClassDisciplineFileListResponse getClassDisciplineFileList(UserCredentials userCredentials, UserContext userContext, String codTurmaDisc) {

		ClassDisciplineFileListResponse response = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format("%s/RESTfulServices.svc/user/dm/classdisc/files/%s?format=json&l=%s", VMApplication.getInstance().getLoadBalanceHost(), codTurmaDisc, userCredentials.getPersonType());

		try {
			headers.put("tk", userCredentials.getToken());
			headers.put("ctx", userContext.toString());
			HttpHelper.Response httpResponse = HttpHelper.request(url, HttpHelper.RequestMethod.GET, headers, null);
			if (httpResponse.getCode() == 401) {
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return response;
			}
			if (httpResponse.getData() != null) {
				String jsonString = new String(httpResponse.getData());
				response = ClassDisciplineFileListResponse.createByJson(jsonString, ClassDisciplineFileListResponse.class);
			}
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}

		return response;
	}
}
