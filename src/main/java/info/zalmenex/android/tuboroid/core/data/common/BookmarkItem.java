/*
 * Base type for bookmark list entries. Board, thread and search bookmarks extend it, and each
 * answers true to one of the three kind checks. The accessors for the other kinds return null, so
 * callers test the kind before calling getBoard, getThread or getSearchKey.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import android.view.View;

import app.adapter.ListItem;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chKeyInfo;

public abstract class BookmarkItem implements ListItem {
    public int rowState = 0;

    public abstract boolean isBoard();

    public abstract boolean isThread();

    public abstract boolean isSearch();

    public abstract BoardInfo getBoard();

    public abstract ThreadInfo getThread();

    public abstract Find2chKeyInfo getSearchKey();

    /**
     * Board and thread items return their serverDef here, while search items all return one shared
     * placeholder key.
     */
    public abstract ThreadKey getKey();

    public abstract String getPath();

    public abstract View bindView(View view, ViewSettings viewSettings);

}
