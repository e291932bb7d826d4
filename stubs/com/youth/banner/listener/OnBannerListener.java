// Replacement for banner (com.youth.banner), which no registry serves: hears a click on a Banner.
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position is the index, in the list given to Banner.setImages, of the image shown when clicked. */
    void OnBannerClick(int position);
}
