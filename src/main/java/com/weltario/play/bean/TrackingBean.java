/*
 * Mutable event record that is filled through setters, one event per object, with getters for the
 * sender to read back.
 */
package com.weltario.play.bean;

/**
 * One tracking event sent to the server by TrackingReporter.
 */
public class TrackingBean {
    private String actionId;
    /**
     * action and actionId are two separate strings and are set independently of each other.
     */
    private String action;
    private long time;
    private String machineId;
    /**
     * An int, so a new object reads 0 until a user id is set.
     */
    private int userid;
    /**
     * A single string, so any structured event detail has to be encoded into it before it is set.
     */
    private String trackData;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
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
