/*
 * Checks the dashboard's grid of screens: the number of tiles, the title and subtitle of one tile,
 * and that tapping a tile starts the matching activity. A second test builds a ButtonGridAdapter
 * on its own and polls until a background load puts a sized thumbnail in a row. It then checks
 * that a recycled row shows that image with no wait.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void gridListsEveryScreenAndATapOpensIt() {
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        Dashboard dashboard = controller.get();
        // The grid is taken as the first child of the content view.
        GridView grid = (GridView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(7, grid.getAdapter().getCount());

        View row = grid.getAdapter().getView(4, null, grid);
        assertEquals("News 46156", ((TextView) row.findViewById(R.id.dashboard_title)).getText().toString());
        assertEquals("Atom feed", ((TextView) row.findViewById(R.id.dashboard_subtitle)).getText().toString());

        // Tile 4 is the Atom feed screen, so the started component must be Rss46156.
        grid.performItemClick(row, 4, 4);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("com.mivorio.dev304875.app305728.Rss46156", started.getComponent().getClassName());
        // Runs the rest of the lifecycle so the dashboard's teardown code runs as well.
        controller.pause().stop().destroy();
    }

    @Test
    public void thumbnailIsLoadedOffTheMainThreadAndBoundToItsRow() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ButtonGridAdapter adapter = new ButtonGridAdapter(dashboard);
        // A null convertView makes the adapter inflate a fresh row. No parent is passed.
        View row = adapter.getView(0, null, null);
        ImageView thumbnail = (ImageView) row.findViewById(R.id.dashboard_thumbnail);
        // Until it is loaded the row shows an empty bitmap drawable, which has no size.
        for (int i = 0; i < 100 && thumbnail.getDrawable().getIntrinsicWidth() <= 0; i++) {
            // Sleeping gives the loading thread time to work. Idling the main looper then runs
            // whatever it posted back. The loop allows up to 100 rounds of 20 ms, about 2 s.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(thumbnail.getDrawable().getIntrinsicWidth() > 0);

        // A recycled row shows the cached image at once.
        View again = adapter.getView(0, row, null);
        assertTrue(((ImageView) again.findViewById(R.id.dashboard_thumbnail)).getDrawable().getIntrinsicWidth() > 0);
        // The adapter was built outside any activity, so the code that created it also releases
        // it.
        adapter.release();
    }
}
