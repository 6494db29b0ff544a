/*
 * Two tasks for favorite reports. AddFavoriteReportTask rebuilds credentials, user context and a
 * Report from JSON and calls UserPrefsApi.setFavoriteReport with a flag telling whether to add it,
 * storing the UserPrefsResponse. The nested GetFavoritesReportsTask reads the stored favorites
 * with UserPrefsApi.getFavoriteReports and sets the ReportResponse on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.favorites;

import com.velsatro.vmobile.api.UserPrefsApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.favorites.UserPrefsResponse;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportResponse;

public class AddFavoriteReportTask extends TaskBase {

    public AddFavoriteReportTask(TaskResult callBack) {
        super(callBack);

    }
    /**
     * @param taskResponse taskResponse
     * @param params   Parametros
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {

        // Params are positional: 0 credentials JSON, 1 user context JSON, 2 the report JSON, 3 the
        // add flag as text.
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        Report report = Report.createByJson(params[2], Report.class);
        // Boolean.parseBoolean yields true only for "true" in any letter case; "TRUE" gives true,
        // while "1", "yes" or null all give false, so setFavoriteReport receives false for those.
        Boolean add = Boolean.parseBoolean(params[3]);
        UserPrefsResponse response =  UserPrefsApi.setFavoriteReport(credentials, userContext, report, add);
        taskResponse.setTo(response);

    }

    /**
     * Static nested task, created on its own with its own callback; it needs no instance of the
     * outer task.
     */
    public static class GetFavoritesReportsTask extends TaskBase {


        public GetFavoritesReportsTask(TaskResult callBack) {
            super(callBack);

        }
        /**
         * @param taskResponse taskResponse
         * @param params   Parametros
         */
        @Override
        protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {

            UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
            UserContext userContext = UserContext.createByJson(params[1], UserContext.class);

            // Only params 0 (credentials JSON) and 1 (user context JSON) are read.
            ReportResponse  reportResponse = UserPrefsApi.getFavoriteReports(credentials, userContext);

            taskResponse.setTo(reportResponse);

        }

    }
}
