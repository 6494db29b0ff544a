/*
 * Saves a new order for the favorite report icons: executeAsync rebuilds the credentials, user
 * context and an UpdateIconsOrderRequest from JSON, sends only the request's new orders to
 * UserPrefsApi.setReportIconsOrder, and stores the UserPrefsResponse on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.favorites;

import com.velsatro.vmobile.api.UserPrefsApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.favorites.UpdateIconsOrderRequest;
import com.velsatro.vmobile.api.to.favorites.UserPrefsResponse;

public class SetFavoriteReportIconsOrderTask extends TaskBase {

    public SetFavoriteReportIconsOrderTask(TaskResult callBack) {
        super(callBack);

    }
    /**
     * @param taskResponse taskResponse
     * @param params   Parametros
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {

        // Params are positional: 0 credentials JSON, 1 user context JSON, 2 an
        // UpdateIconsOrderRequest JSON.
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        UpdateIconsOrderRequest orders = UpdateIconsOrderRequest.createByJson(params[2], UpdateIconsOrderRequest.class);
        // Only getNewOrders() reaches the API; any other field in the request is dropped here.
        UserPrefsResponse response =  UserPrefsApi.setReportIconsOrder(credentials, userContext, orders.getNewOrders());
        taskResponse.setTo(response);

    }


}
