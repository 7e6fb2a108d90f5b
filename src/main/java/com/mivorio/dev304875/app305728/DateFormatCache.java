/*
 * Returns a UTC SimpleDateFormat for a pattern, reusing one per thread from a map held through a
 * SoftReference, so the garbage collector may drop the map and it is rebuilt on demand.
 */
package com.mivorio.dev304875.app305728;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache
{
  private static final ThreadLocal cache = new SoftMapThreadLocal();
  
  public static SimpleDateFormat get(String s, boolean flag)
  {
    Map map = (Map)((SoftReference)cache.get()).get();
    if(map == null)
    {
      map = new HashMap();
      cache.set(new SoftReference(map));
    }
    // The map is keyed by pattern only, so the first call's locale choice sticks for that thread.
    SimpleDateFormat simpledateformat = (SimpleDateFormat)map.get(s);
    if(simpledateformat == null)
    {
      if(flag)
        simpledateformat = new SimpleDateFormat(s, Locale.getDefault());
      else
        simpledateformat = new SimpleDateFormat(s, Locale.US);
      simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
      map.put(s, simpledateformat);
    }
    return simpledateformat;
  }
}
