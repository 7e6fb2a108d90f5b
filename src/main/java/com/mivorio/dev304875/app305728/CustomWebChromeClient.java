package com.mivorio.dev304875.app305728;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class CustomWebChromeClient
extends WebChromeClient
{
  final Custompage133033 page;
  
  private CustomWebChromeClient(Custompage133033 customwebpage)
  {
    super();
    page = customwebpage;
  }

  CustomWebChromeClient(Custompage133033 customwebpage, byte byte0)
  {
    this(customwebpage);
  }

  public final void onExceededDatabaseQuota(String url, String name, long l, long l1, long l2, WebStorage.QuotaUpdater quotaupdater)
  {
    // Grants twice the estimated database size from the fourth argument. An estimate of 5 MB
    // yields a 10 MB quota.
    quotaupdater.updateQuota(l1 * 2L);
  }

  public final void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback)
  {
    // With geolocation off the callback is never invoked. When it is on, access is allowed but not
    // retained.
    if (page.geolocationEnabled)
    {
      callback.invoke(s, true, false);
    }
  }
}
