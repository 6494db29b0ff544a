package com.velsatro.vmobile.api.to.ia.request.send;

import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.ia.request.Childs;
import com.velsatro.vmobile.api.to.ia.request.params.IAParamResponse;

/**
 * A ticket that still needs its fields filled in: the request type, the fields the backend asks
 * for and the ticket built so far. Travels to the detail screen as JSON.
 */
public class IARequestTicketData extends To {

	private IAParamResponse fields;
	private Childs requestType;
	private IARequestTicket selectedRequest;

	public IAParamResponse getFields() {
		return fields;
	}
	public void setFields(IAParamResponse fields) {
		this.fields = fields;
	}
	public Childs getRequestType() {
		return requestType;
	}
	public void setRequestType(Childs requestType) {
		this.requestType = requestType;
	}
	public IARequestTicket getSelectedRequest() {
		return selectedRequest;
	}
	public void setSelectedRequest(IARequestTicket selectedRequest) {
		this.selectedRequest = selectedRequest;
	}
}
