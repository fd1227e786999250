/*
 * Opens SharingImagesWallActivity with two image URLs from the test server, orientation 0 for each
 * and an empty selected list. The adapter's static selection list is cleared first, because it
 * outlives each test. The tests check that the selector toggles index 0 in that list, that
 * download saves under AppConfig.imageDirectory in the external pictures folder and confirms with
 * a dialog, and that an empty selection asks for a pick. They also check that share builds an
 * ACTION_SEND_MULTIPLE chooser with stream URIs, including when one image already sits in Fresco's
 * main disk cache.
 */
package com.dalvevio.solvalix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import tw.com.BelteTia.Adapters.SharingLinkMissionDetailAdapter;

/** The sharing mission's image wall: pick pictures, save them, share them. */
public class SharingImagesWallActivityTest extends AppTest {

    private SharingImagesWallActivity wall;

    @Before
    public void openWall() {
        // The selection list hangs off the adapter's Companion, so picks from an earlier test
        // would otherwise still be there.
        SharingLinkMissionDetailAdapter.Companion.getSelectedItems().clear();
        // The three extras are parallel lists: each URL has an orientation at the same index.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharingImagesWallActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(server.url() + "img/share1.png", server.url() + "img/share2.png")))
                .putIntegerArrayListExtra("orientations", new ArrayList<>(Arrays.asList(0, 0)))
                .putStringArrayListExtra("selectedImages", new ArrayList<>());
        wall = launch(SharingImagesWallActivity.class, intent);
    }

    private File saved(String name) {
        // This mirrors where a download is expected to land, under the external pictures
        // directory.
        return new File(wall.getExternalFilesDir(Environment.DIRECTORY_PICTURES), AppConfig.imageDirectory + name);
    }

    @Test
    public void aPickedPictureIsSavedAndShared() {
        wall.findViewById(R.id.bt_selector).performClick();
        // One click on the selector leaves only index 0 in the shared selection list.
        assertEquals(Arrays.asList(0), SharingLinkMissionDetailAdapter.Companion.getSelectedItems());
        wall.findViewById(R.id.iv_download_image).performClick();
        // Saving happens asynchronously, so the test polls for a non-empty file and accepts either
        // extension for the first image.
        waitFor(() -> saved("share1.png").length() > 0 || saved("share1.jpg").length() > 0);
        assertTrue(texts(alert().getWindow().getDecorView()).contains(wall.getString(R.string.download_finished)));
        wall.findViewById(R.id.iv_share_image).performClick();
        // Sharing goes through a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = nextStarted(wall);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(images.get(0).getPath().contains("share1"));
    }

    @Test
    public void savingAfterUnpickingEveryPictureAsksForOne() {
        wall.findViewById(R.id.bt_selector).performClick();
        // A second click on the same selector unpicks it, leaving nothing picked.
        wall.findViewById(R.id.bt_selector).performClick();
        wall.findViewById(R.id.iv_download_image).performClick();
        waitFor(() -> texts(alert().getWindow().getDecorView()).contains(wall.getString(R.string.pick_out_images)));
    }

    @Test
    public void sharingTwoPicturesOfWhichOneIsCachedSharesBoth() throws Exception {
        String cached = server.url() + "img/share1.png";
        // The PNG is fetched once and inserted into Fresco's main file cache under the key the
        // pipeline derives for this URI. This way one image is served from cache and the other
        // from the network, and the size check proves neither path drops an image.
        try (InputStream in = new URL(cached).openStream()) {
            byte[] png = in.readAllBytes();
            ImagePipelineFactory.getInstance().getMainFileCache().insert(
                    DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(cached), null), out -> out.write(png));
        }
        wall.findViewById(R.id.iv_share_image).performClick(); // both pages are picked when the wall opens
        ArrayList<Uri> images = nextStarted(wall).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, images.size());
    }
}
