/*
 * Background task that loads the current borrows for the given credentials and puts the
 * LibraryBorrowResponse on the task result.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryBorrowResponse;

public class GetLibraryBorrrowsTask extends TaskBase {

    public GetLibraryBorrrowsTask(TaskResult callback) {
        super(callback);
    }

    /**
     * params[0] is credentials JSON and params[1] is user context JSON. Both are parsed before the
     * API call, so a malformed string fails here, before any request to LibraryApi.getMyBorrows.
     */
    @Override
    protected void executeAsync(TaskResponse result, String... params) throws Exception {
        UserCredentials cred = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext ctx = UserContext.createByJson(params[1], UserContext.class);
        LibraryBorrowResponse borrowResponse = LibraryApi.getMyBorrows(cred, ctx);
        result.setTo(borrowResponse);
    }
}
