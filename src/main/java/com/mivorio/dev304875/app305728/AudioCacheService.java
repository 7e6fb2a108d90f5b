/*
 * Runs an Android service that holds an in-memory audio cache map and answers store queries by
 * forwarding them to that map. It drives downloads, saves and loads by starting FileDownloader,
 * AudioCacheSaver and AudioCacheLoader with intents. Three nested receivers, registered in
 * onCreate and removed in onDestroy, take those helpers' result broadcasts, update the map, and
 * rebroadcast the results under AudioCache actions. The fields saving, savingFile, loading,
 * loadingFile, loadedFile and pendingFile are shared between the service and the receivers. A
 * cache switch saves the current file, waits for the saver's reply, then loads the pending file.
 */
package com.mivorio.dev304875.app305728;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing AudioCacheStore itself lets the service be used as a store while the map behind it
 * is swapped by loads, without callers keeping a reference to an old map.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
    private final Handler handler = new Handler();
    /**
     * Starts as AudioCacheMap.EMPTY. onCreate replaces it with a new AudioCacheMap, the loader
     * receiver replaces it with each loaded map, and onDestroy sets it to null, which is why every
     * forwarding method checks for null.
     */
    AudioCacheStore cache = AudioCacheMap.EMPTY;
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * True from startSave until the saver's reply for savingFile arrives, and reset by onCreate
     * and onDestroy.
     */
    boolean saving;
    boolean loading;
    /**
     * Name of the cache file whose contents are held in cache; empty until the first matching
     * LOADED reply. onDestroy saves back under this name.
     */
    String loadedFile = "";
    /**
     * File to load once the save started by switchCache replies; an empty string means nothing is
     * waiting.
     */
    String pendingFile = "";
    /**
     * Name of the save in flight, used to ignore saver replies for other names and to skip
     * restarting the same save; null until onCreate sets it to empty.
     */
    String savingFile;
    /**
     * Name of the load in flight, matched against the FILENAME of each loader reply; null until
     * onCreate sets it to empty.
     */
    String loadingFile;
    CacheListener listener;

    @Override
    public final CacheItem getItem(String fromUri) {
        // Like the other store methods here, this forwards to the held map and returns a neutral
        // value (empty item, empty string, false, NONE) once cache is null.
        return this.cache != null ? this.cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final String getCacheFolder() {
        return this.cache != null ? this.cache.getCacheFolder() : "";
    }

    @Override
    public final void setListener(CacheListener cacheListener) {
    	this.listener = cacheListener;
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if(this.cache != null)
        	this.cache.setProgress(uri, progress);
    }

    @Override
    public final void setItem(String uri, int progressPercent, CacheItemState status) {
        if(this.cache != null)
            this.cache.setItem(uri, progressPercent, status);
    }
    
    @Override
    public final void setStatus(String uri, CacheItemState status) {
        if(this.cache != null)
            this.cache.setStatus(uri, status);
    }

    @Override
    public final void setPath(String uri, String path) {
        if(this.cache != null)
            this.cache.setPath(uri, path);
    }
    
    /**
     * Rebroadcasts a finished download with the source URI, local path and autoplay flag taken
     * from the downloader's reply.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.TO_PATH", toPath);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", autoPlay);
        sendBroadcast(broadcast);
    }

    @Override
    public final void setDownloaded(String uri, boolean downloaded) {
        if(this.cache != null)
            this.cache.setDownloaded(uri, downloaded);
    }

    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        // Returns false for a null cache or a null or empty URI. It also returns false when a
        // download is needed but ConnectivityUtil reports no connection; in that case the item's
        // status is left unchanged.
        if(this.cache != null && fromUri != null && fromUri.length() > 0) {
        	
            // A download is needed when overwrite is asked, the URI is not cached, or its stored
            // file is gone. Example: with overwrite false, a cached URI and its file present,
            // control reaches the else branch, which marks the item READY and broadcasts
            // ALREADY_IN_CACHE without any network use.
            if (overwrite || !this.cache.isCached(fromUri) || !(new File(this.cache.getPath(fromUri)).exists())) {
            	
                if (ConnectivityUtil.isAvailable()) {
                    this.cache.setStatus(fromUri, CacheItemState.QUEUED);
                
                    // The cache folder is created before a path inside it is assigned, so the
                    // downloader has somewhere to write; mkdirs does no harm when the folder
                    // already exists.
                    File cacheDirectory = new File(this.cache.getCacheFolder());
                    cacheDirectory.mkdirs();
                    // A fresh path from createPath replaces any stored one, and that same value is
                    // read back for TO_PATH below.
                    this.cache.setPath(fromUri, this.cache.createPath(fromUri));
                    
                    Intent downloadFile = new Intent(this, FileDownloader.class);
                    downloadFile.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", fromUri);
                    downloadFile.putExtra("com.mivorio.dev304875.app305728.extra.TO_PATH", this.cache.getPath(fromUri));
                    // The downloader is asked for audio and told to reject a text/html reply, so
                    // an HTML page is not stored as audio. OVERWRITE is always false here, because
                    // the overwrite argument is used only in the check above.
                    downloadFile.putExtra("com.mivorio.dev304875.app305728.extra.ACCEPT_HEADER", "audio/*");
                    downloadFile.putExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", autoplay);
                    downloadFile.putExtra("com.mivorio.dev304875.app305728.extra.OVERWRITE", false);
                    ArrayList<String> unacceptable = new ArrayList<String>();
                    unacceptable.add("text/html");
                    downloadFile.putStringArrayListExtra("com.mivorio.dev304875.app305728.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                    startService(downloadFile);
                    // True means the download was handed to FileDownloader, not that it finished.
                    // Progress comes back through FileDownloaderReceiver.
                    return true;
                }
            } else {
                this.cache.setStatus(fromUri, CacheItemState.READY);
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.ALREADY_IN_CACHE");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", fromUri);
                broadcast.putExtra("com.mivorio.dev304875.app305728.extra.TO_PATH", this.cache.getPath(fromUri));
                broadcast.putExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", autoplay);
                sendBroadcast(broadcast);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends ERROR with an empty FILE, so listeners cannot tell which item failed. It is used for
     * load and save failures and for download errors that carry no message.
     */
    final void broadcastError() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FILE", "");
        sendBroadcast(broadcast);
    }

    final void broadcastStatusChange(String uri, CacheItemState status) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.STATUS_CHANGE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as the enum constant's name string, not as the enum value.
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.STATUS", status.name());
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FILE", uri);
        sendBroadcast(broadcast);
    }
    
    final void broadcastDownloading(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.DOWNLOADING");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.TO_PATH", toPath);
        sendBroadcast(broadcast);
    }

    @Override
    public final boolean contains(String uri) {
        return this.cache != null ? this.cache.contains(uri) : false;
    }

    final void broadcastDeleted(String fromUri, String toPath) {
    	Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.DELETED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.TO_PATH", toPath);
        sendBroadcast(broadcast);
    }

    @Override
    public final boolean isCached(String uri) {
        return this.cache != null ? this.cache.isCached(uri) : false;
    }

    @Override
    public final CacheItemState getStatus(String uri) {
        return this.cache != null ? this.cache.getStatus(uri) : CacheItemState.NONE;
    }

    public final void cancelDownload(String file) {
        if(this.cache != null && file != null && file.length() > 0) {
            // Only a DOWNLOADING item gets a CANCEL request to FileDownloader, keyed by FROM_URI.
            // QUEUED and every other state leave the item as it is. The CANCELLED status is set
            // later by FileDownloaderReceiver when the downloader replies.
            switch (this.cache.getStatus(file)) {
                case QUEUED:
                    break;

                case DOWNLOADING:
                    Intent cancelDownload = new Intent("com.mivorio.dev304875.app305728.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                    cancelDownload.putExtra("com.mivorio.dev304875.app305728.extra.FROM_URI", file);
                    startService(cancelDownload);
                    break;
            }
        }
    }
    final void broadcastErrorMessage(String file, String message) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.ERROR_MESSAGE", message);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FILE", file);
        sendBroadcast(broadcast);
    }

    @Override
    public final String getPath(String uri) {
        return this.cache != null ? this.cache.getPath(uri) : "";
    }

    @Override
    public final String getName(String uri) {
        return this.cache != null ? this.cache.getName(uri) : "";
    }
    
    @Override
    public final String createPath(String uri) {
        return this.cache != null ? this.cache.createPath(uri) : "";
    }    
    
    /**
     * Requires a cached entry, and returns false otherwise. Once that holds it returns true, also
     * when the stored path is empty and nothing is done.
     */
    public final boolean deleteCachedFile(String fromUri) {
        if( this.cache != null && fromUri != null && fromUri.length() > 0 &&
        		this.cache.isCached(fromUri)) {
            // A null or empty stored path skips the block below and still returns true, without
            // touching files or item state.
            String cachedPath = this.cache.getPath(fromUri);
            if (cachedPath != null && cachedPath.length() > 0) {
            	// When the file exists, deletion runs in a DeleteFileTask, and CacheDeleteCallback
            	// receives the result together with this service, the URI and the path.
            	if (new File(cachedPath).exists()) {
            		DeleteCallback	cback = new CacheDeleteCallback(this,fromUri,cachedPath);
            		DeleteFileTask deleteTask = new DeleteFileTask(cback);
            		deleteTask.execute(new String[] {cachedPath});
            	}
            	else
            	{
            		// With no file on disk there is nothing to delete, so the entry is at once
            		// marked not downloaded and READY.
            		this.cache.setDownloaded(fromUri, false);
                    this.cache.setStatus(fromUri, CacheItemState.READY);
            	}
            }
            return true;
        }
        return false;
    }    
    

    final void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
    final void broadcastLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }

    /**
     * Used for both a cancelled load and a cancelled save, with the cache file name in FILENAME.
     */
    final void broadcastCancelled(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }

    final void broadcastErrorFile(String file) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev304875.app305728.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev304875.app305728.extra.FILE", file);
        sendBroadcast(broadcast);
    }
    

    
    private void startSave(String filename) {
        // Needs a non-empty name and a non-null cache. The cast requires the held store to be an
        // AudioCacheMap, because the map itself is put into the intent as an extra.
        if(filename != null && filename.length() > 0 && this.cache != null) {
        	// A second request for the name already being saved is dropped. A different name
        	// starts another save and replaces savingFile, so only that newest save's reply is
        	// handled.
        	if(!filename.equals(this.savingFile)) {
        		Intent saveCache = new Intent(this, AudioCacheSaver.class);
        		saveCache.putExtra("com.mivorio.dev304875.app305728.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
        		saveCache.putExtra("com.mivorio.dev304875.app305728.extra.FILENAME", filename);

        		this.saving = true;
        		this.savingFile = filename;
        		startService(saveCache);
        	}
        }
    }
    
    final void startLoad(String filename) {
        if(filename != null && filename.length() > 0 && this.cache != null) {
        	// Same rule as startSave: a repeat request for the load in flight is dropped, and a
        	// new name takes over loadingFile.
        	if(!filename.equals(this.loadingFile)) {
	            Intent loadCache = new Intent(this, AudioCacheLoader.class);
	            loadCache.putExtra("com.mivorio.dev304875.app305728.extra.FILENAME", filename);
        		this.loading = true;
        		this.loadingFile = filename;
	            startService(loadCache);
	            // When the pending file is the one now loading, pendingFile is cleared, so a later
	            // saver reply does not start the same load again.
	            if(filename.equals(this.pendingFile))
		    		this.pendingFile = "";
        	}
        }
    }
    
    // Saves the currently loaded cache first; the pending file is loaded once saving has finished.
    public final void switchCache(String filename) {
        // Null or empty names are ignored. With no loaded file there is nothing to save, so the
        // load starts at once.
        if(filename != null && filename.length() > 0) {
        	if(this.loadedFile == null || this.loadedFile.length() == 0)
        		startLoad(filename);
        	else {
		        // Example: with loadedFile a.dat, switchCache(b.dat) sets pendingFile to b.dat and
		        // saves a.dat; the saver's reply for a.dat then starts loading b.dat. Asking for
		        // the file already loaded only clears any pending switch.
		        if(!filename.equals(this.loadedFile)) {
		    		this.pendingFile = filename;
		    		startSave(this.loadedFile);
		    	}
		    	else
		    		this.pendingFile = "";
        	}
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }
        
    @Override
    public void onCreate() {
        // Gives ConnectivityUtil the application context, which outlives this service, before
        // download can call isAvailable.
        ConnectivityUtil.context = getApplicationContext();
        // A map already held, for example from a load, is kept; only null or the EMPTY placeholder
        // is replaced.
        if(this.cache == null || this.cache == AudioCacheMap.EMPTY)
            this.cache = new AudioCacheMap(this);
        // The listener goes on whichever map is now held; the loader receiver does the same for
        // each newly loaded map.
        this.cache.setListener(new ServiceCacheListener(this));
        // Each receiver is created and registered once, and the null checks keep a repeated
        // onCreate from registering it twice.
        if (this.downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305728.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev304875.app305728.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev304875.app305728.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev304875.app305728.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(this, this.downloaderReceiver, filter);
            }
        }
        if (this.saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305728.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev304875.app305728.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev304875.app305728.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                registerAppReceiver(this, this.saverReceiver, filter);
        		// Registering also resets the in-flight markers, which turns the initial null
        		// savingFile and loadingFile into empty strings.
        		this.saving = false;
        		this.savingFile = "";
            }
        }
        if (this.loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                registerAppReceiver(this, this.loaderReceiver, filter);
        		this.loading = false;
        		this.loadingFile = "";
            }
        }
    }

    static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // On Android 13 and later, receivers registered at run time must state whether they are
        // exported. RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to them;
        // older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered and their fields cleared, so no helper reply is handled after
        // teardown and a later onCreate registers fresh ones.
        if (downloaderReceiver != null) {
            unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
    		this.saving = false;
    		this.savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
    		this.loading = false;
    		this.loadingFile = "";
        }
        
        // Saves the loaded cache under its own name; an empty loadedFile means nothing is saved.
        // This runs after the saver receiver is gone, so its reply is not handled here, and before
        // cache becomes null, since startSave needs the map for the intent.
        startSave(this.loadedFile);
        
        if(this.cache != null)
            this.cache.setListener(null);
        this.cache = null;
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is dereferenced without a check, so it must be non-null and carry an action.
        // START and SET_ITEM do nothing beyond having started the service.
        String action = intent.getAction();

        if (action.equals("com.mivorio.dev304875.app305728.AudioCache.action.START")) {

        } else if (action.equals("com.mivorio.dev304875.app305728.AudioCache.action.SAVE_CACHE")) {
        	String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
        	// A missing or empty FILENAME falls back to the default cache file name; LOAD_CACHE
        	// below does the same.
        	if(filename == null || filename.length() == 0)
        		filename = "com.mivorio.dev304875.app305728_cache.dat";
        	startSave(filename);
        } else if (action.equals("com.mivorio.dev304875.app305728.AudioCache.action.LOAD_CACHE")) {
        	String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
        	if(filename == null || filename.length() == 0)
        		filename = "com.mivorio.dev304875.app305728_cache.dat";
        	startLoad(filename);
        } else if (action.equals("com.mivorio.dev304875.app305728.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.mivorio.dev304875.app305728.AudioCache.action.DOWNLOAD")) {

            String fromFile = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev304875.app305728.extra.OVERWRITE", false);
        	boolean autoplay = intent.getBooleanExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", false);
            download(fromFile, overwrite, autoplay);
            
        } else if (action.equals("com.mivorio.dev304875.app305728.AudioCache.action.DELETE")) {

            String fromFile = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
            deleteCachedFile(fromFile);
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver commands.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all had
        // unbound.
        return true;
    }

    /**
     * Takes AudioCacheLoader's replies. A reply is acted on only when its FILENAME matches
     * loadingFile, so replies for replaced loads are ignored, and each handled reply clears
     * loading and loadingFile.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver
    {

        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService i_service)
        {
            super();
            service = i_service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
                if(filename != null && filename.equals(service.loadingFile))
                {
                    service.loadedFile = filename;
                    // The loaded map replaces the held one as a whole, so every item of the
                    // previous map leaves the service. The listener therefore has to be set again
                    // on the new object below.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev304875.app305728.extra.AUDIO_CACHE");
                    if(filename.equals(service.pendingFile))
                        service.pendingFile = "";
                    service.cache.setListener(new ServiceCacheListener(service));
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else
            if("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
                if(filename != null && filename.equals(service.loadingFile))
                {
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else
            if("com.mivorio.dev304875.app305728.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
                if(filename != null && filename.equals(service.loadingFile))
                {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }

    /**
     * Takes AudioCacheSaver's replies for the save in flight. SAVED, CANCELLED and ERROR all end
     * the save and then start loading any pending file, so a switch still goes ahead when the save
     * failed or was cancelled.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver
    {

        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService i_service)
        {
            super();
            service = i_service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev304875.app305728.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
                if(filename != null && filename.equals(service.savingFile))
                {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFile = "";
                    if(service.pendingFile != null && service.pendingFile.length() > 0)
                    {
                        // The pending name is passed to startLoad before the field is cleared.
                        // startLoad also clears pendingFile itself when the names match.
                        service.startLoad(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else
            if("com.mivorio.dev304875.app305728.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
                if(filename != null && filename.equals(service.savingFile))
                {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFile = "";
                    if(service.pendingFile != null && service.pendingFile.length() > 0)
                    {
                        service.startLoad(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else
            if("com.mivorio.dev304875.app305728.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FILENAME");
                if(filename != null && filename.equals(service.savingFile))
                {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";
                    if(service.pendingFile != null && service.pendingFile.length() > 0)
                    {
                        service.startLoad(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Takes FileDownloader's replies and applies each one only to a URI the held map contains, so
     * a reply for an item that is not in the current map changes nothing.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver
    {

        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService i_service)
        {
            super();
            service = i_service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev304875.app305728.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && service.cache.contains(uri))
                {
                    String toPath = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.TO_PATH");
                    // Moves the item to DOWNLOADING, the only state in which cancelDownload sends
                    // a CANCEL request.
                    service.cache.setStatus(uri, CacheItemState.DOWNLOADING);
                    service.broadcastDownloading(uri, toPath);
                }
            }
            if("com.mivorio.dev304875.app305728.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && service.cache.contains(uri))
                {
                    String toPath = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.TO_PATH");
                    // The downloaded flag and status are set before the DOWNLOADED rebroadcast is
                    // sent, so a component that reacts to it by querying this service finds the
                    // item downloaded.
                    service.cache.setDownloaded(uri, true);
                    service.cache.setStatus(uri, CacheItemState.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev304875.app305728.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(uri, toPath, autoplay);
                }
            } else
            if("com.mivorio.dev304875.app305728.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && service.cache.contains(uri))
                    service.cache.setStatus(uri, CacheItemState.CANCELLED);
            } else
            if("com.mivorio.dev304875.app305728.FileDownloader.broadcast.ERROR".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && service.cache.contains(uri))
                {
                    // The ERROR status is stored before either error broadcast is sent.
                    service.cache.setStatus(uri, CacheItemState.ERROR);
                    String error_message = intent.getStringExtra("com.mivorio.dev304875.app305728.extra.ERROR_MESSAGE");
                    // A non-empty message is sent with the URI in the error broadcast. Without one, the
                    // generic error with an empty FILE is sent.
                    if(error_message != null && error_message.length() > 0)
                        service.broadcastErrorMessage(uri, error_message);
                    else
                        service.broadcastError();
                }
            }
        }
    }
}
