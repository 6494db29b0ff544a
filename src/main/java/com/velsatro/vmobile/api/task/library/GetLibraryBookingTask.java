/*
 * Background task that loads the bookings tied to the given credentials and puts the
 * LibraryBookingResponse on the task result.
 */
package com.velsatro.vmobile.api.task.library;

import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryBookingResponse;

public class GetLibraryBookingTask extends TaskBase {
    public GetLibraryBookingTask(TaskResult callBack) {
        super(callBack);
    }

    /**
     * Reads only params[0] as credentials JSON and params[1] as user context JSON. Any further
     * entries are ignored, and the parsed pair goes straight to LibraryApi.getMyBooking.
     */
    @Override
    protected void executeAsync(TaskResponse result, String... params) throws Exception {
        UserCredentials cred = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext ctx = UserContext.createByJson(params[1], UserContext.class);
        LibraryBookingResponse response = LibraryApi.getMyBooking(cred, ctx);
        result.setTo(response);
    }
}
