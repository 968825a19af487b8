/*
 * Runs the app's main screen: a toolbar with a search panel, a navigation drawer, four bottom-bar
 * tabs whose fragment stacks are kept by a FragNavController, and a sliding panel holding a full
 * player and a mini player. onCreate builds these views and shows a splash. onStart registers for
 * EventBus messages and database-helper callbacks and binds AudioService, whose connection
 * callback registers this activity as a ready listener. Once onServiceReady fires, the activity
 * adds player and download listeners, restarts the database update, loads billing info, starts
 * polling playback progress every 100 ms, hides the splash and passes any waiting intent to the
 * deeplink handler. onStop undoes the per-start registrations, and onDestroy stops polling and
 * detaches from the pay and database managers.
 */
package ru.calrerel.audiolitera.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.javiersantos.piracychecker.PiracyChecker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.AudioDownloadManager;
import ru.calrerel.audiolitera.audio.AudioService;
import ru.calrerel.audiolitera.audio.PlaybackManager;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.utils.BookLauncher;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.utils.ShareLauncher;
import ru.calrerel.audiolitera.items.NavigationItem;
import ru.calrerel.audiolitera.items.ProfileItem;
import ru.calrerel.audiolitera.items.SubscribeNavigationItem;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.ImageTitleHolder;
import ru.calrerel.audiolitera.holders.ProfileHolder;
import ru.calrerel.audiolitera.holders.SubscribeHolder;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.DatabaseUpdater;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.action.ActionDispatcher;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.webcontent.AppPreferences;
import ru.calrerel.audiolitera.gcm.DeeplinkHandler;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.ui.dialogs.SettingsDialog;
import ru.calrerel.audiolitera.ui.dialogs.SubscribeDialogFragment;
import ru.calrerel.audiolitera.ui.dialogs.WebContentDialog;
import ru.calrerel.audiolitera.ui.book.AudioBaseFragment;
import ru.calrerel.audiolitera.ui.book.BookmarksFragment;
import ru.calrerel.audiolitera.ui.book.GenresFragment;
import ru.calrerel.audiolitera.ui.book.InterestingFragment;
import ru.calrerel.audiolitera.ui.book.MiniPlayerFragment;
import ru.calrerel.audiolitera.ui.book.MyBooksFragment;
import ru.calrerel.audiolitera.ui.book.PlayerFragment;
import ru.calrerel.audiolitera.ui.book.SplashFragment;

/**
 * Implements five listener interfaces so the audio service, playback, database init, database
 * update and billing managers can call back into it; several of those callbacks have empty bodies.
 */
public class MainActivity extends AppCompatActivity
    implements AudioService.ReadyListener, PlaybackManager.PlaybackListener, DatabaseManager.InitListener,
    DatabaseUpdater.UpdateListener, PayManager.BookListener {

  /**
   * One instance serves as both the audio listener and the book listener of the download manager.
   * Only the two error callbacks act; queued, progress, finished and removed events are ignored.
   * It is an inner class so it can use MainActivity.this for toasts and dialogs.
   */
  public class TransferErrorHandler implements AudioDownloadManager.AudioListener, AudioDownloadManager.BookListener {
    @Override
    public void onAudioQueued(Audio audio) {
    }

    @Override
    public void onAudioProgress(Audio audio, int percent) {

    }

    @Override
    public void onAudioError(Audio audio, int errorCode, Object message) {
      // The title is used only by the default branch of showErrorToast.
      showErrorToast(errorCode, audio.getTitle());
    }

    @Override
    public void onBookQueued(Book book) {
    }

    @Override
    public void onBookProgress(Book book, int percent) {

    }

    @Override
    public void onBookError(Book book, int errorCode, Object message) {
      showErrorToast(errorCode, book.getTitle());
    }

    @Override
    public void onAudioFinished(Audio audio) {

    }

    @Override
    public void onBookFinished(Book book) {

    }

    @Override
    public void onAudioRemoved(Audio audio) {

    }

    /**
     * Picks the reaction by code: 406 shows nothing, 1000001 shows a fixed toast, 1000002 shows a
     * dialog instead of a toast, and any other code shows a long toast naming the item. For
     * example, errorCode 500 with title "X" gives the default message with X inserted and "#500"
     * at the end.
     */
    private void showErrorToast(int errorCode, String title) {
      // msg stays null on the 406 and 1000002 paths, so the check at the end skips the toast for
      // them.
      String msg = null;
      switch (errorCode) {
        case 406:
          // no message for this code
          break;
        case 1000001:
          msg = "Невозможно удалить файл. Возможно отсутствуют права для удаления.";
          break;
        case 1000002:
          // The dialog offers to open the system's internal storage settings or to cancel, and can
          // also be dismissed with back.
          AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
          builder.setTitle(R.string.download_manager_not_enough_space_title);
          builder.setMessage(R.string.download_manager_not_enough_space_text);
          builder.setCancelable(true);
          builder.setPositiveButton(R.string.download_manager_not_enough_space_memory_manager,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  // If no activity handles the storage settings action, startActivityForResult
                  // throws ActivityNotFoundException; it is caught and a short toast is shown
                  // instead. A result with request code 0 then goes through onActivityResult like
                  // any other.
                  try {
                    Intent storageManager = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                    startActivityForResult(storageManager, 0);
                  } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Невозможно открыть менеджер памяти",
                        Toast.LENGTH_SHORT).show();
                  }
                }
              });
          builder.setNegativeButton(R.string.common_no_thanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
          builder.show();
          break;
        default:
          msg = "Не удалось загрузить " + title + ". Ошибка #" + String.valueOf(errorCode);
      }
      if (msg != null) {
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Assigned in each onCreate, so getInstance returns the most recently created MainActivity;
   * nothing here resets it to null.
   */
  private static MainActivity instance;

  private Toolbar toolbar;
  private TextView titleView;
  private DrawerLayout drawerLayout;
  private RecyclerView navigationRecycler;
  private PiracyChecker piracyChecker;
  private ProgressBar progressBar;

  /**
   * Set true when the connection delivers the binder and false on disconnect; onStop uses it to
   * decide whether to detach listeners and unbind.
   */
  private boolean bound = false;
  /**
   * True only between onResume and onPause.
   */
  private boolean resumed = false;
  /**
   * Handle of the repeating progress task, kept so stopProgressUpdates can cancel it before a new
   * one is scheduled.
   */
  private ScheduledFuture<?> progressTask;
  /**
   * Its single background thread only posts progressUpdater to the main-thread handler, so the
   * ProgressBar is always changed on the UI thread. After shutdown in onDestroy,
   * startProgressUpdates schedules nothing.
   */
  private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  /**
   * One shared runnable, so each 100 ms tick posts the same object instead of allocating a new
   * one.
   */
  private final Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      updateProgress();
    }
  };
  /**
   * Created in onCreate on the main thread, so everything posted to it runs on the main looper.
   */
  private Handler handler;
  /**
   * Receives every EventBus message that reaches onMessageEvent.
   */
  private ActionDispatcher helper;

  private View contentView;
  /**
   * A Boolean that starts as null, which Boolean.TRUE.equals treats as false. It becomes true in
   * onServiceReady and false in onStop when bound, and decides whether onNewIntent handles a new
   * intent at once or keeps it in pendingIntent.
   */
  private Boolean intentHandled;
  /**
   * The launch intent or latest intent with extras, waiting for onServiceReady; it is set back to
   * null once passed to pushHandler.
   */
  private Intent pendingIntent;
  /**
   * Also registered as a database helper listener from onStart to onStop.
   */
  private DeeplinkHandler pushHandler;
  /**
   * Null means no splash is attached: showSplash creates it if needed, hideSplash removes it and
   * clears this field.
   */
  private SplashFragment splashFragment;
  /**
   * Created with savedInstanceState and saved again in onSaveInstanceState, so search state
   * survives recreation.
   */
  private SearchTransaction searchController;
  private MaterialSearchView searchView;
  private FragNavController navController;
  private BottomBar bottomBar;
  private PlayerFragment playerFragment;
  private MiniPlayerFragment miniPlayerFragment;
  private SlidingUpPanelLayout slidingLayout;
  private FrameLayout playerContainer;
  /**
   * Maps the id each drawer item gets in setupNavigationDrawer to an action. Id 0 opens settings,
   * ids 1 to 7 post EventMessages that reach onMessageEvent and from there ActionDispatcher, 8
   * opens a web content dialog, and 9 restores purchases; an id with no case does nothing.
   */
  private NavigationItem.NavigationListener navigationClickListener = new NavigationItem.NavigationListener() {
    @Override
    public void onNavigate(NavigationItem item) {
      switch (item.getId()) {
        case 0:
          new SettingsDialog().show(getSupportFragmentManager(), null);
          break;
        case 1:
          EventBus.getDefault().post(new EventMessage(28, null));
          break;
        case 2:
          EventBus.getDefault().post(new EventMessage(30, null));
          break;
        case 3:
          // Event codes do not follow the id order (id 3 posts 38, id 7 posts 32), so a new item
          // needs its code matched in ActionDispatcher, not derived from its id.
          EventBus.getDefault().post(new EventMessage(38, null));
          break;
        case 4:
          EventBus.getDefault().post(new EventMessage(33, null));
          break;
        case 5:
          EventBus.getDefault().post(new EventMessage(34, null));
          break;
        case 6:
          EventBus.getDefault().post(new EventMessage(35, null));
          break;
        case 7:
          EventBus.getDefault().post(new EventMessage(32, null));
          break;
        case 8:
          WebContentDialog.newInstance(R.string.cancel_subscription_title, 21089L)
              .show(getSupportFragmentManager(), null);
          break;
        case 9:
          PayManager.getInstance().restorePurchases();
          break;
      }
    }
  };
  /**
   * Cross-fades the two players by slide offset: at 0.25 the full player is 25% opaque and the
   * mini player 75%. At the ends the hidden view is set INVISIBLE so it stops drawing and taking
   * touches meant for the other.
   */
  private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
      if (playerFragment.getView() != null && miniPlayerFragment.getView() != null) {
        playerFragment.getView().setAlpha(slideOffset);
        miniPlayerFragment.getView().setAlpha(1 - slideOffset);
      }
      // Offset 0 is fully collapsed, where only the mini player shows.
      if (slideOffset == 0) {
        playerFragment.getView().setVisibility(View.INVISIBLE);
      } else {
        playerFragment.getView().setVisibility(View.VISIBLE);
      }
      if (slideOffset == 1) {
        miniPlayerFragment.getView().setVisibility(View.INVISIBLE);
      } else {
        miniPlayerFragment.getView().setVisibility(View.VISIBLE);
      }
    }

    // Dragging is enabled only while expanded, so a collapsed panel opens only through the mini
    // player's click listener. Other states leave the touch setting unchanged.
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
      switch (newState) {
        case COLLAPSED:
          slidingLayout.setTouchEnabled(false);
          break;
        case EXPANDED:
          slidingLayout.setTouchEnabled(true);
          break;
      }
    }
  };
  private AudioService audioService;

  /**
   * Given to the mini player in setupPlayer; a tap there expands the panel.
   */
  private View.OnClickListener expandClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
  };

  /**
   * Given to the full player in setupPlayer; a tap there collapses the panel.
   */
  private View.OnClickListener collapseClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
  };

  /**
   * Created in onCreate, registered for both audio and book events in onServiceReady, removed in
   * onStop and on disconnect.
   */
  private TransferErrorHandler audioListener;

  /**
   * Connecting only stores the service and adds this activity as a ready listener; the player and
   * download listeners are added later, in onServiceReady.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      Log.d("MainActivity", "Audio service connected");
      // The cast requires the service to return its LocalBinder from onBind, as a same-process
      // service does.
      AudioService.LocalBinder binder = (AudioService.LocalBinder) service;
      audioService = binder.getService();
      bound = true;
      audioService.addReadyListener(MainActivity.this);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      Log.d("MainActivity", "Audio service disconnected");
      bound = false;
      audioService.removeReadyListener(MainActivity.this);
      audioService.getDownloadManager().removeAudioListener(audioListener);
      audioService.getDownloadManager().removeBookListener(audioListener);
    }
  };

  /**
   * Tab ids map to root indexes 0 to 3, which must match the order of root fragments in
   * setupNavigation. Choosing a tab also collapses the player panel, and an
   * IndexOutOfBoundsException from switchTab is only logged.
   */
  private void initBottomBar() {
    bottomBar = (BottomBar) findViewById(R.id.bottomBar);
    bottomBar.setOnTabSelectListener(new OnTabSelectListener() {

      @Override
      public void onTabSelected(int tabId) {
        try {
          switch (tabId) {
            case R.id.tab_interesting:
              navController.switchTab(0);
              break;
            case R.id.tab_genres:
              navController.switchTab(1);
              break;
            case R.id.tab_my_books:
              navController.switchTab(2);
              break;
            case R.id.tab_boomarks:
              navController.switchTab(3);
              break;
          }
          if (slidingLayout != null) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
          }
        } catch (IndexOutOfBoundsException e) {
          Log.e("MainActivity", "Error change tab index");
        }
      }
    });
    // On reselecting a tab, the first tap collapses an expanded player; otherwise it resets that
    // tab's stack to its root fragment.
    bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
      @Override
      public void onTabReSelected(int tabId) {

        if (slidingLayout != null && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
          slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
          navController.resetStack();
        }

      }
    });

    bottomBar = (BottomBar) findViewById(R.id.bottomBar);

    // Each of the four tabs gets active and inactive icons, light grey when inactive, opaque pure
    // red (alpha, red 0xff, green and blue 0) when active, and the same bar color. The layout must
    // define at least four tabs or get(3) throws.
    if (bottomBar != null) {
      List<BottomBarTab> tabs = bottomBar.getItems();
      tabs.get(0).setIconDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_tab_interesting_active));
      tabs.get(0).setIconOffDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_tab_interesting));
      tabs.get(0).setInActiveColor(getResources().getColor(R.color.light_grey));
      tabs.get(0).setActiveColor(Color.argb(0xff, 0xff, 0x00, 0x00));
      tabs.get(0).setBarColorWhenSelected(ContextCompat.getColor(this, R.color.bottom));

      tabs.get(1).setIconDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_tab_catalog_active));
      tabs.get(1).setIconOffDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_tab_catalog));
      tabs.get(1).setBarColorWhenSelected(ContextCompat.getColor(this, R.color.bottom));
      tabs.get(1).setInActiveColor(ContextCompat.getColor(this, R.color.light_grey));
      tabs.get(1).setActiveColor(Color.argb(0xff, 0xff, 0x00, 0x00));

      tabs.get(2).setIconDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_tab_my_books_active));
      tabs.get(2).setIconOffDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_tab_my_books));
      tabs.get(2).setInActiveColor(ContextCompat.getColor(this, R.color.light_grey));
      tabs.get(2).setActiveColor(Color.argb(0xff, 0xff, 0x00, 0x00));
      tabs.get(2).setBarColorWhenSelected(ContextCompat.getColor(this, R.color.bottom));

      tabs.get(3).setIconDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_tab_track_active));
      tabs.get(3).setIconOffDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_tab_track));
      tabs.get(3).setInActiveColor(ContextCompat.getColor(this, R.color.light_grey));
      tabs.get(3).setActiveColor(Color.argb(0xff, 0xff, 0x00, 0x00));
      tabs.get(3).setBarColorWhenSelected(ContextCompat.getColor(this, R.color.bottom));

      // Pushes the restyled tabs back into the bar so the changes take effect.
      bottomBar.updateItems(tabs);
    }
  }


  /**
   * Runs from onServiceReady, so after each time the service reports ready. The helper's update is
   * stopped and started again, and this activity is registered with the same helper in onStart, so
   * it can receive onUpdateFinished.
   */
  private void initServicesAndPayments() {
    DatabaseManager.getInstance().getHelper().stopUpdate();
    DatabaseManager.getInstance().getHelper().startUpdate();

    PayManager.getInstance().loadBillingInfo();
  }

  /**
   * Search state is restored by the controller from savedInstanceState; this must run before
   * setupNavigation, whose updateNavigationIcon uses the toolbar set here.
   */
  private void initToolbarAndSearch(Bundle savedInstanceState) {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    titleView = (TextView) findViewById(R.id.toolbar_title);
    setSupportActionBar(toolbar);
    searchController = new SearchTransaction(getSupportFragmentManager(), R.id.search_container, savedInstanceState);

    searchView = (MaterialSearchView) findViewById(R.id.search_view);

    //устанавливаем на поисковую панель слушатель событий
    searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
      @Override
      public void onSearchViewShown() {
        Log.d("MainActivity", "onSearchViewShown");

        // Without a network the dialog is shown, but the search still opens and the stored query
        // is still applied.
        if (!PriceFormatter.isNetworkAvailable(MainActivity.this)) {
          showNoInternetDialog();
        }
        // With no stored query the controller gets null; otherwise the stored text goes into the
        // view with submit true, so it is run again through the query listeners below.
        if (AppPreferences.getLastSearchQuery().isEmpty()) {
          searchController.setQuery(null, true);
        } else {
          searchView.setQuery(AppPreferences.getLastSearchQuery(), true);
        }
      }

      @Override
      public void onSearchViewClosed() {
        //при закрытии поиска
        AppPreferences.setLastSearchQuery(searchController.getQuery());
        searchController.close();
      }
    });

    //устанавливаем на него же слушатель нажатия пунктов выпадающего списка
    searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("MainActivity", "CLICK " + position);
      }
    });
    searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
      //действия при нажатии кнопки поиск в панели поиска
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Submit passes true where each keystroke passes false, so the controller can tell a typed
        // change from a submitted query.
        searchController.setQuery(query, true);
        // Returning true marks the submit as handled after the keyboard is hidden.
        searchView.hideKeyboard(searchView);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        //при каждом изменении поискового запроса
        Log.d("MainActivity", "onQueryTextChange " + newText);
        searchController.setQuery(newText, false);
        return true;
      }
    });

  }

  /**
   * The order of root fragments defines the indexes initBottomBar switches to. Only a fresh start
   * selects tab 0; a restored controller keeps its saved tab.
   */
  private void setupNavigation(Bundle savedInstanceState) {

    FragNavController.Builder builder = FragNavController.newBuilder(savedInstanceState, getSupportFragmentManager(), R.id.content);

    List<Fragment> fragments = new ArrayList<>();

    fragments.add(new InterestingFragment());
    fragments.add(new GenresFragment());
    fragments.add(new MyBooksFragment());
    fragments.add(new BookmarksFragment());

    builder.rootFragments(fragments);
    builder.transitionParams(TransitionParams
        .builder()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .build());

    builder.transactionListener(new FragNavController.TransactionListener() {

      @Override
      public void onTabTransaction(Fragment fragment, int index) {
        // The null check covers callbacks fired while builder.build() is still building, before
        // navController is assigned.
        if (navController != null) {
          ((AudioBaseFragment) navController.getCurrentStack().peek()).updateTitle();
          updateNavigationIcon();
        }

      }

      @Override
      public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transactionType) {
        ((AudioBaseFragment) navController.getCurrentStack().peek()).updateTitle();
        updateNavigationIcon();
      }
    });

    navController = builder.build();
    if (savedInstanceState == null) {
      navController.switchTab(0);
    }
    // Sets the first icon, since no transaction callback may have updated it yet.
    updateNavigationIcon();
  }

  /**
   * On a fresh start both players are added in one transaction to the same container, with the
   * mini player added last so it lies on top. On restore the fragment manager has already
   * recreated them, so they are fetched by the keys written in onSaveInstanceState.
   */
  private void setupPlayer(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      miniPlayerFragment = new MiniPlayerFragment();
      playerFragment = new PlayerFragment();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.player_container, playerFragment);
      transaction.add(R.id.player_container, miniPlayerFragment);
      transaction.commit();
    } else {
      miniPlayerFragment = (MiniPlayerFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mMiniPlayerFragment");
      playerFragment = (PlayerFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mPlayerFragment");
    }
    playerContainer = (FrameLayout) findViewById(R.id.player_container);
    // Click listeners are set on every creation because they are not part of the fragments' saved
    // state.
    miniPlayerFragment.setClickListener(expandClickListener);
    playerFragment.setClickListener(collapseClickListener);

    slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
    slidingLayout.addPanelSlideListener(panelSlideListener);
    // Starts collapsed with dragging off, matching what onPanelStateChanged sets for COLLAPSED.
    slidingLayout.setTouchEnabled(false);
  }

  public static MainActivity getInstance() {
    return instance;
  }

  /**
   * Runs on the main thread through handler. Reads the current queue item, the player's duration
   * and that item's audio position, then sets max before progress; for example, duration 300000
   * and position 150000 fill half the bar. Scheduling starts only in onServiceReady, so
   * audioService is set by then.
   */
  private void updateProgress() {
    QueueItem item = audioService.getQueueManager().getCurrentItem();
    Integer duration = audioService.getPlayer().getDuration();
    Integer position = audioService.getPlayer().getAudioPosition(item.getAudio());
    progressBar.setMax(duration);
    progressBar.setProgress(position);
  }

  /**
   * Any earlier task is cancelled first, so at most one polling task is active. The first tick
   * comes after 100 ms and then every 100 ms, and each tick only posts progressUpdater to the main
   * thread.
   */
  private void startProgressUpdates() {
    stopProgressUpdates();
    if (!scheduler.isShutdown()) {
      progressTask = scheduler.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          handler.post(progressUpdater);
        }
      }, 100, 100, TimeUnit.MILLISECONDS);
    }
  }

  private void stopProgressUpdates() {
    if (progressTask != null) {
      // cancel(false) does not interrupt a tick already running, and a tick already posted to the
      // handler can still run once.
      progressTask.cancel(false);
    }
  }

  /**
   * With more than one fragment in the current stack the toolbar shows a back icon that calls
   * onBackPressed; at a root it shows the menu icon, which opens the drawer found in
   * setupNavigationDrawer.
   */
  private void updateNavigationIcon() {

    if (navController.getCurrentStack().size() > 1) {
      toolbar.setNavigationIcon(R.mipmap.ic_menu_back);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
    } else {

      toolbar.setNavigationIcon(R.mipmap.ic_menu);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          drawerLayout.openDrawer(Gravity.LEFT);
        }
      });

    }
  }

  @Override
  public void onSpeedChanged(float speed) {

  }

  @Override
  public void onUpdateFinished(boolean fromCache, List<Book> books) {
    // Rebuilding the drawer lets the subscribe and cancel or restore entries follow the current
    // access state.
    setupNavigationDrawer();
  }

  /**
   * An overload taking String, separate from Activity's setTitle(CharSequence); it writes the
   * custom toolbar title view, not the action bar title.
   */
  public void setTitle(String title) {
    titleView.setText(title);
  }

  @Override
  public void onTrackStarted(QueueItem item) {

  }

  /**
   * Shows the given reason unless the code is 1000001 or the player's timeout code, which get
   * fixed texts instead.
   */
  @Override
  public void onTrackError(QueueItem item, String reason, int errorCode) {
    String text = reason;
    switch (errorCode) {
      case 1000001:
        text = "Отсутствует подключение к Интернету";
        break;
      case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
        text = "Время подключения к серверу истекло";
        break;
    }
    Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onBookChanged(Object book) {
  }

  /**
   * Reopens search and applies query once: a one-shot listener is installed after showSearch, so
   * it acts only on a shown callback delivered after this call returns. It then restores the
   * listener captured below, so the regular onSearchViewShown does not run for this opening.
   */
  public void setPendingSearchQuery(final String query) {
    //открываем поиск и устанавливаем поисковый запрос
    if (searchView.isSearchOpen()) {
      searchView.closeSearch(); //закрываем поиск
    }
    searchView.showSearch(); //открываем поиск
    final MaterialSearchView.SearchViewListener previousListener = searchView.getOnSearchViewListener();
    searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
      @Override
      public void onSearchViewShown() {
        //при открытии поиска записываем запрос и возвращаем прежний слушатель
        if (query == null) {
          // A null query clears both the visible text and the controller's query.
          searchView.setQuery("", true);
          searchController.setQuery(null, true);
        } else {
          searchView.setQuery(query, true);
        }
        searchView.setOnSearchViewListener(previousListener);
      }

      @Override
      public void onSearchViewClosed() {

      }
    });
  }

  @Override
  public void onPositionChanged(QueueItem item) {

  }

  @Override
  public void onSchedulerChanged(boolean active) {

  }

  @Override
  public void onTrackSelected(QueueItem item) {

  }

  /**
   * Success does nothing. On failure the dialog cannot be dismissed, and its only button kills the
   * app's process.
   */
  @Override
  public void onInitialized(boolean success) {
    if (!success) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("Не удалось подключиться к базе данных. " +
          "Возможно отсутствует место на Вашем устройстве. ");
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          Process.killProcess(Process.myPid());
        }
      });
      builder.show();
    }
  }

  public AudioService getAudioService() {
    return audioService;
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  public TextView getTitleView() {
    return titleView;
  }

  /**
   * Builds the list in order: a subscribe item only without access, the profile, items with ids 0
   * to 7, then cancel-subscription (8) with access or restore purchases (9) without. Each call
   * creates a new adapter, which replaces the old list.
   */
  public void setupNavigationDrawer() {
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
    navigationRecycler = (RecyclerView) findViewById(R.id.navigation_recycler_view);

    LinearLayoutManager llm = new LinearLayoutManager(this);
    navigationRecycler.setLayoutManager(llm);

    ArrayList listItems = new ArrayList<>();

    // Предлагаем подписку, только если доступа ещё нет
    if (!PayManager.getInstance().canAccess((Book) null)) {
      listItems.add(new SubscribeNavigationItem());
    }
    listItems.add(new ProfileItem());

    listItems.add(new NavigationItem(R.string.navigation_settings, R.mipmap.ic_navigation_settings, 0, navigationClickListener));
    listItems.add(new NavigationItem(R.string.navigation_about, R.mipmap.ic_navigation_about, 1, navigationClickListener));
    listItems.add(new NavigationItem(R.string.navigation_estimate, R.mipmap.ic_navigation_estimate, 2, navigationClickListener));
    listItems.add(new NavigationItem(R.string.navigation_share, R.mipmap.ic_navigation_share, 3, navigationClickListener));
    listItems.add(new NavigationItem(R.string.navigation_site, R.mipmap.ic_navigation_site, 4, navigationClickListener));
    listItems.add(new NavigationItem(R.string.navigation_vk, R.mipmap.ic_navigation_vk, 5, navigationClickListener));
    listItems.add(new NavigationItem(R.string.navigation_fb, R.mipmap.ic_navigation_fb, 6, navigationClickListener));
    listItems.add(new NavigationItem(R.string.navigation_support, R.mipmap.ic_navigation_support, 7, navigationClickListener));
    // The same access check as above, so the subscribe item and the restore item always appear
    // together.
    if (PayManager.getInstance().canAccess((Book) null)) {
      listItems.add(new NavigationItem(R.string.navigation_cancel_subscription, R.mipmap.ic_navigation_cancel_subscription, 8, navigationClickListener));
    } else {
      listItems.add(new NavigationItem(R.string.navigation_restore_purchases, R.mipmap.ic_navigation_restore, 9, navigationClickListener));
    }

    FlexibleAdapter adapter = new FlexibleAdapter<>(listItems);
    navigationRecycler.setAdapter(adapter);
    // setupNavigationDrawer runs again from onUpdateFinished; the decorations are added on the
    // first run only, since each one adds its offset to the rows.
    if (navigationRecycler.getItemDecorationCount() == 0) {
      navigationRecycler.addItemDecoration(new ListDividerDecoration(this, R.color.divider, ImageTitleHolder.class));
      navigationRecycler.addItemDecoration(new ListDividerDecoration(this, R.color.divider, ProfileHolder.class));
      navigationRecycler.addItemDecoration(new ListDividerDecoration(this, R.color.divider, SubscribeHolder.class));
    }
  }

  /**
   * Redraws the current items without rebuilding the list, so access changes that add or remove
   * entries need setupNavigationDrawer instead.
   */
  public void refreshNavigation() {
    navigationRecycler.getAdapter().notifyDataSetChanged();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result goes to all three receivers, whatever its request code.
    PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    BookLauncher.onShareResult(requestCode);
    ShareLauncher.onShareResult(requestCode);
  }

  /**
   * Back first closes an open search, then pops a fragment from the current tab's stack, and only
   * at a root lets the system handle it.
   */
  @Override
  public void onBackPressed() {
    if (searchView.isSearchOpen()) {
      searchView.closeSearch();
    } else if (navController.getCurrentStack().size() > 1) {
      navController.popFragment();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Order matters: the toolbar exists before setupNavigation sets its icon, and slidingLayout
   * stays null until setupPlayer, which the tab listener checks. Progress polling starts later, in
   * onServiceReady, after progressBar is found.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    instance = this;

    Intent serviceIntent = new Intent(this, AudioService.class);
    // Starting the service before binding keeps it running after onStop unbinds it.
    startService(serviceIntent);

    DatabaseManager.getInstance().addListener(this);

    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);

    contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    // The launch intent waits here until onServiceReady hands it to pushHandler.
    pendingIntent = getIntent();
    pushHandler = new DeeplinkHandler(this);
    // The splash stays until onServiceReady or onPause removes it.
    showSplash();

    PayManager.getInstance().addListener(this);
    // Paired with removeListener and detach in onDestroy.
    PayManager.getInstance().setActivity(this);

    audioListener = new TransferErrorHandler();
    handler = new Handler();
    helper = new ActionDispatcher(this);
    initToolbarAndSearch(savedInstanceState);
    setupNavigationDrawer();
    setupNavigation(savedInstanceState);
    initBottomBar();
    setupPlayer(savedInstanceState);

    progressBar = (ProgressBar) findViewById(R.id.audio_progress);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);

    MenuItem item = menu.findItem(R.id.action_search);
    // Lets the menu's search action open the search panel.
    searchView.setMenuItem(item);

    searchView.clearFocus();

    return true;
  }

  @Override
  public void onDestroy() {
    // Polling is stopped before the listeners are released, and the scheduler's thread ends with
    // the activity.
    stopProgressUpdates();
    scheduler.shutdown();
    PayManager.getInstance().removeListener(this);
    PayManager.getInstance().detach();
    DatabaseManager.getInstance().getHelper().stopUpdate();
    DatabaseManager.getInstance().removeListener(this);
    super.onDestroy();
  }

  /**
   * Delivered on the main thread. Every event goes to ActionDispatcher, and code 21 also opens the
   * subscribe dialog, or the no-internet dialog when offline.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(EventMessage event) {
    helper.dispatch(event);
    if (event.code == 21) {
      if (PriceFormatter.isNetworkAvailable(this)) {
        new SubscribeDialogFragment().show(getSupportFragmentManager(), null);
      } else {
        showNoInternetDialog();
      }
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // An intent with extras is handled at once once the service was ready, otherwise it waits for
    // onServiceReady. An intent without extras only replaces what getIntent returns.
    if (intent.getExtras() != null) {
      pendingIntent = intent;
      if (Boolean.TRUE.equals(intentHandled)) {
        pushHandler.handleIntent(intent);
        pendingIntent = null;
      }
    } else {
      setIntent(intent);
    }
    Log.d("MainActivity", "onNewIntent: " + intent.toString());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Removes any splash still up, so returning to the activity shows content directly even if the
    // service never became ready.
    hideSplash();
    resumed = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Both launchers get every permission result, whatever the request code.
    BookLauncher.onPermissionResult(this, requestCode, grantResults);
    ShareLauncher.onPermissionResult(this, requestCode, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // These keys must match the getFragment calls in setupPlayer.
    getSupportFragmentManager().putFragment(savedInstanceState, "mMiniPlayerFragment", miniPlayerFragment);
    getSupportFragmentManager().putFragment(savedInstanceState, "mPlayerFragment", playerFragment);

    navController.onSaveInstanceState(savedInstanceState);
    searchController.saveState(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with unregister in onStop, so events reach this activity only while it is started.
    EventBus.getDefault().register(this);
    // BIND_AUTO_CREATE creates the service if needed; readiness arrives later through
    // onServiceReady.
    bindService(new Intent(this, AudioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    DatabaseManager.getInstance().getHelper().addListener(this);
    DatabaseManager.getInstance().getHelper().addListener(pushHandler);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Detaching only when bound avoids touching a null audioService when the connection never
    // completed.
    if (bound) {
      audioService.getPlayer().removeListener(this);
      // Both listeners added in onServiceReady are removed, so a restart does not add them twice.
      audioService.getDownloadManager().removeAudioListener(audioListener);
      audioService.getDownloadManager().removeBookListener(audioListener);
      unbindService(serviceConnection);
      // Intents that arrive while stopped wait for the next onServiceReady.
      intentHandled = false;
    }
    EventBus.getDefault().unregister(this);
    DatabaseManager.getInstance().getHelper().removeListener(this);
    DatabaseManager.getInstance().getHelper().removeListener(pushHandler);
  }

  public BottomBar getBottomBar() {
    return bottomBar;
  }

  public void collapsePlayer() {
    // Collapses the player panel; the slide listener then hides the full player and shows the mini
    // player.
    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
  }

  public FragNavController getNavController() {
    return navController;
  }

  /**
   * Reuses an existing splash instance and adds it to the splash container; hideSplash removes it.
   */
  public void showSplash() {
    if (splashFragment == null) {
      splashFragment = new SplashFragment();
    }
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(R.id.splash_container, splashFragment);
    transaction.commit();
  }

  public void hideSplash() {
    if (splashFragment != null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.remove(splashFragment);
      transaction.commit();
      splashFragment = null;
    }
  }

  /**
   * The dialog cannot be dismissed by back, so the user has to press OK.
   */
  public void showNoInternetDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
    builder.setMessage(R.string.message_error_no_internet_connection);
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    builder.show();
  }

  /**
   * Order matters: listeners are added before polling starts, and intentHandled becomes true
   * before the pending intent is passed on, so intents arriving later in onNewIntent are handled
   * at once.
   */
  @Override
  public void onServiceReady() {
    // After audio service is started
    audioService.getPlayer().addListener(this);
    audioService.getDownloadManager().addAudioListener(audioListener);
    audioService.getDownloadManager().addBookListener(audioListener);

    initServicesAndPayments();
    startProgressUpdates();

    hideSplash();
    intentHandled = true;
    pushHandler.handleIntent(pendingIntent);
    pendingIntent = null;
  }

  /**
   * Only closes search when it is open, unlike onBackPressed, which also pops fragments.
   */
  public void closeSearch() {
    if (searchView.isSearchOpen()) {
      searchView.closeSearch();
    }
  }
}
