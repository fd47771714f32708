// Stand-in for the banner library's ImageLoaderInterface: the app's hook that puts one banner item
// into the ImageView the banner shows for it.
package com.hsw.bannerview;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoaderInterface {

    /** pathUrls is the item from setImageUrls that this ImageView shows. */
    void displayImage(Context context, Object pathUrls, ImageView imageView);
}
