/*
 * Downloads one image in the background into the content folder, then decodes it from that file.
 * On the main thread the image is shown only if the view's tag still equals the requested url, so
 * a view that has moved on to another image is not overwritten. The listener is told in every
 * case, with null when the download or the decode failed.
 */
package com.solrodex.smap.api;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Downloads an image into files/content/, then shows it in the view when the view's tag still
 * holds its url. Parameters: url, file name (further ones are not used).
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    public interface OnImageDownloadedListener {
        void onImageDownloaded(Bitmap bitmap);
    }

    private final BaseActivity activity;
    private final ImageView imageView;
    private final View progress;
    private final OnImageDownloadedListener listener;
    /**
     * Set in doInBackground and read in onPostExecute, so the task must be executed with the url
     * as its first parameter.
     */
    private String url;

    public DownloadImageTask(BaseActivity activity, ImageView imageView, View progress, OnImageDownloadedListener listener) {
        this.activity = activity;
        this.imageView = imageView;
        this.progress = progress;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        url = params[0];
        String dir = activity.getFilesDir().getAbsolutePath() + "/content/";
        try {
            ServerApi.download(ServerApi.url(activity, url), new File(dir, params[1]));
        } catch (IOException e) {
            // An I/O failure gives null, so onPostExecute shows nothing but still calls the
            // listener.
            return null;
        }
        return FileUtils.loadBitmap(params[1], dir);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            activity.fitImageView(imageView, imageView.getDrawable(), SgpUtility.getScreenWidth(activity));
        }
        if (listener != null) {
            listener.onImageDownloaded(bitmap);
        }
    }
}
