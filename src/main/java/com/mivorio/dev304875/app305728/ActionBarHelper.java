/*
 * Static helpers a screen calls to set up its ActionBarSherlock bar and the shared options menu,
 * with no state between calls. getDefaultThemeColor reads a color resource that applyThemeColor
 * can paint as the bar background. The menu pair inflates the shared menu and then picks out its
 * quit selection.
 */
package com.mivorio.dev304875.app305728;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar look and the menu items every screen shares (Quit, which opens dialog 0).
 */
final class ActionBarHelper {

    static int getDefaultThemeColor(Context context) {
        return context.getResources().getColor(R.color.secondary_color);
    }

    static void setUpEnabled(ActionBar actionBar, boolean enabled) {
        // Both calls are needed: the first makes the home icon clickable and the second shows the
        // up caret.
        actionBar.setHomeButtonEnabled(enabled);
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    static void applyThemeColor(ActionBar actionBar, int themeColor) {
        actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));
    }

    static String getActivityTitle(Activity activity, int themeColor) {
        return activity.getTitle().toString();
    }

    static void addCommonMenuItems(MenuInflater inflater, Menu menu) {
        // Inflates into the menu the screen passes in, so the screen's own items sit beside the
        // shared ones.
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    static boolean handleCommonMenuItem(Activity activity, MenuItem item) {
        // Only the quit item is consumed; returning false lets the calling screen handle its own
        // items.
        if (item.getItemId() == R.id.quit) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
