/*
 * Test helper that plays the outside world for the avatar picker of a screen showing
 * UploadAvatarFragment. It registers a fake camera app and a stub MediaStore provider, then taps
 * the avatar. It answers the screen's two for-result requests in turn: the chooser with a gallery
 * file, then the crop with the caller's bytes written to the crop output. Each answer takes the
 * next started-for-result intent, so the screen must ask for the chooser before the crop. The
 * class has only static members and a private constructor.
 */
package com.belbevan.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.belbevan.AppHost;
import com.belbevan.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of picking an avatar on a screen that shows UploadAvatarFragment.
 */
public final class AvatarHost {

    private AvatarHost() {
    }

    /**
     * The host's part of the avatar flow: a camera app is installed, the gallery answers the
     * chooser with a picture, and the cropper writes its square copy to the output it was given.
     */
    public static void pick(Activity screen, byte[] picture) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Resolving ACTION_IMAGE_CAPTURE to this made-up package makes the package manager report
        // an installed camera app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registers MediaScanner under the MediaStore authority, so provider calls the screen
        // makes to that authority reach the stub.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        screen.findViewById(R.id.avatar_image).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        File gallery = new File(app.getCacheDir(), "gallery.jpg");
        // The gallery file's content is a placeholder; only its Uri is checked, against the crop
        // request's data.
        Files.write(gallery.toPath(), "original".getBytes(StandardCharsets.UTF_8));
        // Answers the chooser as if the gallery returned this file, then settles 100 ms so the
        // screen can start the crop.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        AppHost.settle(100);

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The crop must work on exactly the file the gallery returned.
        assertEquals(Uri.fromFile(gallery), crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the caller's bytes where the screen told the cropper to write. The screen later
        // reads them as the cropped image. The output must be a file Uri for getPath to name a
        // writable file.
        Files.write(new File(output.getPath()).toPath(), picture);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        AppHost.settle(100);
    }

    /**
     * The platform's media scanner, which hands out a content Uri for the camera's file output.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any method name gets the same answer: a bundle holding one fixed content Uri under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining provider methods return null or 0, so only call has any effect.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

}
