// Stand-in for Facebook sharing (com.facebook.share.widget.ShareDialog): hands the link to the system's share chooser
// (an ACTION_SEND text/plain intent whose EXTRA_TEXT is the link, wrapped by Intent.createChooser).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (content.getContentUrl() != null) {
            send.putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
        }
        activity.startActivity(Intent.createChooser(send, null));
    }
}
