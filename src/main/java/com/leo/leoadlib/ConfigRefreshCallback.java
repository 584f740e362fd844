/*
 * Once a task completes, loads configuration using the owning task's refresher context, app id and
 * collected params, then saves the current time as the refresh time.
 */
package com.leo.leoadlib;

import com.leo.leoadlib.ioc.ConfigLoader;

class ConfigRefreshCallback
  implements CompletionCallback
{
  final RefreshTask owner;
  
  ConfigRefreshCallback(RefreshTask owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onComplete()
  {
    ConfigLoader loader = ConfigLoader.create(owner.refresher.context, owner.refresher.appId);
    loader.load(owner.refresher.params);
    owner.refresher.prefs.saveRefreshTime(System.currentTimeMillis());
  }
}
