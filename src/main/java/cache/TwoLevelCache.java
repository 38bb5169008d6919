/*
 * Keeps values in a size-bounded LRU map of strong references, backed by an LRU map of soft
 * references that the garbage collector may clear. Each put writes both maps, while get reads only
 * the soft map and, on a live hit, copies the value back into the strong map. Strongly held values
 * cannot be cleared from the soft map. All public methods synchronize on the instance because
 * access-ordered maps change even on reads.
 */
package cache;

import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class TwoLevelCache<CACHE_TAG,CACHE_DATA> {
	private final boolean loggingEnabled;
	
	private final int hardLimit;
	private final LinkedHashMap<CACHE_TAG,CACHE_DATA> hardCache;
	
	private final int softLimit;
	private final LinkedHashMap<CACHE_TAG, SoftReference<CACHE_DATA>> softCache;
	
	public TwoLevelCache(int hardLimit, int softLimit, boolean loggingEnabled) {
		this.hardLimit = hardLimit;
		this.softLimit = softLimit;
		this.loggingEnabled = loggingEnabled;
		
		// access-ordered maps that evict the least recently used entry once over the limit
		hardCache = hardLimit > 0 ? new LinkedHashMap<CACHE_TAG, CACHE_DATA>(hardLimit, 0.75f, true) {
		    @Override
			protected boolean removeEldestEntry(Map.Entry<CACHE_TAG, CACHE_DATA> entry) {
		        // The size is checked after insertion, so with hardLimit 2 a third distinct put
		        // makes size 3 and drops the least recently accessed entry.
		        if (size() > TwoLevelCache.this.hardLimit) {
		        	if (TwoLevelCache.this.loggingEnabled) log(entry.getKey(), "hard cache : expired");
		            return true;
		        } else {
		            return false;
		        }
		    }
		} : null;
		
		// Unlike the hard map, which is null when hardLimit is zero or less, this map is always
		// created.
		softCache = new LinkedHashMap<CACHE_TAG, SoftReference<CACHE_DATA>>(softLimit, 0.75f, true) {
		    @Override
			protected boolean removeEldestEntry(Map.Entry<CACHE_TAG, SoftReference<CACHE_DATA>> entry) {
		        if (size() > TwoLevelCache.this.softLimit) {
		        	if (TwoLevelCache.this.loggingEnabled) log(entry.getKey(), "soft cache : expired");
		            return true;
		        } else {
		            return false;
		        }
		    }
		};

	}
	
	private void log(CACHE_TAG cacheTag, String message) {
    	Log.v("a",cacheTag.getClass().getName() + " : " + cacheTag.toString() + "("+cacheTag.hashCode()+")" + " : " + message);
	}

	public synchronized Object get(Object cacheTag) {
		SoftReference<CACHE_DATA> cacheRef = softCache.get(cacheTag);
		if (cacheRef == null) {
			if (loggingEnabled) log((CACHE_TAG) cacheTag,  "cache missing");
			return null;
		}
		CACHE_DATA cacheData = cacheRef.get();
		// The collector cleared the value, but the stale entry stays in the soft map until it is
		// evicted or removed.
		if (cacheData == null) {
			if (loggingEnabled) log((CACHE_TAG) cacheTag,  "soft ref missing");
			return null;
		}
		// This renews the value's recency in the hard map and pins it with a strong reference
		// again.
		if (hardCache != null) hardCache.put((CACHE_TAG) cacheTag, cacheData);
		if (loggingEnabled) log((CACHE_TAG) cacheTag,  "cache hit!");
		return cacheData;
	}
	
	public synchronized void remove(CACHE_TAG cacheTag) {
		if (hardCache != null) hardCache.remove(cacheTag);
		softCache.remove(cacheTag);
		if (loggingEnabled) log(cacheTag,  "cache removed");
	}
	
	public synchronized void put(CACHE_TAG cacheTag, CACHE_DATA cacheData) {
		if (hardCache != null) hardCache.put(cacheTag, cacheData);
		softCache.put(cacheTag, new SoftReference<CACHE_DATA>(cacheData));
		if (loggingEnabled) log(cacheTag,  "cache set");
	}
}
