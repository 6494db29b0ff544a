/*
 * Background task that loads the library lending history for the given credentials and puts the
 * LibraryHistoryResponse on the task result.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryHistoryResponse;

public class GetLibraryHistoryTask extends TaskBase {
    public GetLibraryHistoryTask(TaskResult callBack) {
        super(callBack);
    }

    /**
     * Only params[0] (credentials JSON) and params[1] (user context JSON) are read. Parse errors
     * or an API failure propagate out of this method as exceptions.
     */
    @Override
    protected void executeAsync(TaskResponse result, String... params) throws Exception {
        UserCredentials cred = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext ctx = UserContext.createByJson(params[1], UserContext.class);
        LibraryHistoryResponse historyResponse = LibraryApi.getMyHistory(cred, ctx);
        result.setTo(historyResponse);
    }
}
