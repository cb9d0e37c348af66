/*
 * Downloads the image at the first URL given to execute, buffers the whole body in memory and
 * starts SaveImageDatabaseAsyncTask with those bytes. Two ByteArrayInputStream fields over the
 * same bytes carry the data from the background thread to onPostExecute. One is for GifDecoderView
 * and one is for BitmapFactory, each with its own read position. On the UI thread a non-null
 * result records the next reacquisition time. It then adds either the animated view or a static
 * ImageView to the layout. The whole layout becomes clickable and opens
 * GameSelectionWebViewActivity unless the stored disable flag is set.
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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.obmelin.game.selection.activity.GameSelectionWebViewActivity;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;
import jp.co.obmelin.game.selection.view.GifDecoderView;

/**
 * アイコンイメージのURLから画像を取得し、VIEWに表示する
 *
 */
public class GetImageAsyncTask extends AsyncTask<String, Void, InputStream>{

    /**元画像の場所*/
    String mLoadImageUrl;

    /**別スレッドに渡す画像情報のデータ*/
    InputStream bitmapFactoryStream;
    /**
     * A separate stream is needed because GifDecoderView reads its stream first, which would leave
     * a shared stream exhausted for BitmapFactory.
     */
    InputStream gifDecoderViewStream;

    /** 画像設置用インスタンス */
    LinearLayout mViewLayout;
    Context mContext;

    /**
     * コンストラクタ
     */
    public GetImageAsyncTask(final Context context, final LinearLayout layout){
        this.mContext = context;
        this.mViewLayout = layout;
    }


    /**
     * 非同期時に処理を行う
     */
    @Override
    protected InputStream doInBackground(final String... urlString) {
        InputStream is = null;

        // Holds the task's own monitor for the whole download, so it excludes only other code
        // synchronizing on this same instance.
        synchronized (this) {
            ByteArrayOutputStream baos = null;
            try {
                // Only the first vararg is read; further URLs are ignored.
                final URL url = new URL(urlString[0]);
                is = url.openStream();

                mLoadImageUrl = String.valueOf(url);

            } catch (MalformedURLException e) {
                LogUtility.debug("GetImageAsyncTask MalformedURLException");
                // The stream is still null on both early returns, so onPostExecute adds nothing
                // and does not record the reacquisition time.
                return is;
            } catch (IOException e) {
                LogUtility.debug("GetImageAsyncTask IOException");
                return is;
            }
            int len = 0;
            byte[] buf = new byte[1024];
            baos = new ByteArrayOutputStream();

            try {
                // read returns -1 only at end of stream. Each chunk of up to 1024 bytes is
                // appended to the in-memory buffer.
                while ((len = is.read(buf)) > -1) {
                    baos.write(buf, 0, len);
                }
                baos.flush();
            } catch (IOException e) {
                // A cut-off image is neither stored nor shown
                e.printStackTrace();
                return null;
            } finally {
                try {
                    // Closed on every path out of the read loop; a failure while closing is
                    // ignored.
                    is.close();
                } catch (IOException e) {
                }
            }
            final byte[] img = baos.toByteArray();

            //数値まで変換されたら随時保存
            SaveImageDatabaseAsyncTask saveImageDatabaseAsyncTask = new SaveImageDatabaseAsyncTask(mContext, img);

            // The save is started before any view is built, so the bytes are stored even if later
            // decoding shows nothing.
            saveImageDatabaseAsyncTask.execute();

            //画像表示用データ作成
            gifDecoderViewStream = new ByteArrayInputStream(img);
            bitmapFactoryStream = new ByteArrayInputStream(img);

            // The returned stream is already closed. onPostExecute only checks it against null as
            // a success marker and never reads from it.
            return is;
        }
    }

    /**
     * 非同期処理処理後に呼ばれる
     */
    @Override
    protected void onPostExecute(final InputStream is) {

        if (is != null) {
            //再取得時間を保存する
            saveReacquisitionImageTime();

            //gif描画を行うview
            final GifDecoderView view = new GifDecoderView(mContext, gifDecoderViewStream);

            //アニメーションgifかそうでないか取得
            int returnflameCount = view.returnflameCount();

            // A non-zero frame count shows the GIF view. Zero falls back to a static decode from
            // the second stream.
            if (returnflameCount != 0) {
                mViewLayout.addView(view, createParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                final ImageView imgView = new ImageView(mContext);

                // BitmapFactory.decodeStream returns null for data it cannot decode, which leaves
                // the ImageView empty.
                final Bitmap bitmap = BitmapFactory.decodeStream(bitmapFactoryStream);
                imgView.setImageBitmap(bitmap);
                mViewLayout.addView(imgView, createParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The listener goes on the layout rather than the image view, so a click anywhere in
            // the layout opens the page.
            mViewLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View arg0) {
                    GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);

                    // フラグの取得
                    boolean isAppDisable =
                            gameSelectionUtility.getPreferenceDisableFlag();

                    // The disable flag is read at click time, so a value saved after this view was
                    // built still applies.
                    if (!isAppDisable) {
                        final Intent intent = new Intent(mContext,
                                GameSelectionWebViewActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 画像再取得時間の保存
     */
    private void saveReacquisitionImageTime(){
        GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(this.mContext);
        // The value returned by the time manager is stored as the image fetch time in preferences.
        long utc = gameSelectionTimeManagerUtitlity.getUnixTimeAddMinits();
        gameSelectionTimeManagerUtitlity.setImageGetUnixTimeToPreference(utc);
    }

    private ViewGroup.LayoutParams createParam(final int w, final int h) {
        return new ViewGroup.LayoutParams(w, h);
    }
}
