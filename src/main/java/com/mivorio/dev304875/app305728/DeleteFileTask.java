package com.mivorio.dev304875.app305728;

import android.os.AsyncTask;

import java.io.File;

/**
 * A simple task that deletes a file without blocking the UI.
 */
final class DeleteFileTask
    extends AsyncTask
    implements Cancellable
{
  private DeleteCallback callback;

  /**
   * Constructor.
   *
   * @param callback Called with the result of the delete
   */
  public DeleteFileTask(DeleteCallback callback)
  {
    this.callback = callback;
  }

  /**
   * Deletes the file at the first given path unless the task was cancelled.
   *
   * @param params The paths; only the first one is used
   * @return Boolean.TRUE if the file was deleted, otherwise Boolean.FALSE
   */
  protected final Object doInBackground(Object[] params)
  {
    final String[] fileNames;
    boolean result;
    fileNames = (String[]) params;
    // Only the first path is used. params must be a String[] with at least one element, or the
    // cast or index throws.
    final File file = new File(fileNames[0]);
    // Delete the file if we're still OK
    result = !isCancelled() && file.delete();

    // Create result
    return new Boolean(result);
  }

  protected final void onCancelled()
  {
    // Dropping the callback means a cancelled task never reports a result.
    callback = null;
  }

  protected final void onPostExecute(Object result)
  {
    // A result arriving after cancellation is discarded.
    if (!isCancelled())
    {
      if (callback != null)
      {
        callback.onResult((Boolean) result);
      }
    }
  }
}
