/*
 * Decides what the SDK sends at startup. initApplicaiton starts an async load of the app list, and
 * bootApplicaition takes such a list and picks a request. bootApplicaition needs an application id
 * from preferences and sends nothing without one. It then looks for a UIID, first in this app's
 * own content provider and then in the providers of installed apps from the list, and copies any
 * UIID found into its own provider. With a UIID it sends either a boot notification or a
 * conversion update; with none it may send a first-boot notification. Static flags on
 * GameSelectionContainer record whether an application id and a UIID were found.
 */
package jp.co.obmelin.game.selection.controller;

import android.content.Context;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.async.ApplicationListAsync;
import jp.co.obmelin.game.selection.async.BootNotifyAsync;
import jp.co.obmelin.game.selection.async.BootNotifyFirstBootAsync;
import jp.co.obmelin.game.selection.async.ConversionAsync;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;

public class ApplicationStartsLogic {

    /**
     * 起動エントリポイント
     *
     * @param context
     */
    public void initApplicaiton(Context context) {
        // アプリのリストを取得する(非同期)

        ApplicationListAsync applicationLoad = new ApplicationListAsync(context);
        // This only starts the load; the list is handled asynchronously, so nothing about it is
        // known when this method returns.
        applicationLoad.execute();
    }

    public void bootApplicaition(
            Context context
            , ArrayList<ApplicationListEntity> cpsdkApplicationInfoArray) {

        LogUtility.debug("call bootApplicaition start 01");

        // ゲーム内で設定されたアプリIDを取得
        GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(context);
        // A null id ends the method with no request sent and no container flag changed.
        String applicaitonId = gameSelectionUtility.getApplicationIdForPreference();
        if (applicaitonId != null) {
            GameSelectionContainer.isAppliciaitonId = true;

            ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();

            // 保持しているか
            String uiid = null;
            try {
                // loadUiid throws when this app's provider has no row. The catch leaves uiid null,
                // so the search through other apps runs.
                uiid = contentProviderWrapper.loadUiid(context);
            } catch (Exception e) {
                // 未保持の場合はnullのまま
            }

            // 保持していた場合
            if (uiid != null) {
                GameSelectionContainer.isUIID = true;
                // UIIDを取得できていた場合、インストール情報更新フラグをみて更新する

                // インストール情報更新フラグ
                GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(context);
                boolean isSendBootNotify = gameSelectionTimeManagerUtitlity.isSendBootNotify();

                //AndroidAdvertisingId
                String ad_id = gameSelectionUtility.getAndroidAdvertisingIDForPreference();

                // When a boot notification is due, the full app list goes to BootNotifyAsync.
                // Otherwise only the installed entries, joined into a CSV of ids, go out as a
                // conversion update with the first-request trigger.
                if (isSendBootNotify) {
                    // true:起動通知送信
                    BootNotifyAsync bootNotifyAsync = new BootNotifyAsync(
                            uiid
                            , applicaitonId
                            , ad_id
                            , context
                            , cpsdkApplicationInfoArray);

                    bootNotifyAsync.execute();
                } else {
                    ArrayList<ApplicationListEntity> cpsdkInstallList = gameSelectionUtility.returnInstallCPSDKApplicationList(cpsdkApplicationInfoArray);

                    String bundleIdcsv = gameSelectionUtility.returnApplicaitonIdCsv(cpsdkInstallList);

                    // false:インストール情報更新送信
                    ConversionAsync conversionAsync = new ConversionAsync(
                            uiid
                            , bundleIdcsv
                            , context
                            , GameSelectionConstants.GAME_SELECTION_FIRST_REQUEST_TRIGGER);
                    conversionAsync.execute();
                }
                // 一度も取得されていない場合
            } else {
                ArrayList<ApplicationListEntity> registInstallCPSDKApplicationList =
                        gameSelectionUtility.returnInstallCPSDKApplicationList(cpsdkApplicationInfoArray);

                // インストール済みの他アプリからUIIDを取得
                for (ApplicationListEntity applicationInfoEntity : registInstallCPSDKApplicationList) {

                    try {
                        // Installed apps are asked in list order. The first one that returns a
                        // non-null UIID wins: its UIID is written to this app's provider and the
                        // loop stops.
                        uiid = contentProviderWrapper.loadUiid(context, applicationInfoEntity.getBundleId());
                        // uiidが返った場合、ループ終了、保存
                        if (uiid != null) {
                            contentProviderWrapper.writeUiid(context, uiid);
                            GameSelectionContainer.isUIID = true;
                            break;
                        }
                    } catch (Exception e) {
                        // A failing app resets uiid and the flag, so a UIID is kept only from a
                        // successful read.
                        uiid = null;
                        LogUtility.debug(e.toString());
                        GameSelectionContainer.isUIID = false;
                    }
                }

                //AndroidAdvertisingId
                String ad_id = gameSelectionUtility.getAndroidAdvertisingIDForPreference();

                // 他アプリからUIIDを取得できた場合
                if (uiid != null) {

                    try {
                        // The save is repeated here and a failure is ignored, so the boot
                        // notification still goes out.
                        contentProviderWrapper.writeUiid(context, uiid);
                    } catch (Exception e) {
                        // 保存に失敗しても起動通知は送信する
                    }


                    // 起動通知を送信
                    BootNotifyAsync bootAsyncTask = new BootNotifyAsync
                            (uiid, applicaitonId, ad_id, context, cpsdkApplicationInfoArray);
                    bootAsyncTask.execute();
                } else {

                    // With no UIID from any app, the first-boot notification is sent only when
                    // isApplicationID() returns true; otherwise nothing is sent.
                    if (gameSelectionUtility.isApplicationID()) {

                        // 初回起動通知を送信
                        BootNotifyFirstBootAsync bootNotifyFirstBootAsync = new
                                BootNotifyFirstBootAsync(context, applicaitonId, ad_id, cpsdkApplicationInfoArray);
                        bootNotifyFirstBootAsync.execute();
                    }
                }
            }
        }
    }
}
