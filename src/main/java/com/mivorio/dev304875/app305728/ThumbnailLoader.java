/*
 * Requests in the queue are processed whenever worker runs. Worker drains the queue, asks the
 * provider for each position's drawable and stores it in the cache. It then posts the binding's
 * apply to the main looper, where a view recycled for another position ignores it. shutdown sets
 * the stopped flag so the loop exits before its next poll, and it empties both the queue and the
 * cache. setResources clears the cache so drawables from the previous resources are not reused.
 */
package com.mivorio.dev304875.app305728;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Loads dashboard thumbnails on a worker thread, keeps them in a cache and hands them to the
 * views that still wait for them on the main thread.
 */
final class ThumbnailLoader
{
  final Cache cache = new Cache();
  final ConcurrentLinkedQueue<ThumbnailRequest> requests = new ConcurrentLinkedQueue<ThumbnailRequest>();
  final Runnable worker;
  /**
   * Created in the constructor but not started anywhere in this class.
   */
  Thread thread;
  private final ThumbnailProvider provider;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * volatile so the worker thread sees the write made by shutdown.
   */
  private volatile boolean stopped = false;

  ThumbnailLoader(ThumbnailProvider thumbnailProvider, Context ctx)
  {
    provider = thumbnailProvider;
    worker = new Runnable()
    {
      public void run()
      {
        ThumbnailRequest request;
        // The loop ends as soon as the queue is empty, so a request added after that waits until
        // worker runs again.
        while (!stopped && (request = requests.poll()) != null)
        {
          final Drawable image = provider.getThumbnail(request.position);
          cache.put(request.position, image);
          final ThumbnailBinding binding = request.binding;
          // apply changes the view, so it is posted to the main thread rather than run on the
          // worker.
          handler.post(new Runnable()
          {
            public void run()
            {
              binding.apply(image);
            }
          });
        }
      }
    };
    thread = new Thread(worker);
  }

  final void setResources(Resources res)
  {
    cache.clear();
    provider.setResources(res);
  }

  final void shutdown()
  {
    stopped = true;
    requests.clear();
    cache.clear();
  }

  /**
   * The loaded thumbnails by grid position.
   */
  static final class Cache
  {
    /**
     * SparseArray is not thread-safe; every method below synchronizes on the Cache because the
     * worker writes to it from its own thread.
     */
    private final SparseArray<Drawable> images = new SparseArray<Drawable>();

    final synchronized boolean contains(int position)
    {
      return images.indexOfKey(position) >= 0;
    }

    final synchronized Drawable get(int position)
    {
      return images.get(position);
    }

    final synchronized void put(int position, Drawable image)
    {
      images.put(position, image);
    }

    final synchronized void clear()
    {
      images.clear();
    }
  }
}
