/*
 * Checks CWUser's share calls by reading the chooser intent each one starts on the game activity.
 * The cases are text shares with and without share_title, a link share, and picture shares that go
 * through a content provider under the authority "media". shared() takes the next started intent,
 * stores its chooser title in the static title field and returns the wrapped intent. Title is
 * therefore only valid after shared() has run. The provider's static refuses switch makes insert
 * return null, and then no chooser is started.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.plugin.CWUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** The OS media store, which the host plays here. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the test can flip it without a handle on the provider instance Robolectric
         * creates.
         */
        static boolean refuses; // as without the storage permission

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // When not refusing, the new item is given id 1 under the URI asked for.
            return refuses ? null : ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each open is backed by a fresh empty temp .jpg that the caller can write the
                // bitmap into; an IOException is rethrown unchecked.
                File file = File.createTempFile("media", ".jpg");
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one changed row, whatever the arguments.
            return 1;
        }
    }

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    private static CharSequence title; // the chooser's, of the last share

    private static Intent shared(GameActivity game) {
        // getNextStartedActivity removes the intent it returns, so each share must be read exactly
        // once and in order.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        title = chooser.getCharSequenceExtra(Intent.EXTRA_TITLE);
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareOffersTextLinkAndPictureInTheChooser() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        CWUser.getInstance().showShareUI();
        assertEquals("Come play this game with me.", shared(game).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share", String.valueOf(title)); // the settings' share_title
        // Passing null removes the key, so the chooser falls back to the default title "Please
        // select an app".
        Pays.setting("share_title", null);
        CWUser.getInstance().showShareUI();
        assertEquals("Come play this game with me.", shared(game).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Please select an app", String.valueOf(title));

        CWUser.getInstance().shareMessage("https://game.example/invite");
        assertEquals("https://game.example/invite", shared(game).getStringExtra(Intent.EXTRA_TEXT));

        // The provider must be registered before the picture shares, which insert into it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.refuses = true; // nothing is shared
        CWUser.getInstance().sharePicture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // A refused insert must leave no started activity at all.
        assertNull(shadowOf(game).getNextStartedActivity());
        MediaStoreProvider.refuses = false;
        CWUser.getInstance().sharePicture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Intent picture = shared(game);
        assertEquals("image/*", picture.getType());
        Uri stream = picture.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://media/"));
    }
}
