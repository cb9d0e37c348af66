/*
 * Receives AndroidAdvertisingID's result on the main thread, including the empty-ID fallback after
 * failures.
 */
package jp.co.obmelin.game.selection.util;

import jp.co.obmelin.game.selection.entity.AndroidAdvertisingInfoEntity;

public interface AndroidAdvertisingInfoCallback {
	void onSuccessAndroidAdvertisingInfo(AndroidAdvertisingInfoEntity eEntity);
}
