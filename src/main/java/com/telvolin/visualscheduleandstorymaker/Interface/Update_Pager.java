package com.telvolin.visualscheduleandstorymaker.Interface;

/**
 * Declares one callback that takes no arguments and returns nothing.
 */
public interface Update_Pager {
    void change_page();
}
