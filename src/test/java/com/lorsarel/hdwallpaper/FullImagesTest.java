/*
 * Opens the full-screen viewer the way a person would, by tapping an image in the home grid or in
 * a category's gallery. It then checks which image shows, how horizontal drags page through the
 * list, how taps toggle the buttons, what the share and download buttons send, and where back
 * leads. Touches go through dispatchTouchEvent via drag, and queued downloads are read from
 * Robolectric's DownloadManager shadow.
 */
package com.lorsarel.hdwallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.lorsarel.hdwallpaper.Wallpapers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullImagesTest {
    @Before
    public void setUp() {
        load();
    }

    @Test
    public void opensOnTheImageTappedInTheHomeGrid() throws Exception {
        FullImages viewer = viewer(url(LEAF));
        // The viewer's position indexes its own list, so the image at that position must be the
        // one tapped.
        assertEquals(url(LEAF), viewer.getImgList().get(viewer.getPosition()));
        assertEquals(LEAF, shown(viewer.findViewById(R.id.ivFull)));
    }

    @Test
    public void flingsStepThroughTheListAndStopAtItsEnds() throws Exception {
        FullImages viewer = viewer(gallery("City"), url(TOWER));
        ImageView full = viewer.findViewById(R.id.ivFull);
        // The gallery's order is not fixed, so the opening position tells which image is first:
        // opening on tower at 0 makes tower first and bridge last, otherwise it is the reverse.
        int first = viewer.getPosition() == 0 ? TOWER : BRIDGE, last = first == TOWER ? BRIDGE : TOWER;
        // Two 200-pixel leftward drags stop at the last of the two images: from 0 they reach 1 and
        // stay there, and from 1 they stay at 1.
        drag(viewer, 300, 100);
        drag(viewer, 300, 100);
        assertEquals(1, viewer.getPosition());
        assertEquals(last, shown(full));
        // Neither a 50-pixel rightward drag nor one of 1100 pixels moves back from position 1.
        drag(viewer, 200, 250);
        drag(viewer, 100, 1200);
        assertEquals(1, viewer.getPosition());
        // Two 200-pixel rightward drags go back to the first image and stay there.
        drag(viewer, 100, 300);
        drag(viewer, 100, 300);
        assertEquals(0, viewer.getPosition());
        assertEquals(first, shown(full));
    }

    @Test
    public void tapsHideAndShowTheButtons() {
        FullImages viewer = viewer(gallery("City"), url(TOWER));
        // Equal start and end make a tap with no move event; each tap flips the download and share
        // buttons between invisible and visible.
        drag(viewer, 150, 150);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.imageView7).getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.btnShare).getVisibility());
        drag(viewer, 150, 150);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageView7).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnShare).getVisibility());
    }

    @Test
    public void sharesTheCurrentImagesUrl() {
        FullImages viewer = viewer(gallery("City"), url(BRIDGE));
        click(viewer, R.id.btnShare);
        // Sharing starts a chooser that wraps the send intent.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(url(BRIDGE), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadAsksForPermissionAndQueuesOnceGranted() {
        // Only the HTTP image can be queued, and the request below must keep its URL.
        FullImages viewer = viewer(gallery("Nature"), RIVER);
        click(viewer, R.id.imageView7);
        assertEquals(7, shadowOf(viewer).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, shadowOf(viewer).getLastRequestedPermission().requestedPermissions);
        // Asking for permission leaves the download button shown.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageView7).getVisibility());
        viewer.onRequestPermissionsResult(7, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, downloads().getRequestCount());

        // Granting the permission queues the download at once, titled with the URL's last path
        // segment and saved under Pictures by that name.
        viewer.onRequestPermissionsResult(7, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(RIVER, request.getUri().toString());
        assertEquals("river.png", request.getTitle().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Pictures/river.png"));
    }

    @Test
    public void downloadWithPermissionQueuesAtOnceOrToastsTheFailure() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        click(viewer(gallery("Nature"), RIVER), R.id.imageView7);
        assertEquals(1, downloads().getRequestCount());

        // DownloadManager refuses a data: URL, so nothing more is queued and the count stays 1,
        // while the viewer shows a toast whose text starts with the exception's class name.
        click(viewer(gallery("Nature"), url(LEAF)), R.id.imageView7);
        assertEquals(1, downloads().getRequestCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.IllegalArgumentException"));
    }

    @Test
    public void backReturnsToWhereTheViewerWasOpened() {
        FullImages viewer = viewer(gallery("City"), url(TOWER));
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // From a viewer opened in a gallery, back starts that category's gallery again.
        assertEquals("City", follow(CategoryGallery.class).getIntent().getStringExtra("name"));

        viewer = viewer(url(TOWER));
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // From a viewer opened in the home grid, back starts the main screen.
        follow(MainActivity.class);
    }

    /** A touch from one x to another, fed to the screen as a person's finger would: down, move, up. */
    private static void drag(FullImages viewer, float from, float to) {
        // All three events share the down time t, and y stays at 200, so only x differs between
        // them.
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        // The move goes to the midpoint; a drag of no distance sends no move, which makes it a
        // tap.
        if (from != to) {
            viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        }
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 200, 0));
        // Runs the main looper so the viewer has responded to the gesture before the caller
        // checks.
        idle();
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }
}
