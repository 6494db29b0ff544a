/*
 * Parses a JSON object into a group with a Name, an Id and a list of Childs. Each entry is built
 * by the Childs constructor, which in turn parses its own nested lists. Childs is read as an array
 * of objects or as a single object, and is left empty otherwise.
 */
package com.velsatro.vmobile.api.to.ia.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Groups {
	private ArrayList<Childs> childs;
	private String name;
	private String id;
	
	public Groups(){
	}
	
	
	 public Groups(JSONObject json) {
		 
		 // The list is created first, so it is empty rather than null when Childs is absent.
		 this.childs = new ArrayList<Childs>();
	     JSONArray array = json.optJSONArray("Childs");
	     
	     int length = 0;
	     if (array != null)
	     {
	     	length = array.length();
	     	for (int i = 0; i < length; i++) {
	     		JSONObject obj_profile = array.optJSONObject(i); 
	     		
	     		if (obj_profile != null)
	     			this.childs.add(new Childs(obj_profile));
	     	}
	     }
	     else
	     {
	     	JSONObject obj_profile = json.optJSONObject("Childs");
	     	if (obj_profile != null) 
	     		this.childs.add(new Childs(obj_profile));
	     }
	     
	     this.name = json.optString("Name");
	     this.id = json.optString("Id");    
	}
	
	public ArrayList<Childs> getChilds() {
		return childs;
	}
	
	public void setChilds(ArrayList<Childs> childs) {
		this.childs = childs;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
}
