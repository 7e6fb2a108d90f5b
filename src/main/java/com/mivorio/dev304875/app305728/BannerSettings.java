package com.mivorio.dev304875.app305728;

import android.app.Activity;
import android.preference.PreferenceManager;

/**
 * Whether banners are shown: the "banners_enabled" preference, on unless set off.
 */
final class BannerSettings
{
  static boolean isEnabled(Activity activity)
  {
    return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("banners_enabled", true);
  }
}
