/*
 * Represents one ticket read from JSON: descriptive text, dates, status, identifiers, current
 * step, an interaction flag and its Parameters. Every text key passes through an isNull check, so
 * callers must expect null for any absent or JSON-null value, while the JSON constructor always
 * creates the parameter list. Dates stay as the raw strings received, and nothing here parses
 * them.
 */
package com.velsatro.vmobile.api.to.ia.ticket;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tickets extends To{

	private String request;
	private String discussion;
	private String closingDate;
	private String solution;
	private String status;
	/**
	 * id and idUI are read from separate keys, Id and IdUI, and are stored independently.
	 */
	private String id, idUI;
	private String openDate;
	private String name;
	private String currentStep;
	private double allowInteraction;
	private ArrayList<Parameters> parameters;
	
	/**
	 * Leaves every field at its Java default, including a null parameters list.
	 */
	public Tickets() {}
	public Tickets(JSONObject json) {
		// A key present with a non-string value is still converted to its string form by
		// optString.
		request = json.isNull("Request") ? null : json.optString("Request");
		discussion = json.isNull("Discussion") ? null : json.optString("Discussion");
		closingDate = json.isNull("ClosingDate") ? null : json.optString("ClosingDate");
		solution = json.isNull("Solution") ? null : json.optString("Solution");
		status = json.isNull("Status") ? null : json.optString("Status");
		id = json.isNull("Id") ? null : json.optString("Id");
		idUI = json.isNull("IdUI") ? null : json.optString("IdUI");
		openDate = json.isNull("OpenDate") ? null : json.optString("OpenDate");
		name = json.isNull("Name") ? null : json.optString("Name");
		currentStep = json.isNull("CurrentStep") ? null : json.optString("CurrentStep");
		// A missing or non-numeric AllowInteraction becomes NaN, which compares false against
		// every number, including itself.
		allowInteraction = json.optDouble("AllowInteraction");
		parameters = new ArrayList<Parameters>();
		// Parameters may be an array or a single object; non-object array elements are skipped,
		// and an absent key leaves the list empty.
		JSONArray arrayParameters = json.optJSONArray("Parameters");
		if(arrayParameters != null) {
			int parametersLength = arrayParameters.length();
			for(int i = 0; i < parametersLength; i++) {
				JSONObject item = arrayParameters.optJSONObject(i);
				if(item != null) {
					parameters.add(new Parameters(item));
				}
			}
		}else {
			JSONObject item = json.optJSONObject("Parameters");
			if(item != null) {
				parameters.add(new Parameters(item));
			}
		}
	}
	
	public String getRequest() {
		return request;
	}
	public void setRequest(String request) {
		this.request = request;
	}
	public String getDiscussion() {
		return discussion;
	}
	public void setDiscussion(String discussion) {
		this.discussion = discussion;
	}
	public String getClosingDate() {
		return closingDate;
	}
	public void setClosingDate(String closingDate) {
		this.closingDate = closingDate;
	}
	public String getSolution() {
		return solution;
	}
	public void setSolution(String solution) {
		this.solution = solution;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOpenDate() {
		return openDate;
	}
	public void setOpenDate(String openDate) {
		this.openDate = openDate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getAllowInteraction() {
		return allowInteraction;
	}
	public void setAllowInteraction(double allowInteraction) {
		this.allowInteraction = allowInteraction;
	}
	/**
	 * Returns the live list, so additions made by callers show up in this ticket.
	 */
	public ArrayList<Parameters> getParameters() {
		return parameters;
	}
	public void setParameters(ArrayList<Parameters> parameters) {
		this.parameters = parameters;
	}
	public String getIdUI() {
		return idUI;
	}
	public void setIdUI(String idUI) {
		this.idUI = idUI;
	}
	public String getCurrentStep() {
		return currentStep;
	}
	public void setCurrentStep(String currentStep) {
		this.currentStep = currentStep;
	}
}
