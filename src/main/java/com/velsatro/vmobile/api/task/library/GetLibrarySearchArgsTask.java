/*
 * Background task that fetches the arguments available for library searches and puts the
 * LibraryArgsResponse on the task result.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryArgsResponse;

public class GetLibrarySearchArgsTask extends TaskBase {
    public GetLibrarySearchArgsTask(TaskResult callBack) {
        super(callBack);
    }

    /**
     * Needs credentials JSON at params[0] and user context JSON at params[1]. No other input goes
     * into LibraryApi.getSearchArgs, so the result depends only on the caller's identity.
     */
    @Override
    protected void executeAsync(TaskResponse result, String... params) throws Exception {
        UserCredentials cred = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext ctx = UserContext.createByJson(params[1], UserContext.class);
        LibraryArgsResponse response = LibraryApi.getSearchArgs(cred, ctx);
        result.setTo(response);
    }
}
