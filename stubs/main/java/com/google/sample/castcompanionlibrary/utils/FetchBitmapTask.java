// Stands in for the cast companion library's image-fetch task (FetchBitmapTask): loads a bitmap
// from a URL off the main thread and hands it to onPostExecute. Only the members the app calls:
// start(Uri) starts the load, cancel(boolean) is AsyncTask's.
package com.google.sample.castcompanionlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

public abstract class FetchBitmapTask extends AsyncTask<Uri, Void, Bitmap> {
    public void start(Uri uri) {
        execute(uri);
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        try (InputStream in = new URL(uris[0].toString()).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
