/*
 * Background task that cancels a library booking through LibraryApi.doCancelBooking and puts the
 * LibraryResponse on the task result.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryResponse;

public class SetLibraryBookingCancelTask extends TaskBase {
    public SetLibraryBookingCancelTask(TaskResult callBack) {
        super(callBack);
    }

    /**
     * params[0] and params[1] are credentials and user context JSON. params[2] names the booking
     * to cancel and is passed on as an unparsed string; a missing entry throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected void executeAsync(TaskResponse result, String... params) throws Exception {
        UserCredentials cred = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext ctx = UserContext.createByJson(params[1], UserContext.class);
        LibraryResponse response = LibraryApi.doCancelBooking(cred, ctx, params[2]);
        result.setTo(response);
    }
}
