package jp.co.obmelin.game.selection.api.dto;

/**
 * bootNotifyの通信結果の受け渡し用クラス
 */
public class BootNotifyDto {
}
