/*
 * ActivityC implements this, supplying the method that fills a MainActivity's members.
 */
package com.gardetra.tv;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
