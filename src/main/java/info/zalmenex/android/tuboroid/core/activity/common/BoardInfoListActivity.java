package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import agent.TuboroidAgent;
import app.adapter.ExpandableTreeAdapter;
import app.dialog.AlertDialogs;
import app.dialog.TextInputDialog;
import app.input.FileLogger;
import app.thread.cache.ThreadListRepository;

import info.zalmenex.android.tuboroid.core.activity.x2ch.Find2chSearchActivity;
import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleExpandableListActivity;

import java.util.ArrayList;
import java.util.Date;

import jp.emprise.android.x2chGear.R;

/**
 * 板一覧. The launcher: boards grouped by category.
 */
public class BoardInfoListActivity extends NSimpleExpandableListActivity {

    private static final int CTX_MENU_RENAME = 1;
    private static final int CTX_MENU_DELETE = 2;

    private static final int MENU_UPDATE_BOARD_LIST = 10;
    private static final int MENU_BOOKMARK = 20;
    private static final int MENU_HISTORY = 30;
    private static final int MENU_SEARCH = 40;

    private TuboroidApplication.AppSettingsState appSettings;

    /**
     * Categories as groups, boards as children. Both rows use the platform's plain layouts.
     */
    class BoardListAdapter extends ExpandableTreeAdapter<BoardInfo> {
        @Override
        protected View createGroupView() {
            return getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, null);
        }

        @Override
        protected View createChildView() {
            return getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        }

        @Override
        protected View bindChildView(View view, BoardInfo item) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(item.boardName);
            return view;
        }

        @Override
        protected View bindGroupView(View view, String group) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(group);
            return view;
        }
    }

    /**
     * Receives the board list on the loader's thread and shows it on the UI thread.
     */
    class BoardLoadCallback implements ThreadListRepository.LoadCallback {
        @Override
        public void onComplete() {
        }

        @Override
        public void onDataLoaded(final ArrayList<String> titles, final ArrayList<ArrayList<BoardInfo>> lists,
                final ExpandState state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(titles, lists);
                    restoreExpandState(state);
                }
            });
        }

        @Override
        public void onFailure() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        Toast.makeText(BoardInfoListActivity.this, R.string.toast_board_list_failed,
                                Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    BoardListAdapter adapter;

    public TuboroidApplication getApp() {
        return (TuboroidApplication) getApplication();
    }

    public TuboroidAgent getAgent() {
        return getApp().getAgent();
    }

    public TuboroidApplication.AppSettingsState getSettings() {
        return getApp().getAppSettingsState();
    }

    /**
     * Loads the board list from the file, or from the source when force is set or there is no
     * file yet.
     */
    static void reloadBoards(BoardInfoListActivity activity, boolean keepExpandState, boolean force) {
        activity.getAgent().loadBoardList(activity.getSettings().getBoardListSource(), force,
                keepExpandState ? activity.saveExpandState() : null, activity.new BoardLoadCallback());
    }

    /**
     * Fetches the list again from source. Mode 1 keeps the names the user gave, mode 2 replaces
     * them.
     */
    void updateBoardList(Date now, String source, int mode) {
        FileLogger.infoFormatted("update board list at %s from %s, mode %d", now, source, mode);
        getAgent().updateBoardList(source, mode, new BoardLoadCallback());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TuboroidApplication app = getApp();
        if (app.isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(app.getScreenOrientation());
        setTheme(app.getThemeResId());
        appSettings = app.getAppSettingsState();
        super.onCreate(savedInstanceState);

        // A start from the launcher goes on to the list shown last.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            switch (app.getLastListType()) {
            case 2:
                startActivity(new Intent(this, BookmarkInfoListActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, HistoryInfoListActivity.class));
                break;
            }
        }
        app.setLastListType(1);

        setTitle(R.string.title_board_list);
        adapter = new BoardListAdapter();
        setListAdapter(adapter);
        registerForContextMenu(getExpandableListView());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (appSettings.isChanged())
            recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().setLastListType(1);
        reloadBoards(this, true, false);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        BoardInfo board = (BoardInfo) adapter.getChild(groupPosition, childPosition);
        if (board == null)
            return false;
        Intent intent = new Intent(this, ThreadInfoListActivity.class);
        intent.setData(Uri.parse(board.getBoardUrl()));
        startActivity(intent);
        return true;
    }

    private BoardInfo getContextBoard(ContextMenu.ContextMenuInfo menuInfo) {
        if (!(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo))
            return null;
        long packed = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
        if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
            return null;
        return (BoardInfo) adapter.getChild(ExpandableListView.getPackedPositionGroup(packed),
                ExpandableListView.getPackedPositionChild(packed));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only board rows have a menu.
        BoardInfo board = getContextBoard(menuInfo);
        if (board == null)
            return;
        menu.setHeaderTitle(board.boardName);
        menu.add(Menu.NONE, CTX_MENU_RENAME, CTX_MENU_RENAME, R.string.ctx_menu_rename_board);
        menu.add(Menu.NONE, CTX_MENU_DELETE, CTX_MENU_DELETE, R.string.ctx_menu_delete_board);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        BoardInfo board = getContextBoard(item.getMenuInfo());
        if (board == null)
            return super.onContextItemSelected(item);
        switch (item.getItemId()) {
        case CTX_MENU_RENAME:
            TextInputDialog.showTextInputDialog(this, board.boardName, R.string.ctx_menu_rename_board,
                    android.R.string.ok, new BoardInfoRenameListener(this, board));
            return true;
        case CTX_MENU_DELETE:
            AlertDialogs.showYesNoDialogWithResource(this, R.string.ctx_menu_delete_board,
                    R.string.dialog_delete_board_text, new BoardInfoDeleteConfirmListener(this, board), null);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_UPDATE_BOARD_LIST, MENU_UPDATE_BOARD_LIST, R.string.label_menu_update_board_list)
                .setIcon(android.R.drawable.ic_menu_rotate);
        menu.add(Menu.NONE, MENU_BOOKMARK, MENU_BOOKMARK, R.string.label_menu_bookmark_list)
                .setIcon(android.R.drawable.btn_star_big_off);
        menu.add(Menu.NONE, MENU_HISTORY, MENU_HISTORY, R.string.label_menu_history)
                .setIcon(android.R.drawable.ic_menu_recent_history);
        menu.add(Menu.NONE, MENU_SEARCH, MENU_SEARCH, R.string.label_menu_search)
                .setIcon(android.R.drawable.ic_menu_search);
        // Settings and help.
        getMenuInflater().inflate(R.menu.menu_thread_info_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == MENU_UPDATE_BOARD_LIST) {
            AlertDialogs.showConfirmDialog(this, R.string.dialog_update_board_list_title,
                    R.string.dialog_update_board_list_text, R.string.label_update_merge,
                    R.string.label_update_replace, new BoardInfoOptionClickListener(this),
                    new BoardInfoSecondOptionClickListener(this), null);
            return true;
        } else if (id == MENU_BOOKMARK) {
            startActivity(new Intent(this, BookmarkInfoListActivity.class));
            return true;
        } else if (id == MENU_HISTORY) {
            startActivity(new Intent(this, HistoryInfoListActivity.class));
            return true;
        } else if (id == MENU_SEARCH) {
            startActivity(new Intent(this, Find2chSearchActivity.class));
            return true;
        } else if (id == R.id.menu_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        } else if (id == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
