/*
 * Lists the package names of installed apps, optionally leaving out system apps and this app.
 */
package jp.co.obmelin.game.selection.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;

/**
 * 端末情報のユーティリティ
 */
public class AndroidUtility {

	/**
	 * インストール済みアプリケーションのパッケージ名一覧
	 * @param includeSystem システムアプリを含めるか
	 * @param includeSelf 自身を含めるか
	 */
	public static ArrayList<String> returnInstallApplicationPackageName(Context context,
			boolean includeSystem, boolean includeSelf) {
		ArrayList<String> packageNames = new ArrayList<String>();
		// Flag 0 asks for no extra metadata; only the package name and the flags are used.
		for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
			// System apps are detected by FLAG_SYSTEM on each ApplicationInfo.
			if (!includeSystem && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			if (!includeSelf && info.packageName.equals(context.getPackageName())) {
				continue;
			}
			packageNames.add(info.packageName);
		}
		return packageNames;
	}
}
