/*
 * Decides whether the default display counts as a tablet. isTablet takes the shorter screen side
 * in pixels, adding the navigation bar height from getNavigationBarHeight when the display is
 * landscape. It then converts that side to dp and compares it with 600.
 */
package br.com.obnelia.pslibs.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class Device {

    public static boolean isTablet(Context context) {
        WindowManager mWManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWManager.getDefaultDisplay();
        float minSidePx = 0;
        // Display.getSize exists only from API 13, so older versions read width and height
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            int navigationBarHeight = 0;
            if (mDisplay.getHeight() < mDisplay.getWidth()) {
                navigationBarHeight = getNavigationBarHeight(context);
            }
            minSidePx = Math.min(mDisplay.getWidth(), mDisplay.getHeight() + navigationBarHeight);

        } else {
            Point realSize = new Point();
            mDisplay.getSize(realSize);
            int navigationBarHeight = 0;
            if (realSize.y < realSize.x) {
                navigationBarHeight = getNavigationBarHeight(context);
            }
            // Example: 1280x752 px in landscape with a 48 px bar at density 2 gives min(1280, 800)
            // = 800 px = 400 dp, so the result is false.
            minSidePx = Math.min(realSize.x, realSize.y + navigationBarHeight);
        }
        float mDensity = context.getResources().getDisplayMetrics().density;
        float minSideDp = minSidePx / mDensity;

        return (minSideDp >= 600);
    }

    /**
     * Reads the framework dimension "navigation_bar_height"; getIdentifier returns 0 when no such
     * resource exists, and the height then stays 0.
     */
    private static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources resources = context.getResources();
        int id = resources.getIdentifier(
                "navigation_bar_height", "dimen", "android");

        if (id > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

}
