/*
 * Base for main-thread callbacks whose onRun body is skipped once onDestroy has set the service's
 * stopped flag.
 */
package com.leo.push;

/**
 * for task running with stopping check
 * 
 */
abstract class GuardedTask implements Runnable {
  protected abstract void onRun();

  final PushService service;

  GuardedTask(PushService pushService) {
    service = pushService;
  }

  @Override
  public final void run() {
    if (!service.stopped) {
      onRun();
    }
  }
}
