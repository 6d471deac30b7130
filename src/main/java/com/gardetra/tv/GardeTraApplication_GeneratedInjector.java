/*
 * SingletonC implements this, supplying the method that fills the application's members.
 */
package com.gardetra.tv;

public interface GardeTraApplication_GeneratedInjector {
  void injectGardeTraApplication(GardeTraApplication gardeTraApplication);
}
