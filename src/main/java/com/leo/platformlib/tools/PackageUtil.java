/*
 * Checks whether a package exists on the device through the package manager.
 */
package com.leo.platformlib.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 这里用简单的方法处理仅仅获取一下应用是否已经安装的逻辑。
 */
public class PackageUtil {

	/**
	 * A null context or empty name returns false without a lookup. A lookup that fails returns
	 * false, and the result is true only when the returned info names the same package.
	 */
	public static boolean isPackageInstalled(Context context, String packageName)
	{
		boolean installed = false;
		if (context != null && !TextUtils.isEmpty(packageName)) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				if (info != null) {
					installed = packageName.equals(info.packageName);
				}
			} catch (Exception e) {
				Debug.d(PackageUtil.class.getSimpleName(), "package not found : " + packageName);
			}
		}
		return installed;
	}

}
