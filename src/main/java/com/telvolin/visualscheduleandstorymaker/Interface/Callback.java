/*
 * MainScreen implements both callbacks: parent mode on, or the settings dialog.
 */
package com.telvolin.visualscheduleandstorymaker.Interface;

public interface Callback {
  void callbackToActivity();
  void callbackToActivity_Setting();
}
