/*
 * Background task that looks up copy details for one library book and puts the
 * LibraryCopiesResponse on the task result.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryCopiesResponse;

public class GetLibraryBookInfoTask extends TaskBase {
    public GetLibraryBookInfoTask(TaskResult callBack) {
        super(callBack);
    }

    /**
     * Expects credentials JSON in params[0], user context JSON in params[1] and a book key in
     * params[2], which is passed to LibraryApi.getBookInfo unparsed; fewer entries throw
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected void executeAsync(TaskResponse result, String... params) throws Exception {
        UserCredentials cred = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext ctx = UserContext.createByJson(params[1], UserContext.class);
        LibraryCopiesResponse bookInfo = LibraryApi.getBookInfo(cred, ctx, params[2]);
        result.setTo(bookInfo);
    }
}
