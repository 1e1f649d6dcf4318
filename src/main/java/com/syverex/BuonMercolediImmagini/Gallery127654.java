/*
 * Shows the photos bundled as app assets in a scrolling grid and opens a detail screen when one is
 * tapped. A long press offers two actions: set the photo as wallpaper or share it. The menu item's
 * group ID picks the action and its item ID carries the photo position. Setting the wallpaper
 * first gets write access to external storage. It then either streams the asset straight into the
 * WallpaperManager, or copies it into the public Pictures folder, looks up or registers it in the
 * MediaStore and offers it through an ACTION_ATTACH_DATA chooser. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast when a wallpaper change arrives
 * while wallpaperPending is set.
 */
package com.syverex.BuonMercolediImmagini;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The main photo index activity. This presents a scrolling grid of all
 * the photos in the gallery.
 */
public class Gallery127654 extends AndromoActivity implements PhotoClickListener {
    
    // Convenience constants to determine if the feature is available
    private static boolean wallpaperEnabled = !FeatureSupport.isWallpaperUnsupported();

    /**
     * Both feature flags are static so that the static nested PhotoViewHolder can read them
     * without a reference to the activity.
     */
    private static boolean shareEnabled = true;

    
    // Have we tried setting the wallpaper image?
    private boolean wallpaperPending = false;
    
    // The receiver that handles the wallpaper result
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    
    // The adapter that handles the thumbnails
    PhotoGridAdapter adapter;
    
    // The gallery source ID
    int sourceId = -1;
    
    // The various components that comprise the photo grid user interface
    protected RecyclerView recyclerView;

    /**
     * Picked in onCreate from layoutType: a grid for 1, a vertical list otherwise.
     */
    protected RecyclerView.LayoutManager layoutManager;
    
    // The size of the column widths in pixels, and the number of columns
    private int thumbnailSize = 0;

    /**
     * Computed once in onCreate from the display size, together with thumbnailSize.
     */
    private int columnCount = 0;
    
    /**
     * Set to 2 before the rationale dialog is shown; the dialog's OK button passes it to
     * requestPermissions, and onRequestPermissionsResult acts only on code 2.
     */
    int permissionRequestCode;

    /**
     * Holds the photo position across the asynchronous permission request, so that the grant
     * callback sets the wallpaper for the same photo that was long-pressed.
     */
    private int pendingItemId;

    private int pendingIndex = -1;
    
    /**
     * The type of layout used: 0 for a list, 1 for a grid
     */
    private int layoutType = 1;
    
    /**
     * This is used to determine if we can display a parent link
     */
    private static AndromoActivity.ParentLinkHelper parentHelper = new AndromoActivity.ParentLinkHelper();
    
    // ===========================================================
    // Override methods and callbacks
    // ===========================================================
    
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127654_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    // Determines whether we show a Home link or an Up link
    @Override
	protected boolean isParentReachable() {
        // The helper is static, so every instance of this activity shares it.
        return parentHelper.canReachParent(this, "material");
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
	/**
	 * PhotoViewHolder adds items with group 1 for wallpaper and group 3 for share, using the
	 * photo's adapter position as the item ID. For example, long-pressing the fifth photo and
	 * choosing wallpaper arrives here as group 1, item 4.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        // An item ID of -1 equals RecyclerView.NO_POSITION, which a holder reports when it has no
        // bound position, so such items go to the base class.
        if (itemId != -1) {
            // The group ID identifies the action, the item ID identifies the photo
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Use the specified ID as a key
                        pendingItemId = itemId;
                        // This code must match the case handled in onRequestPermissionsResult, or
                        // a granted permission would never lead to the wallpaper being set.
                        permissionRequestCode = 2;
                        // Writing the copy to external storage needs an explicit user grant
                        int grantStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (grantStatus != PackageManager.PERMISSION_GRANTED) {
                            // We do not have permission to write to external storage; request it
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show a 'please say yes' dialog
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel uses the same listener, but only the positive
                                        // button requests the permission; cancelling leaves the
                                        // wallpaper unchanged.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery127654.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
                            } else {
                                // The literal 2 here is the same code stored in
                                // permissionRequestCode above.
                                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set at once,
                            // with no round trip through the permission callback.
                            setWallpaperFromAsset(pendingItemId);
                        }
                    }
                    result = true;
                    break;

                // Group 2 is consumed here without any action.
                case 2:
                    result = true;
                    break;
                    
                case 3:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            // getAssetPath returns an empty string when the resource entry is
                            // empty, and in that case no share intent is built.
                            String assetPath = getAssetPath(itemId);
                            if (assetPath != "") {
                                Uri contentUri = Uri.parse("content://com.syverex.BuonMercolediImmagini.provider.FileAssetProvider/" + assetPath);
                                // Put the Uri in the share Intent
                                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }
                        // The intent stays null when no asset path was found, so nothing is
                        // started.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;

                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Response to a request to use external storage to set the wallpaper
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperFromAsset(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Below Gingerbread, unless WallpaperHelper prefers the chooser, the asset bytes go straight
     * to WallpaperManager.setStream. Every other case goes through attachAsWallpaper and the
     * system chooser. Nothing happens when the wallpaper feature is disabled.
     */
    private void setWallpaperFromAsset(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersWallpaperChooser()) {
                // Set the wallpaper directly from the asset stream
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                        // The flag is raised before setStream, so the ACTION_WALLPAPER_CHANGED
                        // broadcast caused by the change finds it set and WallpaperReceiver shows
                        // the success toast.
                        wallpaperPending = true;
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(inputStream);
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException exc) {
                        // Clearing the flag on failure stops a later, unrelated wallpaper change
                        // from showing the success toast.
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else {
                attachAsWallpaper(index);
            }
        }
    }
    
    
    /**
     * Maps a grid position to a path under the assets root. For example, an entry "a.jpg" at index
     * 0 gives "Gallery127654/gallery_0/a.jpg", and an empty entry gives an empty string. The index
     * is not range-checked. The grid is built from R.array.Gallery127654_photo_index_files but
     * this method reads R.array.Gallery127654_photo_files, so a position names the same photo only
     * if both arrays share their order.
     */
    private String getAssetPath(int index) {
        String result = "";
        String[] fileNames = getResources().getStringArray(R.array.Gallery127654_photo_files);
        if (fileNames[index] != "") {
            result = "Gallery127654" + "/" + "gallery_0" + "/" + fileNames[index];
        }
        return result;
    }

    /**
     * Copies the asset to a real file, turns that file into a MediaStore content Uri and asks the
     * user to pick an app that can use it as wallpaper, granting that app read and write access.
     * If no activity handles the chooser, it falls back to WallpaperHelper's own fallback when one
     * exists, and otherwise to setting the stream directly.
     */
    private void attachAsWallpaper(int index) {
        if (wallpaperEnabled) {
            String assetPath = getAssetPath(index);
            if (assetPath != "") {
                Uri assetUri = copyAssetToPictures(index, wallpaperEnabled);
                File assetFile = new File(assetUri.getPath());
                // The content Uri from the MediaStore replaces the file Uri, and it is this Uri
                // that the grant flags below apply to.
                assetUri = findOrInsertMediaUri(this, assetFile);
                if (assetUri != null) {
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(assetUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent intent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    // The NEW_TASK flag lets the chosen app run in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException ex) {
                        // When WallpaperHelper reports its own fallback, that is shown instead of
                        // writing the wallpaper directly.
                        if (!WallpaperHelper.hasWallpaperFallback()) {
                            // Last ditch attempt: set the wallpaper directly
                            try {
                                if (assetPath != "") {
                                    try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                                        // As in setWallpaperFromAsset, the flag is set before
                                        // setStream so the change broadcast produces the success
                                        // toast.
                                        wallpaperPending = true;
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(inputStream);
                                        getActivityTitleForAnalytics();
                                    }
                                    catch (IOException exc) {
                                        wallpaperPending = false;
                                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            }
                            catch (NullPointerException npe) {
                                // Nothing more can be done
                            }
                        }
                        else {
                            WallpaperHelper.showWallpaperFallback(this);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Loads the detail activity by name and passes the tapped position as the "index_position"
     * extra. CLEAR_TOP brings back an existing instance of that activity in the task and removes
     * the activities above it, instead of stacking a new one. If the class cannot be found, the
     * tap does nothing.
     */
    @Override
    public final void openDetail(int position) {
        try {
            Class<?> entryClass = Class.forName("com.syverex.BuonMercolediImmagini.Gallery127654_Content");
            Intent intent = new Intent(this, entryClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            IntentLauncher.start(this, intent);
        } catch (ClassNotFoundException exc) {
            // The detail activity is missing; nothing to open
        }
    }
    
    // ======================================================
    // Lifecycle methods
    // ======================================================

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Listen for wallpaper changes
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is paired with unregisterReceiver in onDestroy; without that pairing
        // the receiver would stay registered after the activity is gone.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
        
        // Get the gallery source ID
        if (sourceId == -1) {
            // The source ID is looked up only while it still holds its -1 default.
            sourceId = SourceIdProvider.getSourceId(this);
        }
        
        // Set the toolbar title
        setToolbarTitle(R.string.Gallery127654_activity_title);
        
        // Now find the RecyclerView
        recyclerView = findViewById(R.id.recycler);
        // When the layout has no RecyclerView, the grid setup is skipped but the ad below still
        // loads.
        if (recyclerView != null) {
            // Determine the size of the columns. Divide the current display width
            // by this to work out the number of columns we need.
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Starts from a third of the shorter side, rounds the column count up, and then widens
            // each cell to fill the width exactly. For 1080x1920: min(360, 640) = 360, 1080/360 =
            // 3 columns, 3 is not less than 3.0, size 360. For 1000x1800: min(333, 600) = 333,
            // 1000/333 = 3, 3 < 3.003 gives 4 columns, size 1000/4 = 250. For landscape 1920x1080:
            // the size 360 gives 5 columns, 5 < 5.33 gives 6, size 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;
            // Tells RecyclerView that adapter changes never resize the view itself, which saves it
            // a full relayout.
            recyclerView.setHasFixedSize(true);
            // layoutType is 1 unless changed, so the grid branch is the one taken; 0 and any other
            // value give a vertical list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            
            // Now fire up the adapter
            adapter = new PhotoGridAdapter(this, thumbnailSize, this);
            if (layoutType == 1) {
                // The spacing decoration is added only for the grid; the list layout gets none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }
        
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad load from onCreate when the base class reports a delayed ad load.
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate; registering and unregistering must stay in the
        // matching lifecycle pair.
        unregisterReceiver(wallpaperReceiver);
    }
    
    // ===========================================================
    // Wallpaper business logic
    // ===========================================================
    
    // The receiver that handles the wallpaper result
    final class WallpaperReceiver extends BroadcastReceiver {
        /**
         * Shows the success toast only when this activity raised wallpaperPending, then clears it,
         * so a run of change broadcasts produces one toast. The class is non-static so it can read
         * and write the activity's flag.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * An adapter that caches thumbnails for a grid view.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {
        
        /**
         * The cache of images for this adapter
         */
        private ImageCache imageCache = null;
        
        /**
         * The photo files resource ID
         */
        int photoFilesResId = R.array.Gallery127654_photo_index_files;
        
        /**
         * The list of photo files
         */
        String[] photoFiles;
        
        /**
         * Used to inflate new content views from XML layout definitions
         */
        private final LayoutInflater inflater;

        /**
         * The cached resources for this context
         */
        Resources resources;

        /**
         * The dimension of a single thumbnail
         */
        private int thumbnailSize;
        
        /**
         * The callback object that handles opening a detail view
         */
        private PhotoClickListener listener;

        /**
         * Reads the thumbnail file list once, when the adapter is built, so the item count is
         * fixed for the adapter's lifetime. The image cache is obtained through
         * ImageCache.getInstance rather than created here.
         */
        public PhotoGridAdapter(final Context context,
                final int thumbSize, final PhotoClickListener theListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            thumbnailSize = thumbSize;
            listener = theListener;
        }

        @Override
        public final int getItemCount() {
            // One grid cell for each entry in the thumbnail file array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder creates only PhotoViewHolder instances.
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder != null) {
                if (photoViewHolder.thumbnail != null) {
                    // Uses the same path scheme as getAssetPath, but with this adapter's
                    // photoFiles entry for the position.
                    String thumbUrl = "Gallery127654" + "/" + "gallery_0" + "/" + photoFiles[position];
                    ImageRequest imageRequest = new ImageRequest(photoViewHolder.thumbnail, thumbUrl);
                    // Store the thumbnail URL so that targeted updates are possible
                    photoViewHolder.thumbnail.setTag(thumbUrl);
                    // Try to get a copy of the bitmap from the cache
                    BitmapDrawable cachedThumb = imageCache.getDrawable(thumbUrl, imageRequest);
                    // On a cache miss the tag keeps the URL and the view keeps whatever drawable
                    // it already had.
                    if (cachedThumb != null) {
                        photoViewHolder.thumbnail.setImageDrawable(cachedThumb);
                        // We have successfully found the thumbnail, so we clear the tag. This allows
                        // us to verify the async update later on.
                        photoViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
            // Passing the parent supplies the layout params, while attachToRoot is false because
            // RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Each holder receives the size computed in onCreate, so every thumbnail is a square
            // of that many pixels.
            return new PhotoViewHolder(itemView, thumbnailSize, listener);
        }

        /**
         * A class that has a reference and takes care of handling detail view callbacks
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            
            /**
             * The ImageView that holds the user-visible thumbnail
             */
            ImageView thumbnail = null;
            
            /**
             * The standard click listener, to handle opening detail activities
             */
            private PhotoClickListener clickListener;
            
            /**
             * Wires the tap handler for every item, but registers the long-press menu only when
             * wallpaper or share is enabled. The thumbnail gets square size x size params of the
             * LinearLayout type, which take effect as intended only when its parent in
             * index_grid_entry is a LinearLayout.
             */
            public PhotoViewHolder(final View view, final int size,
                    final PhotoClickListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(final View view) {
                if (clickListener != null) {
                    // If the holder has no position at the moment of the click, -1 is passed on to
                    // openDetail unchanged.
                    int index = this.getAdapterPosition();
                    clickListener.openDetail(index);
                }
            }
            
            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View view,
                    final ContextMenu.ContextMenuInfo menuInfo) {
                // This position becomes the item ID of each menu entry; onContextItemSelected
                // treats -1 as not referring to any photo.
                int index = this.getAdapterPosition();
                // Populate the menu header
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // Add action items; the group ID identifies the action
                if (wallpaperEnabled) {
                    // Group 1 is the wallpaper action in onContextItemSelected.
                    menu.add(1, index,
                            0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Group 3 is the share action in onContextItemSelected.
                    menu.add(3, index,
                            0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private Uri copyAssetToPictures(int index, boolean isWallpaper) {
        Uri assetUri = null;
        String assetPath = getAssetPath(index);
        String name = "";
        String ext = ".jpg";
        if (assetPath != "") {
            assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                name = assetUri.getLastPathSegment();
                // The extension keeps its dot, for example ".png".
                ext = name.substring(name.lastIndexOf("."));
                if (isWallpaper) {
                    if (name != null && !"".equals(name)) {
                        ext = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        ext = ".jpg";
                    }
                }
                File destinationFile;
                // Before Froyo there is no public-directory helper, so the Pictures path is built
                // by hand under the external storage root.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO)
                {
                    destinationFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Buon Mercoledì immagini");
                }
                else
                {
                    destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Buon Mercoledì immagini");
                }
                if (!destinationFile.exists()) {
                    // mkdirs also creates any missing parent folders.
                    destinationFile.mkdirs();
                }
                String destinationPath = destinationFile.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = uniqueFileName(destinationPath, name, ext);
                }
                if (destinationPath != null) {
                    assetUri = Uri.parse(destinationPath);
                    if (assetUri != null) {
                        destinationFile = new File(assetUri.getPath());
                    } else {
                        destinationFile = null;
                    }
                } else {
                    destinationFile = null;
                    assetUri = null;
                }
                if (destinationFile != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset throws an IOException, which the catch below handles.
                        AssetFileDescriptor fd = assetManager.openFd(assetPath);
                        copyStream(fd, destinationFile);
                        // The scan broadcast asks the media scanner to index the new file so that
                        // gallery apps can see it.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetUri);
                        sendBroadcast(scanFileIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so that it is neither inserted nor offered
                        destinationFile.delete();
                    }
                }
            }
        }
        return assetUri;
    }
    
    /**
     * Looks up the MediaStore image whose DATA column equals the file's absolute path and returns
     * its content Uri. If there is no such row, it inserts one, but only when the file exists;
     * otherwise it returns null. The cursor is closed on both paths.
     */
    private static Uri findOrInsertMediaUri(final Context context, final File targetFile) {
        Uri result = null;
        String filePath = targetFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID, },
                MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The row ID is appended to the external images Uri to form the content Uri of that
            // row.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            result = Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            // Not yet in the media store: insert it
            if (targetFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                // insert returns the Uri of the new row, which can be null if the resolver rejects
                // it.
                result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    private static String uniqueFileName(String directoryPath, String baseName, String extension) {
        int c = 0;
        String fn = baseName + extension;
        File targetFile = new File(directoryPath, fn);
        while (targetFile.exists()) {
            c++;
            fn = baseName + c + extension;
            targetFile = new File(directoryPath, fn);
        }
        return "file://" + directoryPath + File.separator + fn;
    }

    /**
     * Copies the asset in 8192-byte chunks until read returns -1, and closes both streams in the
     * finally block. Any IOException is logged and rethrown, so the caller can delete the partial
     * copy.
     */
    private static void copyStream(AssetFileDescriptor src, File targetFile) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            while (true) {
                int len = in.read(buf);
                if (len == -1) {
                    break;
                }
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrowing sends the failure to copyAssetToPictures, which deletes the partial file.
            throw e;
        } finally {
            try {
                if (in != null) {
				    in.close();
                }
                if (out != null) {
				    // Closing the buffered output stream also flushes its last buffered bytes to
				    // the file, so the copy is complete only after this close.
				    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
}
