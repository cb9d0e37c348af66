/*
 * Looks up the Google Play Services advertising ID off the main thread and passes it, with the
 * limit-ad-tracking flag, to a callback on the main thread. Callers construct it with a context
 * and a callback, then call execute. AsyncTask runs doInBackground first and then onPostExecute
 * with its result.
 */
package jp.co.obmelin.game.selection.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import jp.co.obmelin.game.selection.entity.AndroidAdvertisingInfoEntity;

public class AndroidAdvertisingID extends AsyncTask<Uri,Void, AndroidAdvertisingInfoEntity>
{
	private AndroidAdvertisingInfoCallback mCallBack ;
	private Context mContext ;
	AdvertisingIdClient.Info adInfo = null;
	public AndroidAdvertisingID(Context context,AndroidAdvertisingInfoCallback callBack){
		mContext = context ;
		mCallBack = callBack ;
	}
	
	@Override
	protected AndroidAdvertisingInfoEntity doInBackground(Uri... path){
		AndroidAdvertisingInfoEntity eEntity = new AndroidAdvertisingInfoEntity();

		try {
			// The library call blocks and may not run on the main thread, so it sits here.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
			eEntity.setAndroidAdvertisingId(adInfo.getId());
			eEntity.setOptOut(adInfo.isLimitAdTrackingEnabled());
		} catch (IOException e) {
			LogUtility.debug("AdvertisingIdClient#IOException");
			eEntity.setAndroidAdvertisingId("");
			eEntity.setOptOut(false);
		} catch (GooglePlayServicesNotAvailableException e) {
			LogUtility.debug("AdvertisingIdClient#GooglePlayServicesNotAvailableException");
			eEntity.setAndroidAdvertisingId("");
			eEntity.setOptOut(false);

		} catch (IllegalStateException e) {
			LogUtility.debug("AdvertisingIdClient#IllegalStateException");
			eEntity.setAndroidAdvertisingId("");
			eEntity.setOptOut(false);

		} catch (GooglePlayServicesRepairableException e) {
			LogUtility.debug("AdvertisingIdClient#GooglePlayServicesRepairableException");
			eEntity.setAndroidAdvertisingId("");
			eEntity.setOptOut(false);

		}catch (Exception e) {
			LogUtility.debug("AdvertisingIdClient#Exception");
			eEntity.setAndroidAdvertisingId("");
			eEntity.setOptOut(false);

		}

	return eEntity ;
	}


	@Override
	protected void onPostExecute(AndroidAdvertisingInfoEntity eEntity) {
		// Runs on the main thread, so the callback may touch the UI directly.
		mCallBack.onSuccessAndroidAdvertisingInfo(eEntity);
	}

}
