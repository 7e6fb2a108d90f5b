/*
 * Answers WebView storage-quota and geolocation prompts for a page, granting location access only
 * while the page's geolocationEnabled flag is set.
 */
package com.mivorio.dev304875.app305728;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class CustomWebChromeClient
extends WebChromeClient
{
  final Custompage133033 page;
  
  CustomWebChromeClient(Custompage133033 customwebpage)
  {
    super();
    page = customwebpage;
  }

  public final void onExceededDatabaseQuota(String url, String name, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
  {
    // Grants twice the estimated database size. An estimate of 5 MB yields a 10 MB quota.
    quotaUpdater.updateQuota(estimatedDatabaseSize * 2L);
  }

  public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
  {
    // When the flag is off, the callback is not invoked here.
    if (page.geolocationEnabled)
    {
      // The last argument false asks WebView not to retain the grant.
      callback.invoke(origin, true, false);
    }
  }
}
