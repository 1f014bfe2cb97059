/*
 * Callback contract through which background work hands back either a text or an image result.
 */
package com.ixvivik.caredrive;

import android.graphics.Bitmap;

public interface AsyncTaskListener
{
    public void onTaskComplete(String result);
    public void onTaskComplete(Bitmap result);
}
