/*
 * Supplies one ViewPager page per notice: it inflates an image view, loads the notice's imgUrl
 * into it with Glide and handles taps through forwardUrl. A URL ending in ".apk" shows a toast and
 * starts BackgroundDownloadService, while any other non-empty URL is opened with an ACTION_VIEW
 * intent. Each page's key object is its own inflated view, so isViewFromObject compares by
 * equality and destroyItem removes that same view.
 */
package com.cw.sdk.view.notice

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.cw.sdk.R
import com.cw.sdk.update.service.BackgroundDownloadService

class NoticePagerAdapter(var context: Context, private val noticeList: List<Notice>) : PagerAdapter() {


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return noticeList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent; it is attached to the container below.
        val view: View = View.inflate(context, R.layout.item_notice_view, null)

        val notice = noticeList[position]
        val drawableTypeRequest = Glide.with(context).load(notice.imgUrl)
        drawableTypeRequest.into(view.findViewById<ImageView>(R.id.image_notice_content))
        view.findViewById<ImageView>(R.id.image_notice_content)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val forwardUrl = notice.forwardUrl
                    forwardUrl?.let {
                        // The suffix check is case-sensitive, so "app.APK" falls through to the
                        // ACTION_VIEW path.
                        if (forwardUrl.endsWith(".apk")) {
                            Toast.makeText(
                                context,
                                context.getString(R.string.cw_download_apk),
                                Toast.LENGTH_SHORT
                            ).show()
                            val intent = Intent(context, BackgroundDownloadService::class.java)
                            intent.putExtra("url", forwardUrl)
                            intent.putExtra(
                                "key_file_provider",
                                context.applicationInfo.packageName + ".provider.UpdateProvider"
                            )
                            context.startService(intent)
                            // Returns so that an APK URL is not also opened with ACTION_VIEW.
                            return
                        }
                    }

                    forwardUrl?.let {
                        // A null or empty forwardUrl makes the tap do nothing.
                        if (forwardUrl.isNotEmpty()){
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(forwardUrl)
                            try {
                                context.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

            })
        container.addView(view)
        return view
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
