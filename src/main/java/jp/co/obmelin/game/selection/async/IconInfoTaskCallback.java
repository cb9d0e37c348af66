package jp.co.obmelin.game.selection.async;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.GetIconInfoEntity;

/**
 * アイコン情報取得時の非同期処理用のコールバックを定義したIF
 *
 */
public interface IconInfoTaskCallback {


    /**
     * アイコン情報取得成功時用処理
     */
    void onSuccessGetIconInfo(final ArrayList<GetIconInfoEntity> entityList);
}
