/*
 * Builds one item from a JSON object: a numeric JustificationRequired, several text fields and two
 * nested lists, DeliveryPlaces and Services. Each list takes every object in an array, or a single
 * object as a one-element list, and otherwise stays empty. GuideLines, JustificationText,
 * AgreementText and Description stay null for an absent or JSON-null key. Id and Name are read
 * with optString alone and so are never null.
 */
package com.velsatro.vmobile.api.to.ia.request;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Childs extends To{
	private double justificationRequired;
	private String id;
	private String guideLines;
	private String justificationText;
	private ArrayList<DeliveryPlaces> deliveryPlaces;
	private String name;
	private String agreementText;
	private String description;
	private ArrayList<Services> services;
	
	
	public Childs(){
	}
	
	
	 public Childs(JSONObject json) {
	    	  // A missing or non-numeric JustificationRequired becomes NaN, not 0.
	    	  this.justificationRequired = json.optDouble("JustificationRequired");
	  
	    	  this.id = json.optString("Id");
	    	  // The isNull guard keeps absence visible: a missing GuideLines gives null here,
	    	  // whereas plain optString would return a string.
	    	  this.guideLines = json.isNull("GuideLines") ? null : json.optString("GuideLines");
	    	  this.justificationText = json.isNull("JustificationText") ? null : json.optString("JustificationText");
	 
	    	  // The list is created before parsing, so getDeliveryPlaces returns an empty list
	    	  // rather than null when the key is missing.
	    	  this.deliveryPlaces = new ArrayList<DeliveryPlaces>();
	     JSONArray array = json.optJSONArray("DeliveryPlaces");
	     
	     int length = 0;
	     if (array != null)
	     {
	     	length = array.length();
	     	for (int i = 0; i < length; i++) {
	     		JSONObject obj_profile = array.optJSONObject(i); 
	     		
	     		if (obj_profile != null)
	     			this.deliveryPlaces.add(new DeliveryPlaces(obj_profile));
	     	}
	     }
	     else
	     {
	     	// This branch runs when DeliveryPlaces is not an array. An object becomes the sole
	     	// entry, and any other value adds nothing.
	     	JSONObject obj_profile = json.optJSONObject("DeliveryPlaces");
	     	if (obj_profile != null) 
	     		this.deliveryPlaces.add(new DeliveryPlaces(obj_profile));
	     }
	     
	     
	    	  this.name = json.optString("Name");
	    	  this.agreementText = json.isNull("AgreementText") ? null : json.optString("AgreementText");
	    	  this.description = json.isNull("Description") ? null : json.optString("Description");
	    	  this.services = new ArrayList<Services>();
	     // The array variable is reused for Services, and length is set again below before the
	     // second loop.
	     array = json.optJSONArray("Services");
	     
	     length = 0;
	     if (array != null)
	     {
	     	length = array.length();
	     	for (int i = 0; i < length; i++) {
	     		JSONObject obj_profile = array.optJSONObject(i); 
	     		
	     		if (obj_profile != null)
	     			this.services.add(new Services(obj_profile));
	     	}
	     }
	     else
	     {
	     	// Same fallback as for DeliveryPlaces: one object gives one Services entry.
	     	JSONObject obj_profile = json.optJSONObject("Services");
	     	if (obj_profile != null) 
	     		this.services.add(new Services(obj_profile));
	     }
	     
	  	}
	 
	 public double getJustificationRequired() {
		 return justificationRequired;
	 }

	 public void setJustificationRequired(double justificationRequired) {
		 this.justificationRequired = justificationRequired;
	 }
		 
	 public String getId() {
		 return id;
	 }
		 
	 public void setId(String id) {
		 this.id = id;
	 }
	
	 public String getGuideLines() {
		 return guideLines;
	 }
	
	 public void setGuideLines(String guideLines) {
		 this.guideLines = guideLines;
	 }
	
	 public String getJustificationText() {
		 return justificationText;
	 }

	 public void setJustificationText(String justificationText) {
		 this.justificationText = justificationText;
	 }
	
	 /**
	  * Returns the field itself, so changes the caller makes to the list are seen by this object.
	  */
	 public ArrayList<DeliveryPlaces> getDeliveryPlaces() {
		 return deliveryPlaces;
	 }
	
	 public void setDeliveryPlaces(ArrayList<DeliveryPlaces> deliveryPlaces) {
		 this.deliveryPlaces = deliveryPlaces;
	 }
	
	 public String getName() {
		 return name;
	 }
	
	 public void setName(String name) {
		 this.name = name;
	 }

	 public String getAgreementText() {
		 return agreementText;
	 }
	
	 public void setAgreementText(String agreementText) {
		 this.agreementText = agreementText;
	 }
	
	 public String getDescription() {
		 return description;
	 }
	
	 public void setDescription(String description) {
		 this.description = description;
	 }

	 public ArrayList<Services> getServices() {
		 return services;
	 }
	
	 public void setServices(ArrayList<Services> services) {
		 this.services = services;
	 }
	
}
