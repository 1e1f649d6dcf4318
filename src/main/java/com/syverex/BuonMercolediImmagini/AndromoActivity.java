package com.syverex.BuonMercolediImmagini;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of the app's screens. It lays out the screen, sets its toolbar as
 * the action bar and takes the Up arrow back to the parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    // The classes that this screen may go Up to
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    // Sets the screen's layout
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            if (isParentReachable()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> parent = item.getItemId() == android.R.id.home ? ParentLinkHelper.findParent(this) : null;
        if (parent == null) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, parent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        return true;
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    // Called when ads may be loaded after the screen is shown
    public void onDelayedAdLoad() {
    }

    /**
     * Tells whether a screen has a parent screen to go Up to.
     */
    public static class ParentLinkHelper {

        public boolean canReachParent(Activity activity, String style) {
            return findParent(activity) != null;
        }

        // The first class named by the screen's parent array that exists and is not the screen's own
        static Class<?> findParent(Activity activity) {
            for (String name : ((AndromoActivity) activity).getParentClassNamesArray()) {
                try {
                    Class<?> parent = Class.forName(name);
                    if (parent != activity.getClass()) {
                        return parent;
                    }
                } catch (ClassNotFoundException exc) {
                    // Not part of this app; try the next one
                }
            }
            return null;
        }
    }
}
