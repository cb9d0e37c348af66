/*
 * Downloads an image over HTTP in the background and reports it through DownloadImageTaskCallback
 * on the main thread. A 200 response is decoded into a Bitmap and passed to
 * onSuccessDownloadImage; any other status or caught exception builds an error result that goes to
 * onFailedDownloadImage.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 画像ダウンロードを行う.
 */
public class DownloadImageTask extends AsyncTask<String, Void, AsyncTaskResult<Bitmap>> {

    private DownloadImageTaskCallback callback;

    public DownloadImageTask(final Context context, final DownloadImageTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }

    @Override
    public AsyncTaskResult<Bitmap> doInBackground(String... params) {
    	AsyncTaskResult<Bitmap> result;
        HttpClient client = new DefaultHttpClient();
        try {
            // Only the first argument is used as the URL; any further ones are ignored.
            HttpGet get = new HttpGet(new URI(params[0]));
            HttpResponse response = client.execute(get);
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    InputStream is = response.getEntity().getContent();
                    // BitmapFactory returns null for data it cannot decode, and that null is still
                    // delivered as a normal result.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    result = AsyncTaskResult.createNormalResult(bitmap);
                    break;

                // 404 and every other non-200 status get the same error value 1 as the caught
                // exceptions below.
                case HttpStatus.SC_NOT_FOUND:
                	result = AsyncTaskResult.createErrorResult(1);
                    break;

                default:
                	result = AsyncTaskResult.createErrorResult(1);
                    break;
            }
        } catch (URISyntaxException e) {
            result = AsyncTaskResult.createErrorResult(1);
        } catch (ClientProtocolException e) {
        	result = AsyncTaskResult.createErrorResult(1);
        } catch (IllegalStateException e) {
        	result = AsyncTaskResult.createErrorResult(1);
        } catch (IOException e) {
        	result = AsyncTaskResult.createErrorResult(1);
        } finally {
            // Runs on success and failure alike, releasing the client's connections before the
            // result is returned.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    public void onPostExecute(AsyncTaskResult<Bitmap> result) {
        // Runs on the main thread; exactly one of the two callbacks is called per task.
        if (result.isError()) {
        	callback.onFailedDownloadImage(result.getResourceId());
        } else {
            callback.onSuccessDownloadImage(result.getContent());
        }
    }
}
