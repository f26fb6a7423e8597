package com.hl.faceart.imaging;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.amnix.skinsmoothness.AmniXSkinSmooth;

public class SkinSmoothTask {
    public static void smooth(final Bitmap bitmap, final AmniXSkinSmooth skinSmooth, final float width, final float height, final SmoothCallback callback){
        AsyncTask<Bitmap,Void,Bitmap> task=new AsyncTask<Bitmap, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Bitmap... bitmaps) {
                Bitmap bitmap=bitmaps[0];
                // With no smoother, the task yields null, and onSmoothed receives null.
                if(skinSmooth==null){
                    return null;
                }
                skinSmooth.g(bitmap,false);
                skinSmooth.e();
                // A width or height of -1 is passed as 0. Any other width is passed with 5 added,
                // while the height is passed unchanged.
                skinSmooth.f(width==-1?0:width+5,height==-1?0:height);
                Bitmap res=skinSmooth.c();
                skinSmooth.h();
                return res;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Runs on the UI thread. The bitmap may be null.
                callback.onSmoothed(bitmap);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        };

        // AsyncTask.execute must be called from the main thread.
        task.execute(bitmap);
    }

    public interface SmoothCallback{
        void onSmoothed(Bitmap bitmap);
    }
}
