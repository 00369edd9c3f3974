/*
 * Background job that downloads one image over HTTP and turns it into a Drawable. It then hands
 * the result, or null on any failure, to the callback supplied at construction.
 */
package com.vallanor.Backend.Logic;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageAcquisitionTask extends AsyncTask<String, Void, Drawable> {

    public interface AsyncResponse {
        boolean buildImageDone(Drawable result);
    }
    public AsyncResponse delegate = null;

    private final int CONNECTION_TIMEOUT = 10000;

    public ImageAcquisitionTask(AsyncResponse asyncResponse) {
        delegate = asyncResponse;
    }

    @Override
    protected Drawable doInBackground(String... urls) {

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(CONNECTION_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.connect();
            inputStream = connection.getInputStream();
            return new BitmapDrawable(Resources.getSystem(), BitmapFactory.decodeStream(inputStream));
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Drawable result) {
        delegate.buildImageDone(result);
    }
}
