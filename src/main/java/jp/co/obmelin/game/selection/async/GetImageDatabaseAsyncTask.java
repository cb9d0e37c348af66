/*
 * Shows a stored icon image from ImageButtonDao under the fixed key "1". It polls the database up
 * to 11 times, 500 ms apart, before giving up. If the last read throws, it starts
 * GetImageAsyncTask to download mImageUrl into the same layout instead. A successful read is
 * displayed the same way as a downloaded image, animated or static. A click on the layout opens
 * GameSelectionWebViewActivity with the tracking name and image URL as extras, unless the disable
 * flag is set.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.co.obmelin.game.selection.activity.GameSelectionWebViewActivity;
import jp.co.obmelin.game.selection.conserved.database.ImageButtonDao;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.view.GifDecoderView;

/**
 * データベースからアイコンイメージを取得し、VIEWに表示する
 *
 */
public class GetImageDatabaseAsyncTask extends AsyncTask<String, Void, byte[]> {

    /** 画像情報のデータ*/

    InputStream bitmapFactoryStream;
    /**
     * A second stream over the same bytes, so the GIF decoder and BitmapFactory each read from
     * position 0.
     */
    InputStream gifDecoderViewStream;

    /** 画像設置用インスタンス */
    LinearLayout mViewLayout;
    Context mContext;

    /** トラッキング名*/
    String mTrackingName;

    /**アイコンのURL */
    private String mImageUrl;

    /**
     * コンストラクタ
     */
    public GetImageDatabaseAsyncTask(final Context context, final LinearLayout layout, final String imageUrl, final String trackingName){
        this.mContext = context;
        this.mViewLayout = layout;
        this.mImageUrl = imageUrl;
        this.mTrackingName = trackingName;
    }


    /**
     * 非同期時に処理を行う
     */
    @Override
    protected byte[] doInBackground(final String... urlString) {

        byte[] img = null;

        synchronized (this) {
            // The loop runs while i <= repeat, so there are 11 reads in all, i = 0 through 10.
            final int repeat = 10;

            for (int i = 0; i <= repeat; i++) {

                try {
                    // A null blob makes the ByteArrayInputStream constructor throw
                    // NullPointerException, so it is treated like a failed read.
                    img = ImageButtonDao.getBlob(mContext, "1");

                    //画像表示用データ作成
                    gifDecoderViewStream = new  ByteArrayInputStream(img);
                    bitmapFactoryStream = new ByteArrayInputStream(img);

                } catch (Exception e) {
                    // DBから取得できなければURLから取得する (once, after the last read)
                    if (i == repeat) {
                        // Reached only when the eleventh read throws. Here img is still null, so
                        // this task adds nothing itself and the download task fills the layout.
                        final GetImageAsyncTask task = new GetImageAsyncTask(mContext, mViewLayout);
                        task.execute(mImageUrl);
                    }
                }

                // A successful read leaves the loop at once, skipping the sleep.
                if (img != null) {
                    break;
                }

                try {
                    // A failed final read also sleeps, so a full failure waits about 11 × 500 =
                    // 5500 ms. An interrupt just skips the rest of that pause.
                    Thread.sleep(500);
                } catch (InterruptedException exception) {

                }
            }
            return img;
        }
    }

    /**
     * 非同期処理処理後に呼ばれる
     */
    @Override
    protected void onPostExecute(final byte[] data) {
        if (data != null) {
            //gif描画を行うview
            final GifDecoderView view = new GifDecoderView(mContext, gifDecoderViewStream);

            //アニメーションgifかそうでないか取得
            int returnflameCount = view.returnflameCount();

            // A non-zero frame count means an animated image for GifDecoderView. Zero decodes a
            // static bitmap from the second stream.
            if (returnflameCount != 0) {
                mViewLayout.addView(view, createParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                final ImageView imgView = new ImageView(mContext);

                final Bitmap bitmap = BitmapFactory.decodeStream(bitmapFactoryStream);
                imgView.setImageBitmap(bitmap);
                mViewLayout.addView(imgView, createParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            mViewLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View arg0) {
                    GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);

                    // フラグの取得
                    boolean isAppDisable =
                            gameSelectionUtility.getPreferenceDisableFlag();
                    if (!isAppDisable) {
                        // The empty string is written back into the field, so later clicks also
                        // send "" instead of null.
                        if (mTrackingName == null) {
                            mTrackingName = "";
                        }
                        final Intent intent = new Intent(mContext,
                                GameSelectionWebViewActivity.class);
                        // The activity receives the extras under the keys "trackingName" and
                        // "mImageUrl".
                        intent.putExtra("trackingName", mTrackingName);
                        intent.putExtra("mImageUrl", mImageUrl);
                        mContext.startActivity(intent);
                    }

                }
            });
        }
    }

    /**
     * Builds the layout parameters used for both view types; both callers pass MATCH_PARENT for
     * width and height.
     */
    private ViewGroup.LayoutParams createParam(final int w, final int h) {
        return new ViewGroup.LayoutParams(w, h);
    }
}
