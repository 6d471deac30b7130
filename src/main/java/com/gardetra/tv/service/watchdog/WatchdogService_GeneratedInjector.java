/*
 * Declares a single hook for injecting members into a WatchdogService.
 */
package com.gardetra.tv.service.watchdog;

public interface WatchdogService_GeneratedInjector {
  void injectWatchdogService(WatchdogService watchdogService);
}
