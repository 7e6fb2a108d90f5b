package com.mivorio.dev304875.app305728;

import android.app.Activity;
import android.preference.PreferenceManager;

/**
 * Whether banners slide away: the "banner_animation_enabled" preference, on unless set off.
 */
final class AnimationSettings
{
  static boolean isEnabled(Activity activity)
  {
    return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("banner_animation_enabled", true);
  }
}
