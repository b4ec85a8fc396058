/*
 * Carries one step as plain fields with getters and setters and no validation. Every text field
 * starts null until set, and Marked starts false. Fragment_stories uses step_title as the page
 * text and step_image as the image source it passes to Glide.
 */
package com.telvolin.visualscheduleandstorymaker.Model;

public class StepsModel {

    private String step_id;
    /**
     * The getter for this boolean is named getMarked, not the usual isMarked.
     */
    private boolean Marked;
    private String step_title;
    private String step_image;
    private String step_audio;
    private String step_video;
    /**
     * Both this and schedule_time are stored as strings, and this class checks no format for
     * either.
     */
    private String step_time;
    private String schedule_time;
    /**
     * Holds a schedule id as text; nothing here checks that it matches any ScheduleModel.
     */
    private String schedule_id;
    private String step_choice_board_id;

    public boolean getMarked() {
        return Marked;
    }

    public void setMarked(boolean marked) {
        Marked = marked;
    }

    public String getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(String schedule_time) {
        this.schedule_time = schedule_time;
    }

    public String getStep_id() {
        return step_id;
    }

    public void setStep_id(String step_id) {
        this.step_id = step_id;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getStep_title() {
        return step_title;
    }

    public void setStep_title(String step_title) {
        this.step_title = step_title;
    }

    public String getStep_image() {
        return step_image;
    }

    public void setStep_image(String step_image) {
        this.step_image = step_image;
    }

    public String getStep_audio() {
        return step_audio;
    }

    public void setStep_audio(String step_audio) {
        this.step_audio = step_audio;
    }

    public String getStep_time() {
        return step_time;
    }

    public void setStep_time(String step_time) {
        this.step_time = step_time;
    }

    public String getStep_video() {
        return step_video;
    }

    public void setStep_video(String step_video) {
        this.step_video = step_video;
    }

    public String getStep_choice_board_id() {
        return step_choice_board_id;
    }

    public void setStep_choice_board_id(String step_choice_board_id) {
        this.step_choice_board_id = step_choice_board_id;
    }
}
