/*
 * Gathers an item's id, state, cached flag and path, either from scratch or copied from an
 * existing CacheItem, then builds the CacheItem.
 */
package com.mivorio.dev304875.app305728;

/**
 * Builder for a cache item.
 */
public final class CacheItemBuilder
{
  int id;
  CacheItemState state;
  boolean cached;
  String path = "";

  public CacheItemBuilder()
  {
  }

  public CacheItemBuilder(CacheItem old)
  {
    id = old.id;
    state = old.state;
    cached = old.cached;
    path = old.path;
  }

  public final CacheItem build()
  {
    return new CacheItem(this);
  }
}
