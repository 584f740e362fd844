/*
 * Builds a PatchUploadTrigger for the center on the upload executor thread.
 */
package com.leo.analytics.cache;

/**
 * 启动时在后台线程创建上传触发器
 *
 */
final class StartupTask implements Runnable
{

	private DataCenter center;

	StartupTask(DataCenter center)
	{
		this.center=center;
	}

	@Override
	public final void run()
	{
        // 初始化上传触发器
        new PatchUploadTrigger(center.app, center);
    }

}
