/*
 * Carries one schedule entry as seven String fields with getters and setters. Nothing is validated
 * and there are no defaults, so each value stays null until its setter runs.
 */
package com.telvolin.visualscheduleandstorymaker.Model;

public class ScheduleModel {

    private String ScheduleId;
    private String ScheduleTitle;
    /**
     * Time is kept as text, and this class enforces no format on it.
     */
    private String ScheduleTime;
    private String ScheduleImage;
    /**
     * Paid status is stored as a String, not a boolean, so it holds whatever text the caller sets.
     */
    private String isPaid;
    private String Category;
    private String Type;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getScheduleId() {
        return ScheduleId;
    }

    public void setScheduleId(String scheduleId) {
        ScheduleId = scheduleId;
    }

    public String getScheduleTitle() {
        return ScheduleTitle;
    }

    public void setScheduleTitle(String scheduleTitle) {
        ScheduleTitle = scheduleTitle;
    }

    public String getScheduleTime() {
        return ScheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        ScheduleTime = scheduleTime;
    }

    public String getScheduleImage() {
        return ScheduleImage;
    }

    public void setScheduleImage(String scheduleImage) {
        ScheduleImage = scheduleImage;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

}
