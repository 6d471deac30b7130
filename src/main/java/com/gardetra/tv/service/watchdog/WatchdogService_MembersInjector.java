/*
 * Fills the memoryMonitor and networkMonitor fields of an already constructed WatchdogService from
 * two providers. injectMembers asks each provider for a value at call time and hands it to a
 * static setter, and those setters can also be called directly with objects the caller already
 * holds.
 */
package com.gardetra.tv.service.watchdog;

import com.gardetra.tv.util.MemoryMonitor;
import com.gardetra.tv.util.NetworkMonitor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WatchdogService_MembersInjector implements MembersInjector<WatchdogService> {
  private final Provider<MemoryMonitor> memoryMonitorProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  public WatchdogService_MembersInjector(Provider<MemoryMonitor> memoryMonitorProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    this.memoryMonitorProvider = memoryMonitorProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  public static MembersInjector<WatchdogService> create(
      Provider<MemoryMonitor> memoryMonitorProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    return new WatchdogService_MembersInjector(memoryMonitorProvider, networkMonitorProvider);
  }

  @Override
  public void injectMembers(WatchdogService instance) {
    // The memory monitor is set before the network monitor, and each provider's get() runs again
    // on every injection, so the provider decides whether instances are shared.
    injectMemoryMonitor(instance, memoryMonitorProvider.get());
    injectNetworkMonitor(instance, networkMonitorProvider.get());
  }

  public static void injectMemoryMonitor(WatchdogService instance,
      MemoryMonitor memoryMonitor) {
    instance.memoryMonitor = memoryMonitor;
  }

  public static void injectNetworkMonitor(WatchdogService instance,
      NetworkMonitor networkMonitor) {
    instance.networkMonitor = networkMonitor;
  }
}
