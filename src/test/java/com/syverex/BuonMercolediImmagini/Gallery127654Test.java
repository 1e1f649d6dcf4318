/*
 * Drives the photo grid and its detail screen under Robolectric. The tests cover the tiles and
 * thumbnail loading, the background load's tag check, and the wallpaper flow with and without
 * storage permission. They also cover Up navigation and sharing through the asset provider. Each
 * test starts the grid with startGrid, which idles the main looper so that posted work has run
 * before tiles are read. Shown or copied photos are checked against the asset's bytes or its
 * decoded bitmap.
 */
package com.syverex.BuonMercolediImmagini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics gives real bitmap decoding, so sameAs compares actual pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery127654Test {

    /**
     * Ends in a slash, so PHOTOS plus a file name is an asset path as ImageCache and the provider
     * take it.
     */
    private static final String PHOTOS = "Gallery127654/gallery_0/";

    /**
     * setup() runs create, start, resume and visible. The idle then runs whatever was posted
     * meanwhile, so the tiles exist when a test reads them.
     */
    private static Gallery127654 startGrid() {
        Gallery127654 grid = Robolectric.buildActivity(Gallery127654.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    // Runs the main looper until the view shows a photo, as the background load hands it on
    private static BitmapDrawable awaitPhoto(ImageView view) throws InterruptedException {
        // Sleeping first lets the loader thread decode and post before the idle runs the post. The
        // loop is bounded at 250 rounds of 20 ms, about five seconds, and returns null if nothing
        // arrived by then.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (BitmapDrawable) view.getDrawable();
    }

    /**
     * Reads the whole asset as it is stored, for byte-for-byte comparison with copies and provider
     * reads.
     */
    private static byte[] asset(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private static RecyclerView tiles(Gallery127654 grid) {
        return grid.findViewById(R.id.recycler);
    }

    // Long-presses the tile and chooses the context menu's item: 0 wallpaper, 1 share
    private static void longPressAndChoose(Gallery127654 grid, int tile, int item) {
        // Asserts that the long click was consumed, which means the tile has a long-click handler.
        assertTrue(tiles(grid).getChildAt(tile).performLongClick());
        // The context menu is a framework AlertDialog. The item is chosen by index, and the idle
        // runs what the choice posts.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsOneTilePerPhotoAndLoadsThumbnails() throws Exception {
        Gallery127654 grid = startGrid();
        // getChildCount counts laid-out tiles, so this expects all three photos to be on screen.
        assertEquals(3, tiles(grid).getChildCount());
        ImageView thumbnail = tiles(grid).getChildAt(2).findViewById(R.id.thumbnail);
        BitmapDrawable shown = awaitPhoto(thumbnail);
        assertNotNull(shown);
        // Index 2 is the third tile and shows photo_3.jpg. sameAs compares the size, the config
        // and every pixel.
        assertTrue(BitmapFactory.decodeStream(grid.getAssets().open(PHOTOS + "photo_3.jpg")).sameAs(shown.getBitmap()));
        // The top screen has no parent to go Up to
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void backgroundLoadSetsThePhotoOnlyOnAViewStillWaitingForIt() throws Exception {
        // The view's tag names the path it waits for, which is the state Gallery127654_Content
        // sets before asking ImageCache.
        ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
        waiting.setTag(PHOTOS + "photo_1.jpg");
        // Called directly, run() decodes on the test thread and posts the view update to the main
        // looper, which runs it only at the idle below.
        new ImageRequest(waiting, PHOTOS + "photo_1.jpg").run();
        // A recycled view, bound to another photo since the request began
        ImageView rebound = new ImageView(RuntimeEnvironment.getApplication());
        rebound.setTag(PHOTOS + "photo_2.jpg");
        new ImageRequest(rebound, PHOTOS + "photo_1.jpg").run();
        // This one idle delivers both posts: the waiting view gets its photo and loses its tag,
        // while the rebound view keeps its other tag and gets no drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(waiting.getDrawable());
        assertNull(waiting.getTag());
        assertNull(rebound.getDrawable());
        assertEquals(PHOTOS + "photo_2.jpg", rebound.getTag());
    }

    // ===== Wallpaper =====

    private static File picture(String name) {
        // Wallpaper copies are expected in an app-named folder under the public Pictures
        // directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Buon Mercoledì immagini");
        return new File(folder, name);
    }

    private static void grantStorage() {
        // Granting on the application's shadow makes the permission checks pass without any
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void wallpaperCopiesThePhotoAndOffersSetAs() throws Exception {
        // Granted before start, so choosing wallpaper goes straight to copying.
        grantStorage();
        Gallery127654 grid = startGrid();
        // Tile 1 and item 0 copy photo_2.jpg to wallpaper.jpg.
        longPressAndChoose(grid, 1, 0);
        assertArrayEquals(asset(PHOTOS + "photo_2.jpg"), Files.readAllBytes(picture("wallpaper.jpg").toPath()));
        // The first started activity is a chooser that wraps ACTION_ATTACH_DATA, whose data is a
        // MediaStore images URI.
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // A second wallpaper takes the next free name
        longPressAndChoose(grid, 2, 0);
        // wallpaper.jpg already exists, so tile 2's photo_3.jpg is written as wallpaper1.jpg.
        assertArrayEquals(asset(PHOTOS + "photo_3.jpg"), Files.readAllBytes(picture("wallpaper1.jpg").toPath()));
    }

    @Test
    public void wallpaperAsksForStorageAndGoesOnWithTheSamePhoto() throws Exception {
        Gallery127654 grid = startGrid();
        longPressAndChoose(grid, 2, 0);
        // Without the permission, the grid asks for it with request code 2 and writes nothing.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        assertFalse(picture("wallpaper.jpg").exists());

        grantStorage();
        // Delivering the grant with that same code 2 resumes the copy with the photo chosen
        // before, tile 2's photo_3.jpg.
        grid.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset(PHOTOS + "photo_3.jpg"), Files.readAllBytes(picture("wallpaper.jpg").toPath()));
    }

    @Test
    public void wallpaperExplainsBeforeAskingWhenThePlatformSaysTo() {
        // Makes the platform report that a rationale should be shown before the permission is
        // requested.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery127654 grid = startGrid();
        longPressAndChoose(grid, 0, 0);
        // No request yet: a support-library AlertDialog explains first, and it is a different
        // class from the context menu's framework dialog.
        assertNull(shadowOf(grid).getLastRequestedPermission());
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button is what starts the request, again with code 2.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperIsSetDirectlyWhenNoAppTakesIt() throws Exception {
        grantStorage();
        // With checkActivities on, starting an intent that no activity resolves fails as it would
        // on a device, so the grid sets the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery127654 grid = startGrid();
        longPressAndChoose(grid, 0, 0);
        // The shadow WallpaperManager records the bitmap set for the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(grid)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The grid's success toast follows ACTION_WALLPAPER_CHANGED, which the test sends itself.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(grid.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    // ===== Detail =====

    @Test
    public void tappingATileOpensThatPhotoAndUpReturnsToTheGrid() throws Exception {
        Gallery127654 grid = startGrid();
        tiles(grid).getChildAt(1).performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery127654_Content.class.getName(), open.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than pass as position 0.
        assertEquals(1, open.getIntExtra("index_position", -1));

        // Building the detail from the started intent lets it read the same index_position.
        Gallery127654_Content detail = Robolectric.buildActivity(Gallery127654_Content.class, open).setup().get();
        BitmapDrawable shown = awaitPhoto(detail.findViewById(R.id.photo));
        // Position 1 maps to photo_2.jpg.
        assertTrue(BitmapFactory.decodeStream(detail.getAssets().open(PHOTOS + "photo_2.jpg")).sameAs(shown.getBitmap()));
        // Up is shown because findParent found a parent class other than the detail's own.
        assertTrue((detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // clickMenuItem returns the result of onOptionsItemSelected, so true means the Up branch
        // ran. It starts the grid with CLEAR_TOP and SINGLE_TOP and then finishes the detail.
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertEquals(Gallery127654.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    // ===== Share =====

    @Test
    public void shareSendsAContentUriThatReadsThePhoto() throws Exception {
        Gallery127654 grid = startGrid();
        // Tile 0 and item 1 share photo_1.jpg.
        longPressAndChoose(grid, 0, 1);
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider's authority followed by the asset path, and FileAssetProvider
        // strips the leading slash again.
        assertEquals("content://com.syverex.BuonMercolediImmagini.provider.FileAssetProvider/" + PHOTOS + "photo_1.jpg", stream.toString());
        // The resolver asks the provider, which guesses the type from the .jpg extension.
        assertEquals("image/jpeg", grid.getContentResolver().getType(stream));
        try (InputStream in = grid.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset(PHOTOS + "photo_1.jpg"), in.readAllBytes());
        }
        try {
            // Appending to the file URI gives photo_1.jpg/missing.jpg, which names no asset, so
            // openFd's IOException comes back as FileNotFoundException.
            grid.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
            fail("a path that names no asset must fail");
        } catch (FileNotFoundException expected) {
        }
    }
}
