/*
 * Holds one tracking record as plain fields with getters and setters. It ties an action and its id
 * to a machine id, a user id, a time and free-form trackData.
 */
package com.weltario.play.bean;

/**
 * One record that NutsTracking sends to the server.
 */
public class TrackingBean {
    /**
     * Action name paired with actionId to identify the event.
     */
    private String action;
    private String actionId;
    /**
     * Identifies the device, separately from the numeric user id.
     */
    private String machineId;
    /**
     * Long, unlike the int userid.
     */
    private long time;
    private int userid;
    /**
     * Extra data kept as one string.
     */
    private String trackData;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getTrackData() {
        return trackData;
    }

    public void setTrackData(String trackData) {
        this.trackData = trackData;
    }
}
