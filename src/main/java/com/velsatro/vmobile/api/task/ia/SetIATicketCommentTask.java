/*
 * Adds a comment to a ticket: an IATicketComment built from the third argument is sent through
 * IApplicationApi.addTicketCommet, and the returned IATicketResponse, the same type the ticket
 * listing yields, is stored in the task response.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.ticket.IATicketResponse;
import com.velsatro.vmobile.api.to.ia.ticket.add.IATicketComment;

public class SetIATicketCommentTask extends TaskBase {

	public SetIATicketCommentTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {

		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// All three conversions run before addTicketCommet is called; an exception from any of
		// them leaves taskResponse unset and propagates out.
		IATicketComment comment = IATicketComment.createByJson(params[2], IATicketComment.class);

		IATicketResponse response = IApplicationApi.addTicketCommet(credential, userContext, comment);

		taskResponse.setTo(response);
	}
}
