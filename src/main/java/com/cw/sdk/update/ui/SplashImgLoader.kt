/*
 * Banner image loader that hands any path Glide accepts to Glide, centre-cropped into the slide's
 * ImageView, showing the bg drawable while loading and when loading fails.
 */
package com.cw.sdk.update.ui

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cw.sdk.R
import com.youth.banner.loader.ImageLoader

class SplashImgLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        Glide.with(context).load(path)
            .placeholder(R.drawable.bg)
            .error(R.drawable.bg)
            .centerCrop()
            .into(imageView)
    }
}
