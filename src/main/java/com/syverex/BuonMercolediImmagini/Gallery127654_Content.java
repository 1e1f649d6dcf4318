/*
 * Shows one gallery photo full size. onCreate reads the adapter position from the intent and
 * builds the asset path from the photo-file array. It then takes the photo from ImageCache, or
 * leaves it to a background ImageRequest. The base class lays out photo_detail and shows Up when
 * the parent array names a class other than this one.
 */
package com.syverex.BuonMercolediImmagini;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The photo detail activity. This shows one photo of the gallery full size.
 */
public class Gallery127654_Content extends AndromoActivity {

    /**
     * This is used to determine if we can display a parent link
     */
    private static AndromoActivity.ParentLinkHelper parentHelper = new AndromoActivity.ParentLinkHelper();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127654_Content_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.canReachParent(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery127654_Content_activity_title);

        // The adapter position of the photo, as Gallery127654.openDetail passes it
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery127654_photo_files);
        // Example: position 1 gives Gallery127654/gallery_0/ plus the array's second entry. The
        // position must be within the array; a missing extra means 0, the first photo.
        String photoUrl = "Gallery127654" + "/" + "gallery_0" + "/" + photoFiles[position];
        ImageView photo = findViewById(R.id.photo);
        // The tag marks the view as waiting for this path, and ImageRequest sets its photo only
        // while the tag still matches.
        photo.setTag(photoUrl);
        BitmapDrawable cachedPhoto = ImageCache.getInstance(this).getDrawable(photoUrl, new ImageRequest(photo, photoUrl));
        if (cachedPhoto != null) {
            photo.setImageDrawable(cachedPhoto);
            // Cleared so that a later request for this path leaves the view alone.
            photo.setTag(null);
        }
    }
}
