/*
 * Builds one form field description from a JSON object, including its list of lookup values, and
 * exposes every value through plain getters and setters. The JSON constructor reads each key with
 * the lenient opt methods, so a missing or mistyped key never throws; numeric keys fall back to
 * NaN and DisplayOrder to 0. LookupValues may arrive either as an array or as a single object, and
 * both shapes end up in the same list.
 */
package com.velsatro.vmobile.api.to.ia.request.params;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fields {

	private String id;
	/**
	 * Never null after the JSON constructor, though possibly empty; the no-argument constructor
	 * leaves it null until setLookupValues is called.
	 */
	private ArrayList<LookupValues> lookupValues;
	private double required;
	private double type;
	private double maxLength;
	private String name;
	private int displayOrder;
	private double visible;
	private String value;

	public Fields() {}
	public Fields(JSONObject json) {
		id = json.optString("Id");
		lookupValues = new ArrayList<LookupValues>();
		JSONArray arrayLookupValues = json.optJSONArray("LookupValues");
		if(arrayLookupValues != null) {
			int lookupValuesLength = arrayLookupValues.length();
			for(int i = 0; i < lookupValuesLength; i++) {
				// Array elements that are not JSON objects yield null here and are skipped, so the
				// list can be shorter than the array.
				JSONObject item = arrayLookupValues.optJSONObject(i);
				if(item != null) {
					lookupValues.add(new LookupValues(item));
				}
			}
		}else {
			JSONObject item = json.optJSONObject("LookupValues");
			if(item != null) {
				lookupValues.add(new LookupValues(item));
			}
		}
		required = json.optDouble("Required");
		type = json.optDouble("Type");
		maxLength = json.optDouble("MaxLength");
		name = json.optString("Name");
		displayOrder = json.optInt("DisplayOrder");
		visible = json.optDouble("Visible");
		value = json.optString("Value");
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public ArrayList<LookupValues> getLookupValues() {
		return lookupValues;
	}
	public void setLookupValues(ArrayList<LookupValues> lookupValues) {
		this.lookupValues = lookupValues;
	}
	public double getRequired() {
		return required;
	}
	public void setRequired(double required) {
		this.required = required;
	}
	public double getType() {
		return type;
	}
	public void setType(double type) {
		this.type = type;
	}
	public double getMaxLength() {
		return maxLength;
	}
	public void setMaxLength(double maxLength) {
		this.maxLength = maxLength;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	public double getVisible() {
		return visible;
	}
	public void setVisible(double visible) {
		this.visible = visible;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
