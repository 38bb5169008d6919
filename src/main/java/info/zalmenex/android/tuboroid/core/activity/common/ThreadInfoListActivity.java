/*
 * Lists one board's threads and lets the user sort, filter, block, copy, bookmark and open them.
 * onCreate resolves the board from the intent URI through the agent. Most actions return early
 * until boardData is set, and onResume finishes the activity while it is still null. loadThreads
 * resets progress, takes a fresh load token and hands a ThreadListCallback to the agent. The
 * callback's runnables feed batches, progress and the finish step back through the package-private
 * loadLimit, loadedCount and showBanner fields. An ad banner is shown or hidden from the board's
 * host and the app's banner setting.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import ad.AdBannerManager;
import app.adapter.BaseDataAdapter;
import app.adapter.SortedListAdapter;
import agent.TuboroidAgent;
import dialog.DialogHelper;
import dialog.ErrorLogHandler;
import dialog.LocalRuleSubscriber;
import task.TextFetchTask;
import text.TextFetchConfig;
import text.TextFetcher;
import threadlist.ThreadListAdapter;
import app.input.FileLogger;
import app.input.NgThreadStore;

import info.zalmenex.android.tuboroid.core.activity.base.SearchableListActivity;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.x2ch.BoardInfoTalk;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleListActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import jp.emprise.android.x2chGear.R;

public class ThreadInfoListActivity extends SearchableListActivity
{
	/**
	 * Sort index used when no thread sort order has been saved yet.
	 */
	public static final int DEFAULT_VALUE = 0;
	
	/**
	 * Preselects the saved index in a single-choice list of thread_sort_orders. A choice goes to
	 * ThreadInfoSortDialogListener, and cancel only closes the dialog.
	 */
	static void showSortDialog(final ThreadInfoListActivity activity)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		int sortOrder = pref.getInt("PREF_KEY_THREAD_SORT_ORDER", DEFAULT_VALUE);
		
		DialogInterface.OnClickListener listener = new ThreadInfoSortDialogListener(activity);
		
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.label_menu_sort_threads);
		b.setSingleChoiceItems(R.array.thread_sort_orders, sortOrder, listener);
		DialogHelper.showWithNegativeButton(b, android.R.string.cancel, null);
	}
	
	/**
	 * Re-sorts the adapter by the order at the given dialog index, with no completion runnable.
	 */
	static void applySortOrder(ThreadInfoListActivity activity, int checkedItem)
	{
		((ThreadListAdapter) activity.listAdapter).sortBy(ThreadInfo.ThreadSortOrder.fromIndex(checkedItem), null);
	}
	
	/**
	 * Set when thread creation (request 1) returns RESULT_OK, so the next reloadIfDataReady
	 * bypasses the cache.
	 */
	private boolean needsReload = false;
	
	private BroadcastReceiver threadDataReceiver;
	
	/**
	 * Created only in onCreate's board callback and null until then, which is why onResume and
	 * onPause test it.
	 */
	private AdBannerManager adBannerManager;
	
	/**
	 * Null until the agent resolves the intent URI; bookmark, reload and menu actions check it
	 * first.
	 */
	private BoardInfo boardData;
	
	private LinearLayout bannerBox;
	
	/**
	 * Progress denominator for partial batches. It is reset to 300 on each load and on pause, and
	 * AddThreadsRunnable reads it.
	 */
	int loadLimit = 300;
	
	/**
	 * Number of threads counted so far for batch progress; AddThreadsRunnable advances it.
	 */
	int loadedCount = 0;
	
	@Override
	protected void reloadWithSortOrder()
	{
		// Applies the saved sort order before loading, so the incoming items are added to an
		// already ordered adapter.
		if(boardData == null)
			return;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		int sort_order = pref.getInt("PREF_KEY_THREAD_SORT_ORDER", DEFAULT_VALUE);
		
		((ThreadListAdapter) listAdapter).sortBy(ThreadInfo.ThreadSortOrder.fromIndex(sort_order), null);
		loadThreads(false);
	}
	
	@Override
	protected void loadThreads(final boolean bypass_cache)
	{
		// Loads are ignored while the activity is inactive or the base class refuses a load.
		if(!isActive)
			return;
		
		if(!canLoad())
			return;
		
		// Only a cache-bypassing reload refreshes the ad, and only when the banner box is visible
		// and banners are enabled.
		if(bypass_cache)
		{
			final boolean should_show_ad = getApp().isBannerEnabled();
			final int bannerVisibility = bannerBox.getVisibility();
			if(adBannerManager != null && bannerVisibility == View.VISIBLE && should_show_ad)
			{
				adBannerManager.reload(getAdSubjectLocation());
			}
		}
		
		// Progress uses a 0 to 10000 scale here, and ReloadRunnable later sets 10000 of 10000 to
		// show completion.
		loadLimit = 300;
		loadedCount = 0;
		updateProgress(0, 10000);
		updateSecondaryProgress(0, 10000);
		showProgress(true);
		
		// Every runnable built from this callback checks this token's cancelled flag before
		// touching the UI.
		final NSimpleListActivity.LoadToken token = newLoadToken();
		
		getAgent().reloadThreadList(boardData, bypass_cache, new ThreadListCallback(this, token));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// A null item, for example at a non-data row, consumes the selection without doing
		// anything.
		final ThreadInfo thread = ((ThreadListAdapter) getListAdapter()).getItemAt(acmi.position);
		
		if(thread == null)
			return true;
		
		switch(item.getItemId())
		{
			// Item ids 1 to 4 match those added in onCreateContextMenu.
			case 1:
				// /// コンテキストメニュー：スレッドキャッシュ削除ボタン ///
				getAgent().deleteThreadCache(thread, new Runnable() {
					
					@Override
					public void run()
					{
						// The agent's completion runnable is not assumed to run on the UI thread,
						// so the reload is posted with runOnUiThread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run()
							{
								loadThreads(false);
							}
						});
					}
				});
				
				break;
			
			// Unblocking and blocking both reload without the cache bypass, so the list is redrawn
			// with the new block state.
			case 3:
				// /// コンテキストメニュー：スレッドあぼーん解除ボタン ///
				NgThreadStore.getInstance().removeThreadId(thread.threadId);
				loadThreads(false);
				break;
			
			case 2:
				// /// コンテキストメニュー：スレッドあぼーん登録ボタン ///
				NgThreadStore.getInstance().addThreadId(thread.threadId);
				loadThreads(false);
				break;
			
			case 4:
				// /// コンテキストメニュー：スレッド情報をコピーボタン ///
				{
					// The option order (title, URL, title and URL) is the index order
					// ThreadInfoCopyClickListener receives.
					final String[] copy_options = {
							getString(R.string.label_submenu_copy_thread_info_title),
							getString(R.string.label_submenu_copy_thread_info_url),
							getString(R.string.label_submenu_copy_thread_info_title_url)
					};
					
					// /// スレッド情報コピーダイアログを表示 ///
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle(R.string.label_menu_copy_thread_info);
					b.setItems(copy_options, new ThreadInfoCopyClickListener(this, thread));
					DialogHelper.showWithNegativeButton(b, android.R.string.cancel, null);
				}
		}
		
		return true;
	}
	
	@Override
	protected BaseDataAdapter<?> createListAdapter()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Safe mode defaults to on when the preference has never been set.
		return new ThreadListAdapter(this, getApp().viewSettings, pref.getBoolean("pref_safe_mode", true));
	}
	
	private String getAdSubjectLocation()
	{
		// Boards whose server or board id contain these markers get the alternate ad location id;
		// all others get the default one.
		if(boardData.serverDef.server.contains("bbspink.com") || boardData.serverDef.boardId.contains("bbypink"))
		{
			return getString(R.string.adg_subject_location_id_no_admob);
		} else
			return getString(R.string.adg_subject_location_id);
	}
	
	private void updateBanner(Boolean forceEnableOrDisable)
	{
		if(bannerBox == null)
			return;
		// A null argument defers to the app's banner setting. For example, null with banners
		// disabled takes the hide branch, while TRUE always takes the load branch.
		final boolean isEnableBanner = (forceEnableOrDisable == null) ? getApp().isBannerEnabled() : forceEnableOrDisable;
		
		if(isEnableBanner)
		{
			// On load, any previous banner view is removed before the new one is added, so views
			// never pile up; the box is made visible only then.
			adBannerManager.load(getAdSubjectLocation(), new AdBannerManager.OnLoadedListener() {
				
				@Override
				public void onLoaded()
				{
					final LinearLayout lv = findViewById(R.id.banner_view);
					if(lv.getChildCount() > 0)
						lv.removeAllViews();
					lv.addView(adBannerManager.getBannerView());
					
					bannerBox.setVisibility(View.VISIBLE);
				}
			});
		}
		else
		{
			// The views are cleared only when the box is not already gone, but the manager is
			// stopped in either case.
			if(bannerBox.getVisibility() != View.GONE)
			{
				bannerBox.setVisibility(View.GONE);

				final LinearLayout lv = findViewById(R.id.banner_view);
				lv.removeAllViews();
			}
			
			// Callers must make sure adBannerManager exists before this runs; this line does not
			// check it.
			adBannerManager.stop();
		}
	}
	
	/**
	 * Package-level entry point so ReloadFinishRunnable can reach the private updateBanner.
	 */
	static void updateBannerFromActivity(ThreadInfoListActivity activity, Boolean forceEnableOrDisable)
	{
		activity.updateBanner(forceEnableOrDisable);
	}
	
	@Override
	protected void reloadIfDataReady()
	{
		if(boardData == null)
			return;
		
		// needsReload set to true makes this load bypass the cache.
		loadThreads(needsReload);
	}
	
	@Override
	protected void addBookmark()
	{
		if(boardData == null)
			return;
		// The flag and the toolbar are updated on the UI thread only after the agent reports that
		// the bookmark was added.
		getAgent().addBookmark(boardData, 2, new Runnable() {
			
			@Override
			public void run()
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						boardData.bookmarkFlg = true;
						updateToolbarButtons();
					}
				});
			}
		});
	}
	
	@Override
	protected void setupToolbar()
	{
		super.setupToolbar();
		ImageButton sortButton = findViewById(R.id.button_toolbar_sort);
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				showSortDialog(ThreadInfoListActivity.this);
			}
		});
	}
	
	@Override
	protected void removeBookmark()
	{
		if(boardData == null)
			return;
		getAgent().removeBookmark(boardData, new Runnable() {
			
			@Override
			public void run()
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						boardData.bookmarkFlg = false;
						updateToolbarButtons();
					}
				});
			}
		});
	}
	
	@Override
	protected boolean isBookmarked()
	{
		// A board that is not resolved yet counts as not bookmarked.
		return (boardData == null) ? false : boardData.bookmarkFlg;
	}
	
	/**
	 * Last query given to filterThreads; while it is non-null, the back key closes the search bar.
	 */
	private String searchQuery = null;
	
	@Override
	protected void filterThreads(final String query)
	{
		if(!isActive)
			return;
		
		searchQuery = query;
		
		// A null or empty query removes the filter. Otherwise matching is a case-insensitive
		// substring test under Locale.US, so "Abc" matches a thread named "xxABCyy".
		if(query != null && query.length() != 0)
		{
			final String lower_search_query = searchQuery.toLowerCase(Locale.US);
			((ThreadListAdapter) listAdapter).applyFilter(new SortedListAdapter.ItemFilter() {
				@Override
				public boolean test(Object item)
				{
					ThreadInfo info = (ThreadInfo) item;
					return info.threadName.toLowerCase(Locale.US).indexOf(lower_search_query) != -1;
				}
			}, null);
		}
		else
		{
			((ThreadListAdapter) listAdapter).applyFilter(null, null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			// Request 1 is thread creation from the options menu, and request 2 is ignored. Every
			// other request goes to the base class.
			case 1:
				if(resultCode == RESULT_OK)
					needsReload = true;
				break;
			case 2:
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle(R.string._none_);
		
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final boolean bannerOnTop = pref.getBoolean("pref_ad_upper_key", false);
		
		// The layout variant decides whether the banner sits above or below the list.
		setContentView(bannerOnTop ? R.layout.activity_thread_info_ad_upper_list : R.layout.activity_thread_info_list);
		
		registerForContextMenu(getListView());
		
		needsReload = false;
		
		// Intentあるはずやんな？
		final Uri boardUri = getIntent().getData();
		// With no URI, boardData stays null, and onResume then finishes the activity.
		if(boardUri == null)
			// なければ帰って
			return;
		
		// The returned value is used right away, and the callback later replaces it on the UI
		// thread. Only that callback sets the title and creates adBannerManager.
		boardData = getAgent().getBoardInfo(boardUri, false, new TuboroidAgent.ThreadLoadCallback() {
			
			@Override
			public void onLoaded(BoardInfo board_info)
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						boardData = board_info;
						setTitle(boardData.boardName);
						updateToolbarButtons();
						adBannerManager = new AdBannerManager(ThreadInfoListActivity.this, getString(R.string.aps_subject_uuid), boardData.getSubjectsUri());
					}
				});
			}
		});
		
		// Any thread-data broadcast reloads the list from cache on the UI thread. The receiver is
		// registered in onResume.
		threadDataReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent)
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						loadThreads(false);
					}
				});
			}
		};
		
		bannerBox = findViewById(R.id.banner_box);
		// On a talk host, showBanner follows the app's current setting when the banner option is
		// enabled, and is forced true otherwise. Every other host gets false. The result is
		// written back to the app.
		showBanner = false;
		if(BoardInfoTalk.isTalkHost(boardUri.toString()))
		{
			if(getApp().getBannerOption().enabled)
				showBanner = getApp().isBannerEnabled();
			else
				showBanner = true;
		} else
			showBanner = false;
		
		getApp().setBannerEnabled(showBanner);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The menu is rebuilt from scratch for each long press, and rows without an item get no
		// menu.
		menu.clear();
		
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final ThreadInfo thread = ((ThreadListAdapter) listAdapter).getItemAt(acmi.position);
		if(thread == null)
			return;
		
		menu.setHeaderTitle(R.string.ctx_menu_title_thread);
		
		menu.add(Menu.NONE, 1, 1, R.string.ctx_menu_delete_thread);
		
		// /// （隠れている部分があれば更に）各種登録ボタン ///
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean safe = pref.getBoolean("pref_safe_mode", true);
		// Block and unblock are offered unless safe mode is on and the thread is suspicious. Only
		// the action matching the thread's current block state is added.
		if(!safe || !thread.isSuspicious())
		{
			if(NgThreadStore.getInstance().containsThreadId(thread.threadId))
			{
				menu.add(Menu.NONE, 3, 3, R.string.ctx_menu_remove_aborn_thread);
			} else
			{
				menu.add(Menu.NONE, 2, 2, R.string.ctx_menu_add_aborn_thread);
			}
		}
		
		menu.add(Menu.NONE, 4, 4, R.string.ctx_menu_copy_to_clipboard);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		addCommonMenuItems(menu, 10, 11, 15, 16);
		
		MenuItem sort = menu.add(Menu.NONE, 30, 30, getString(R.string.label_menu_sort_threads));
		sort.setIcon(android.R.drawable.ic_menu_sort_by_size);
		sort.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				showSortDialog(ThreadInfoListActivity.this);
				return false;
			}
		});
		
		// Thread creation is offered only on talk boards. Its result comes back as request 1 and
		// sets needsReload.
		if(boardData != null && boardData.isTalkBoard())
		{
			MenuItem creator = menu.add(Menu.NONE, 50, 50, getString(R.string.label_menu_create_new_thread));
			creator.setIcon(android.R.drawable.ic_menu_edit);
			creator.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					if(boardData != null)
					{
						Intent intent = new Intent(ThreadInfoListActivity.this, ThreadCreateActivity.class);
						intent.setData(Uri.parse(boardData.getBoardUrl()));
						intent.putExtra("board_name", boardData.boardName);
						startActivityForResult(intent, 1);
					}
					return false;
				}
			});

		}
		
		// Fetches the board's head.txt as Shift-JIS on a new thread. The text is delivered to
		// LocalRuleSubscriber on the main thread, and errors go to ErrorLogHandler.
		if (boardData != null && boardData instanceof BoardInfoTalk) {
			MenuItem showLocalRule = menu.add(Menu.NONE, 60, 60, getString(R.string.label_localrule));
			showLocalRule.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					if (boardData != null) {
						BoardInfoTalk info = (BoardInfoTalk)boardData;
						FileLogger.warn("Chase: Local rule: " + String.format("https://classic.talk-platform.com/%s/head.txt", info.serverDef.boardId));
						String url = String.format("https://classic.talk-platform.com/%s/head.txt", info.serverDef.boardId);
						FileLogger.debug("Chase local rule url:" + url);
						TextFetchConfig config = TextFetchConfig.create();
						config.setEncoding("Shift-JIS");
						TextFetcher fetcher = new TextFetcher(config);
						Single.create(new TextFetchTask(fetcher, url)).subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new LocalRuleSubscriber(ThreadInfoListActivity.this), ErrorLogHandler.INSTANCE);
					}
					return false;
				}
			});
		}
		
		// Share opens the board URL with ACTION_VIEW.
		final MenuItem shareButton = menu.add(Menu.NONE, 90, 90, getString(R.string.label_menu_share));
		shareButton.setIcon(android.R.drawable.ic_menu_share);
		shareButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				if(boardData != null)
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ThreadInfoListActivity.this.boardData.getBoardUrl())));
				return false;
			}
		});
		
		// Items from the XML menu are added after the ones created in code.
		getMenuInflater().inflate(R.menu.menu_thread_info_list, menu);
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back first closes an active search; only when no search is active does it reach
				// the base class.
				if(searchQuery != null || isSearchBarShown())
				{
					closeSearchBar();
					return true;
				} else
					return super.onKeyDown(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onListItemClick(ListView list_view, View clicked_view, int position, long row_id)
	{
		final Intent thread_intent = new Intent(this, MessageInfoListActivity.class);
		// A click does nothing for a missing item, a blocked thread, or a suspicious thread in
		// safe mode.
		final ThreadInfo info = ((ThreadListAdapter) getListAdapter()).getItemAt(position);
		
		if(info == null)
			return;
		
		if(NgThreadStore.getInstance().containsThreadId(info.threadId))
			return;
		
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean safe = pref.getBoolean("pref_safe_mode", true);
		if(safe && info.isSuspicious())
			return;
		
		// The thread name and online count go along as extras next to the thread URI.
		thread_intent.setData(Uri.parse(info.getThreadUri()));
		thread_intent.putExtra("KEY_MAYBE_THREAD_NAME", info.threadName);
		thread_intent.putExtra("KEY_MAYBE_ONLINE_COUNT", info.onlineCount);
		startActivity(thread_intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause()
	{
		// Progress counters are reset and the bar hidden so that a half-finished load is not shown
		// after resuming.
		if(boardData != null)
		{
			unregisterReceiver(threadDataReceiver);
			loadLimit = 300;
			loadedCount = 0;
			showProgress(false);
		}
		
		if(adBannerManager != null)
			adBannerManager.stop();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// The receiver is registered on every resume, and the adapter picks up the app's current
		// view settings.
		registerReceiver(threadDataReceiver, new IntentFilter("info.zalmenex.android.tuboroid.core.service.TuboroidService.THREAD_DATA_UPDATED"));
		((ThreadListAdapter) getListAdapter()).setViewConfig(getApp().viewSettings);
		
		// Without a resolved board the activity finishes; its receiver was registered just above.
		if(boardData == null)
		{
			finish();
			return;
		}
		
		// The banner is updated only once the manager exists, since it is created in the board
		// callback.
		if(adBannerManager != null)
		{
			updateBanner(showBanner);
		}
	}
	
	/**
	 * Decided in onCreate; onResume and ReloadFinishRunnable read it after each reload.
	 */
	boolean showBanner = false;

}
