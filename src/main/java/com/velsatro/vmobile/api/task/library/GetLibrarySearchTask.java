/*
 * Background task that runs a library search described by a JSON request and puts the
 * LibrarySearchResponse on the task result.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibrarySearchRequest;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;

public class GetLibrarySearchTask extends TaskBase {
    public GetLibrarySearchTask(TaskResult callBack) {
        super(callBack);
    }

    /**
     * All three params are JSON: credentials, user context, then a LibrarySearchRequest. Each is
     * parsed in that order, so an invalid request string throws only after the first two parse
     * successfully.
     */
    @Override
    protected void executeAsync(TaskResponse result, String... params) throws Exception {
        UserCredentials cred = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext ctx = UserContext.createByJson(params[1], UserContext.class);
        LibrarySearchRequest request = LibrarySearchRequest.createByJson(params[2], LibrarySearchRequest.class);
        LibrarySearchResponse response = LibraryApi.doSearch(cred, ctx, request);
        result.setTo(response);
    }
}
