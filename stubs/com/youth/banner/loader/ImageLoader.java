// Replacement for banner (com.youth.banner), which no registry serves: puts one image of a Banner into its ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** path is one element of the list given to Banner.setImages, never null. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
