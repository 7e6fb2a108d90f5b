package com.mivorio.dev304875.app305728;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base class for a page element that supports various forms
 * of banner display (always on or slide up/down display).
 */
public abstract class SlideInBanner
{
  BannerHost host;

  boolean visible = false;

  /**
   * Derived classes should return the layout resource id that will be used
   * in the <code>createView()</code> inflater and in <code>show()</code> to be
   * set on the ViewStub.
   *
   * @return A resource id for the banner layout.
   */
  protected abstract int layoutResId();

  /**
   * Returns the resource ID of the stub in the page where the banner will be
   * placed.
   *
   * @return the resource ID of the stub in the page where the banner will be
   * placed.
   */
  protected abstract int stubId();

  /**
   * Derived classes should implement this to handle initialization of the view
   * and/or any view/data binding that is required.
   *
   * @param bannerView The view that represents the banner element.
   * @return True if the view was bound successfully and it is OK to continue with
   * the activity update, or false if we can't use the view.
   */
  protected abstract boolean bind(View bannerView);

  /**
   * Optional hook; does nothing unless a subclass overrides it.
   */
  protected void onPrepare(Activity activity)
  {
  }

  /**
   * Optional hook; does nothing unless a subclass overrides it.
   */
  protected void onRelease(Activity activity)
  {
  }

  /**
   * Optional hook; does nothing unless a subclass overrides it.
   */
  protected void onDismiss(Activity activity)
  {
  }

  /**
   * When false, createView returns null and show returns false without inflating anything.
   */
  protected abstract boolean canShow();

  /**
   * Creates an instance of the view represented by this item and binds it
   * to the data. This is useful where the view is created outside the
   * scope of this item.
   *
   * @param inflater A layout inflater used to instantiate the banner layout.
   * @return A view that represents this element on the page, or null if no
   * view could be created.
   */
  public View createView(LayoutInflater inflater)
  {
    final View result;
    final int layoutId = layoutResId();
    // Null when canShow is false or there is no inflater. The layout is inflated without a parent,
    // so the caller must attach it.
    result = canShow() && inflater != null ? inflater.inflate(layoutId, null) : null;
    if (result != null)
    {
      // The binding result does not affect the returned view
      bind(result);
    }
    return result;
  }

  /**
   * Inflate any view stubs as necessary and bind the data to the banner.
   */
  public boolean show(Activity activity)
  {
    final boolean wasViewBound;
    if (canShow() && activity != null)
    {
      // The stubId view must be a ViewStub or the cast throws. A missing view yields null and a
      // false result.
      final ViewStub stub = (ViewStub) activity.findViewById(stubId());
      if (activity != null && stub != null)
      {
        if (BannerSettings.isEnabled(activity))
        {
          int minHeight = 0;
          View bannerView;
          final float density = activity != null ? activity.getResources().getDisplayMetrics().density : 1;
          // 50 dp converted to pixels and rounded. For example, density 1.5 gives (int)(75 + 0.5)
          // = 75, and density 2.75 gives (int)(137.5 + 0.5) = 138.
          final int currentMinHeight = (int) (50 * density + 0.5f);
          minHeight = currentMinHeight > 0 ? currentMinHeight : 0;
          stub.setLayoutResource(layoutResId());
          // The inflated root keeps the id from its own layout.
          stub.setInflatedId(View.NO_ID);
          // A ViewStub inflates only once and then leaves the hierarchy. A second show on the same
          // activity finds no stub and returns false.
          bannerView = stub.inflate();
          if (bannerView != null)
          {
            if (minHeight > 0)
            {
              bannerView.setMinimumHeight(minHeight);
            }
            wasViewBound = bind(bannerView);
          }
          else
          {
            wasViewBound = false;
          }
        }
        else
        {
          wasViewBound = false;
        }
        // Once inflated, setting the stub GONE hides the inflated banner as well. Before inflation
        // it keeps the empty slot out of the layout.
        if (!wasViewBound)
        {
          stub.setVisibility(View.GONE);
        }
      }
      else
      {
        wasViewBound = false;
      }
    }
    else
    {
      wasViewBound = false;
    }
    return wasViewBound;
  }

  /**
   * Adds the banner to viewer and reports true whenever a view was created, even if bind failed.
   * location must not be null, because a switch on a null enum throws.
   */
  public boolean show(Activity activity, ViewGroup viewer, BannerLocation location)
  {
    final boolean wasViewBound;
    if (activity != null && viewer != null)
    {
      final View bannerView = createView(activity.getLayoutInflater());
      if (bannerView != null)
      {
        viewer.addView(bannerView);

        // Check location and animate to display appropriately
        switch (location)
        {
          case UP:
            if (AnimationSettings.isEnabled(activity))
            {
              // Slide the banner out after a delay
              Handler slideHandler = new Handler();
              // Y moves from 0 to -1 of the banner's own height, so it ends fully above its start.
              final TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
              Animation.RELATIVE_TO_SELF, -1);
              slideUp.setDuration(500);
              slideUp.setInterpolator(new AccelerateInterpolator(1));
              slideUp.setAnimationListener(new BannerAnimationListener(bannerView));
              // new Handler() binds to the calling thread's looper, so this must run on a looper
              // thread. The slide starts 20000 ms (20 s) after the banner is added.
              slideHandler.postDelayed(new BannerAnimationRunnable(bannerView, slideUp), 20000);
            }
            break;
          case DOWN:
            if (AnimationSettings.isEnabled(activity))
            {
              // Slide the banner out after a delay
              Handler slideHandler = new Handler();
              // Y moves to +1 of its own height, so the banner slides fully below its start.
              final TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
              slideDown.setDuration(500);
              slideDown.setInterpolator(new AccelerateInterpolator(1));
              slideDown.setAnimationListener(new BannerAnimationListener(bannerView));
              slideHandler.postDelayed(new BannerAnimationRunnable(bannerView, slideDown), 20000);
            }
            break;
        }
        // True even if bind failed, because createView ignores the bind result.
        wasViewBound = true;
      }
      else
      {
        wasViewBound = false;
      }
    }
    else
    {
      wasViewBound = false;
    }
    // Return whether the view was instantiated or not
    return wasViewBound;
  }
}
