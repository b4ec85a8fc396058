package com.telvolin.visualscheduleandstorymaker.Interface;

/**
 * Declares two callbacks, each taking one String argument from the caller.
 */
public interface Callback_stories {
    void callbackUpdateAdapter(String value);
    void callbackToChangePager(String page_position);
}
