package info.zalmenex.android.tuboroid.core.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import info.zalmenex.android.tuboroid.core.activity.common.BookmarkInfoListActivity;

import jp.emprise.android.x2chGear.R;

/**
 * A list with a toolbar (reload, bookmark star, search) and a search bar that filters the list.
 * The load, bookmark and filter hooks are the subclass's.
 */
public abstract class SearchableListActivity extends TuboroidListActivity {
    private boolean resumedBefore = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumedBefore) {
            resumedBefore = true;
            reloadWithSortOrder();
        } else {
            reloadIfDataReady();
        }
        updateToolbarButtons();
    }

    /**
     * The first load of the screen.
     */
    protected void reloadWithSortOrder() {
        loadThreads(false);
    }

    /**
     * The load on a later resume.
     */
    protected void reloadIfDataReady() {
        loadThreads(false);
    }

    /**
     * The reload button and menu item pass true.
     */
    protected void loadThreads(boolean bypassCache) {
    }

    protected boolean canLoad() {
        return !isFinishing();
    }

    protected void addBookmark() {
    }

    protected void removeBookmark() {
    }

    protected boolean isBookmarked() {
        return false;
    }

    /**
     * A null or empty query removes the filter.
     */
    protected void filterThreads(String query) {
    }

    private void toggleBookmark() {
        if (isBookmarked())
            removeBookmark();
        else
            addBookmark();
    }

    protected void setupToolbar() {
        View reload = findViewById(R.id.button_toolbar_reload);
        if (reload != null) {
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadThreads(true);
                }
            });
        }
        View bookmark = findViewById(R.id.button_toolbar_bookmark);
        if (bookmark != null) {
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBookmark();
                }
            });
        }
        View search = findViewById(R.id.button_toolbar_search);
        if (search != null) {
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSearchBar();
                }
            });
        }
        final EditText text = findViewById(R.id.search_bar_text);
        if (text != null) {
            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        filterThreads(text.getText().toString());
                        return true;
                    }
                    return false;
                }
            });
        }
        View close = findViewById(R.id.button_search_bar_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSearchBar();
                }
            });
        }
    }

    /**
     * The star shows the bookmark state; the options menu is rebuilt for the toggle's label.
     */
    protected void updateToolbarButtons() {
        ImageButton bookmark = findViewById(R.id.button_toolbar_bookmark);
        if (bookmark != null) {
            bookmark.setImageResource(isBookmarked() ? android.R.drawable.btn_star_big_on
                    : android.R.drawable.btn_star_big_off);
        }
        invalidateOptionsMenu();
    }

    protected void showSearchBar() {
        View box = findViewById(R.id.search_bar_box);
        if (box == null)
            return;
        box.setVisibility(View.VISIBLE);
        View text = findViewById(R.id.search_bar_text);
        if (text != null)
            text.requestFocus();
    }

    protected boolean isSearchBarShown() {
        View box = findViewById(R.id.search_bar_box);
        return box != null && box.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the bar and removes the filter.
     */
    protected void closeSearchBar() {
        View box = findViewById(R.id.search_bar_box);
        if (box != null)
            box.setVisibility(View.GONE);
        filterThreads(null);
    }

    @Override
    public boolean onSearchRequested() {
        showSearchBar();
        return true;
    }

    /**
     * Adds reload, the bookmark toggle, the search bar and the bookmark list. Each int is the
     * item's id and its order.
     */
    protected void addCommonMenuItems(Menu m, int reloadId, int bookmarkId, int searchId, int listsId) {
        MenuItem reload = m.add(Menu.NONE, reloadId, reloadId, R.string.label_menu_reload);
        reload.setIcon(android.R.drawable.ic_menu_rotate);
        reload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                loadThreads(true);
                return true;
            }
        });

        boolean bookmarked = isBookmarked();
        MenuItem bookmark = m.add(Menu.NONE, bookmarkId, bookmarkId,
                bookmarked ? R.string.label_menu_remove_bookmark : R.string.label_menu_add_bookmark);
        bookmark.setIcon(bookmarked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        bookmark.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toggleBookmark();
                return true;
            }
        });

        MenuItem search = m.add(Menu.NONE, searchId, searchId, R.string.label_menu_search);
        search.setIcon(android.R.drawable.ic_menu_search);
        search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearchBar();
                return true;
            }
        });

        MenuItem lists = m.add(Menu.NONE, listsId, listsId, R.string.label_menu_bookmark_list);
        lists.setIcon(android.R.drawable.ic_menu_agenda);
        lists.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(SearchableListActivity.this, BookmarkInfoListActivity.class));
                return true;
            }
        });
    }
}
