package com.leo.leoadlib;

/**
 * The daily config refresh, run on ConfigRefresher's pool: collects the parameters, then
 * ConfigRefreshCallback loads the config with them.
 */
class RefreshTask implements Runnable {
    final ConfigRefresher refresher;

    RefreshTask(ConfigRefresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        refresher.fillParams(refresher.context, new ConfigRefreshCallback(this));
    }
}
