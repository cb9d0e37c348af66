/*
 * Reacts to a package-install broadcast by checking the new package against the XPSDK application
 * list stored in the local database. When it matches, the listed applications that are installed
 * on the device are gathered, their application IDs are joined into a query fragment, and a
 * ConversionAsync request is started with a uiid loaded through ContentProviderWrapper. Nothing is
 * sent for packages not in the list.
 */
package jp.co.obmelin.game.selection.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.async.ConversionAsync;
import jp.co.obmelin.game.selection.conserved.database.ApplicaionListDBHelper;
import jp.co.obmelin.game.selection.conserved.database.ApplicaitonListDao;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

/**
 * 共通.アプリダウンロードに関わる処理を行うレシーバクラス
 */
public class InstallReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {	
		
		String installPkg = getInstallPackageName(intent);
		ArrayList<ApplicationListEntity> appListArray = getXPSDKApplicaitonListFromDB(context);
		GameSelectionUtility gsUtil = new GameSelectionUtility(context);
		
		// The match is by exact bundle ID, so the package name must already have its package:
		// prefix removed.
		boolean isCpsdkApp = gsUtil.isCPSDKApp(appListArray, installPkg);
		
			if(isCpsdkApp == true){
				ArrayList<ApplicationListEntity> installCpsdkAppListArray =
						gsUtil.returnInstallCPSDKApplicationList(appListArray);
				String applicaitonIdCsv = returnApplicaitonIdCsv(installCpsdkAppListArray);
				ContentProviderWrapper cpw = new ContentProviderWrapper();
				String uiid = null;
				// A failed uiid load is ignored, and the request then goes out with a null uiid.
				try {
					uiid = cpw.loadUiid(context);
				}catch(Exception e){
					
				}
				ConversionAsync conversionAsync = new ConversionAsync(uiid,applicaitonIdCsv,context,GameSelectionConstants.GAME_SELECTION_REQUEST_TRIGGER);
				conversionAsync.execute();
		}
	}
	
	/**
	  * アプリインストール時に追加された 
	  * パッケージ名を調べる
	  */
		private String getInstallPackageName(Intent intent){
			Uri pKgStr = intent.getData();
			// For data package:com.example.app this yields com.example.app; the intent must carry
			// a data URI.
			String inpkg = pKgStr.toString().replaceAll("package:", "");
			return inpkg;
		}
	
	/**
	  * DBから保存されたXPSDKアプリ情報を取得
	  */
		private ArrayList<ApplicationListEntity> getXPSDKApplicaitonListFromDB(Context context){
		ApplicaionListDBHelper applicaionListDBHelper = null ;
		ArrayList<ApplicationListEntity> appListArray = null;
		try{
			// If reading fails, the exception is dropped and null is returned; finally closes the
			// helper after a read or a failed read.
			applicaionListDBHelper = new ApplicaionListDBHelper(context, null, 1);
			SQLiteDatabase db = applicaionListDBHelper.getReadableDatabase() ;
			ApplicaitonListDao applicaitonListDao = new ApplicaitonListDao(db) ;
			appListArray = applicaitonListDao.findAll() ;
		}catch(Exception e){
		}finally{
			applicaionListDBHelper.close();
		}
		return appListArray ;
	}
	
		/**
		 * XPSDK用アプリケーションID＋"&applicationIdArray="のcsvの生成
		 */
		private String returnApplicaitonIdCsv(ArrayList<ApplicationListEntity> installCPSDKApplicaitonList){
				ArrayList<String> appIDArray = new ArrayList<String>();
				for (ApplicationListEntity cpsdkRegistAppInstallListEntity : installCPSDKApplicaitonList) {
					appIDArray.add(cpsdkRegistAppInstallListEntity.getApplicationId());
				}
				
				String[] applicationIdArray = appIDArray.toArray(new String[0]);
			    StringBuilder applicationIdArrayCsv = new StringBuilder();
			    for (String str : applicationIdArray) {
			        applicationIdArrayCsv.append(str)
			        .append("&applicationIdArray=");
			    }
			    // Cuts the trailing 20-character separator: IDs a1 and b2 give
			    // a1&applicationIdArray=b2&applicationIdArray= before the cut and
			    // a1&applicationIdArray=b2 after it.
			    String csvVal = applicationIdArrayCsv.substring(0, applicationIdArrayCsv.length() - 20);
			    return csvVal;
		}
}
