/*
 * Tests the app's custom views and helpers under Robolectric, each on a plain Activity. The image
 * tests put a 200×100 bitmap into a 200×200 ImageViewTouch and feed it synthetic MotionEvents
 * (double taps, a two-finger pinch) or a direct pan. They then read the scale, the bitmap
 * rectangle and canScrollHorizontally, which a pager uses to decide whether to take a swipe. The
 * other tests cover SlidingPanel reading its duration attribute, SlideInBanner honouring the
 * banners_enabled preference and hiding after a delay, and ChooserModel reordering share targets
 * by how often and how recently each was picked.
 */
package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measure and layout are called by hand because the view is never attached to a window, and
     * without them its size stays 0. At scale 1 the 200-px-wide bitmap exactly fills the 200-px
     * width, so it cannot pan sideways.
     */
    private static ImageViewTouch image(ImageViewTouch view) {
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        return view;
    }

    /**
     * The events come 60 ms apart: DOWN, UP at +60, DOWN at +120 and UP at +180, all at (100,
     * 100). The second DOWN follows the first UP by 60 ms, well inside Android's default 300 ms
     * double-tap timeout.
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.onTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 100, 100, 0));
        }
        // Idling 500 ms lets any zoom animation finish before the scale is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void doubleTapZoomsInStepByStepThenBackToOne() {
        // The expected steps are 1, then 2, then 3, then back to 1, so the third double tap resets
        // the zoom instead of going further.
        ImageViewTouch view = image(new ImageViewTouch(activity, null));
        assertEquals(1f, view.getScale(), 0.001f);
        doubleTap(view);
        assertEquals(2f, view.getScale(), 0.001f);
        doubleTap(view);
        assertEquals(3f, view.getScale(), 0.001f);
        // At scale 3 the 200-px bitmap width becomes 200 × 3 = 600.
        assertEquals(600f, view.getBitmapRect().width(), 0.01f);
        doubleTap(view);
        assertEquals(1f, view.getScale(), 0.001f);
        // Back at scale 1, the bitmap's left edge returns to the view's left edge.
        assertEquals(0f, view.getBitmapRect().left, 0.01f);
    }

    @Test
    public void pagerSwipesUnlessTheZoomedImageCanPanThatWay() {
        ImageViewTouchViewPager view = (ImageViewTouchViewPager) image(new ImageViewTouchViewPager(activity, null));
        // At scale 1 both directions are false, which lets the pager take swipes either way.
        assertFalse(view.canScrollHorizontally(1));
        assertFalse(view.canScrollHorizontally(-1));

        doubleTap(view);
        assertTrue(view.canScrollHorizontally(1));
        assertTrue(view.canScrollHorizontally(-1));

        // Panned flush to its left edge, a swipe towards the left goes to the pager.
        view.pan(-1000, 0);
        // The pan is clamped: moving 1000 px leaves the left edge at 0 rather than past it.
        assertEquals(0f, view.getBitmapRect().left, 0.01f);
        assertFalse(view.canScrollHorizontally(-1));
        assertTrue(view.canScrollHorizontally(1));
    }

    /**
     * Builds one multi-pointer event with ids 0 to n-1 at the given x values and y = 100. The
     * trailing arguments are metaState, buttonState, x and y precision 1, deviceId, edgeFlags,
     * source and flags, all 0 except the precisions.
     */
    private static MotionEvent fingers(long t, int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsAndLeavesTheResultingScaleToThePager() {
        ImageViewTouchViewPager view = (ImageViewTouchViewPager) image(new ImageViewTouchViewPager(activity, null));
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 0));
        // The second finger goes down as pointer index 1, encoded into the action by the index
        // shift, 200 px from the first.
        view.onTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 200));
        // Each step spreads the fingers 20 px further apart. At i = 10 they sit at -100 and 300, a
        // 400-px span, twice the starting span. The test asks only for a scale above 1.5.
        for (int i = 1; i <= 10; i++) {
            view.onTouchEvent(fingers(t + 10 * i, MotionEvent.ACTION_MOVE, -10 * i, 200 + 10 * i));
        }
        // Pointer 1 lifts first, then the last finger ends the gesture with ACTION_UP.
        view.onTouchEvent(fingers(t + 120, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -100, 300));
        view.onTouchEvent(fingers(t + 130, MotionEvent.ACTION_UP, -100));
        assertTrue(view.getScale() > 1.5f);
        // Once zoomed, the image can pan to the right, so the pager has to leave that swipe to the
        // image.
        assertTrue(view.canScrollHorizontally(1));
    }

    @Test
    public void slidingPanelTakesItsDurationFromTheLayout() {
        // The attribute value "500" is read in the constructor and kept in the private field
        // duration, which is read here by reflection.
        SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.panelDuration, "500").build());
        assertEquals(500, (int) (Integer) ReflectionHelpers.getField(panel, "duration"));
    }

    /**
     * Inflates simple_list_item_1, a TextView, in place of a ViewStub with id android.R.id.custom.
     * Because canShow always returns true, only the preference can stop it.
     */
    private static class Banner extends SlideInBanner {
        static final int STUB = android.R.id.custom;
        protected int layoutResId() { return android.R.layout.simple_list_item_1; }
        protected int stubId() { return STUB; }
        protected boolean bind(View bannerView) { ((TextView) bannerView).setText("banner"); return true; }
        protected boolean canShow() { return true; }
    }

    /**
     * Each call builds a new page because inflating a ViewStub replaces it in its parent, so a
     * stub can be filled only once.
     */
    private FrameLayout stubbedPage() {
        FrameLayout page = new FrameLayout(activity);
        ViewStub stub = new ViewStub(activity);
        stub.setId(Banner.STUB);
        page.addView(stub);
        activity.setContentView(page);
        return page;
    }

    @Test
    public void bannerFillsTheStubOnlyWhenBannersAreOn() {
        FrameLayout page = stubbedPage();
        assertTrue(new Banner().show(activity));
        // Inflation put the TextView at the stub's former index, 0.
        assertEquals("banner", ((TextView) page.getChildAt(0)).getText().toString());

        // commit writes synchronously, so show already sees banners turned off and returns false,
        // leaving the stub in place.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("banners_enabled", false).commit();
        page = stubbedPage();
        assertFalse(new Banner().show(activity));
        assertTrue(page.getChildAt(0) instanceof ViewStub);
    }

    @Test
    public void bannerAddedToAGroupSlidesAwayAfterItsDelay() {
        FrameLayout group = new FrameLayout(activity);
        activity.setContentView(group);
        // With a group and a location, the banner is added as the group's child rather than
        // inflated from a stub.
        assertTrue(new Banner().show(activity, group, BannerLocation.DOWN));
        View banner = group.getChildAt(0);
        // The banner is still visible at 19 s and gone by 20.6 s, so its hiding, including any
        // slide-out, ends between those two times.
        ShadowLooper.idleMainLooper(19000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * The class name is the package plus ".Share", which chooseActivity's component is checked
     * against.
     */
    private static ResolveInfo target(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        return info;
    }

    private static int indexOf(ChooserModel model, String packageName) {
        for (int i = 0; i < model.getActivityCount(); i++) {
            if (model.getActivity(i).activityInfo.packageName.equals(packageName)) return i;
        }
        return -1;
    }

    @Test
    public void chooserRanksTheMoreUsedAndMoreRecentPackageFirst() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String name : new String[] {"org.a", "org.b", "org.c"}) {
            // All three packages are registered for the same text/plain ACTION_SEND intent, so
            // resolving it finds all of them.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, target(name));
        }
        ChooserModel model = new ChooserModel(activity);
        model.setIntent(share);
        assertEquals(3, model.getActivityCount());

        // chooseActivity returns an intent aimed at the chosen component, keeping the original
        // action, and records the use; org.c then ranks first.
        Intent chosen = model.chooseActivity(indexOf(model, "org.c"));
        assertEquals("org.c.Share", chosen.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, chosen.getAction());
        assertEquals(0, indexOf(model, "org.c"));

        // After org.b is picked, org.b and org.c have one use each and org.b is more recent, so
        // org.b leads. A second pick of org.c gives it two uses and the latest pick, so org.c
        // leads and org.b is second.
        model.chooseActivity(indexOf(model, "org.b"));
        assertEquals(0, indexOf(model, "org.b"));
        model.chooseActivity(indexOf(model, "org.c"));
        assertEquals(0, indexOf(model, "org.c"));
        assertEquals(1, indexOf(model, "org.b"));
    }
}
