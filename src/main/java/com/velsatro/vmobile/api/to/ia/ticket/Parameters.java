/*
 * Describes one ticket parameter parsed from JSON: identity, lookup values, numeric flags and
 * limits, display order, name and current value. It has the same shape as the request form field,
 * but DisplayOrder is kept as a double and Name and Value are null-aware. Numeric keys use
 * optDouble, so a missing or non-numeric entry becomes NaN rather than zero; test with
 * Double.isNaN, not ==.
 */
package com.velsatro.vmobile.api.to.ia.ticket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parameters {

	private String id;
	private ArrayList<LookupValues> lookupValues;
	private double required;
	private double type;
	private double maxLength;
	private String name;
	private double displayOrder;
	private double visible;
	private String value;

	public Parameters() {}
	public Parameters(JSONObject json) {
		id = json.optString("Id");
		lookupValues = new ArrayList<LookupValues>();
		// LookupValues is read as an array first and otherwise as a single object, so both shapes
		// produce a list; the list is never null after this constructor.
		JSONArray arrayLookupValues = json.optJSONArray("LookupValues");
		if(arrayLookupValues != null) {
			int lookupValuesLength = arrayLookupValues.length();
			for(int i = 0; i < lookupValuesLength; i++) {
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
		// isNull is true both for an absent key and for JSON null, so either case stores a Java
		// null instead of a string.
		name = json.isNull("Name") ? null : json.optString("Name");
		displayOrder = json.optDouble("DisplayOrder");
		visible = json.optDouble("Visible");
		value = json.isNull("Value") ? null : json.optString("Value");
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
	public double getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(double displayOrder) {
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
