/*
 * Holds the event sub-object of a DiscItems: subtype id, workload, id, blocks-time text and an
 * active flag. The constructor accepts null, which DiscItems passes when the key is absent, and
 * then leaves every field at its Java default.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import org.json.JSONObject;

public class Event {

    private String subTypeId;
    /**
     * Uses optDouble, so a present object without "WorkLoad" gives NaN, while a null object leaves
     * 0.0; code summing workloads must tell these apart.
     */
    private double workLoad;
    private String id;
    private String blocksTime;
    private boolean active;

    public Event() {
    }

    public Event(JSONObject json) {
        // The "Event" object may be missing from the response
        if(json == null){
            return;
        }
        subTypeId = json.optString("SubTypeId");
        workLoad = json.optDouble("WorkLoad");
        id = json.optString("Id");
        blocksTime = json.optString("BlocksTime");
        // A missing or non-boolean "Active" reads as false.
        active = json.optBoolean("Active");
    }

    public String getSubTypeId() {
        return this.subTypeId;
    }

    public void setSubTypeId(String subTypeId) {
        this.subTypeId = subTypeId;
    }

    public double getWorkLoad() {
        return this.workLoad;
    }

    public void setWorkLoad(double workLoad) {
        this.workLoad = workLoad;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBlocksTime() {
        return this.blocksTime;
    }

    public void setBlocksTime(String blocksTime) {
        this.blocksTime = blocksTime;
    }

    public boolean getActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
