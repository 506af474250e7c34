/*
 * Builds the main screen in a fixed order. It inflates the layout, checks that each required view
 * is present and throws if one is missing, then sets the content and creates the shared
 * preferences once. Next it sends item taps on the bottom bar to the navigation controller and
 * sends destination changes back to the bar. It then starts ad initialization through the shared
 * InitManager, and finally adds a banner to the ad frame and loads it. A failure while loading the
 * banner does not end onCreate with an exception; the exception is queued on the crash reporter's
 * worker instead.
 */
package com.brivinex.screenrecorder;

import common.AppComponents;
import common.ViewFinder;

import databinding.ActivityMainBinding;

import checks.NullCheck;

import tasks.IndexedTask;

import crash.CrashReporter;

import crashcore.ReporterCore;

import ads.BannerSize;
import ads.BannerView;
import ads.LoadRequest;

import adsutil.AdExecutors;
import adsutil.AdLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import adsinit.AdFlag;
import adsinit.AdFlags;
import adsinit.AdapterCreator;
import adsinit.BackgroundInitTask;
import adsinit.FlagStore;
import adsinit.InitManager;
import adsinit.StatusCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.appcompat.app.AppCompatActivity;

import handlers.IndexedHandler;

import java.lang.ref.WeakReference;
import java.util.Deque;

import com.google.android.material.navigation.NavigationBarView;

/**
 * Hosts the navigation host and the bottom bar, and puts a banner into the ad frame. onCreate also
 * fills PreferenceUtil.mPref, which HomeScreenFragment reads its setting labels from.
 */
public final class MainActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE;
    /**
     * Set only after every required view has been found, so it stays null if onCreate throws;
     * later uses in onCreate still check it for null.
     */
    public ActivityMainBinding binding;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * AppCompatActivity's own constructor registers the "androidx:appcompat" saved-state provider
     * and the context listener, so both exist before any lifecycle callback runs.
     */
    public MainActivity() {
        super();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent and not attached; setContentView below attaches the root.
        View view = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // i is set to the ID of each view before it is checked, so the throw at the end names the
        // first missing one. For example, with adLayout found but no bottomNavigationView, i holds
        // bottomNavigationView's ID when the throw is reached.
        int i = R.id.adLayout;
        FrameLayout frameLayout = (FrameLayout) ViewFinder.findView(view, R.id.adLayout);
        if (frameLayout != null) {
            i = R.id.bottomNavigationView;
            BottomNavigationView bottomNavigationView = (BottomNavigationView) ViewFinder.findView(view, R.id.bottomNavigationView);
            if (bottomNavigationView != null) {
                // The container and the barrier are only checked for presence; neither is kept in
                // the binding.
                if (((FragmentContainerView) ViewFinder.findView(view, R.id.fragmentContainerView)) != null) {
                    // The cast assumes the layout's root is a ConstraintLayout and throws
                    // ClassCastException otherwise.
                    ConstraintLayout root = (ConstraintLayout) view;
                    if (((Barrier) ViewFinder.findView(view, R.id.neckBarrier)) != null) {
                        this.binding = new ActivityMainBinding(root, frameLayout, bottomNavigationView);

                        setContentView(root);
                        // mPref is static, so it is created once per process and kept across later
                        // onCreate calls, such as after a configuration change. HomeScreenFragment
                        // reads its labels from it and throws while it is still null.
                        if (PreferenceUtil.mPref == null) {
                            SharedPreferences sharedPreferences = getSharedPreferences("d4f5d7f8d8fd5g75sd4s5f4s5d4s54f5s", Context.MODE_PRIVATE);
                            NullCheck.checkValue("getSharedPreferences(...)", sharedPreferences);
                            PreferenceUtil.mPref = sharedPreferences;
                            Log.d("PreferenceUtil", "initialized ");

                        }

                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
                        // If the container holds no NavHostFragment, the navigation wiring is
                        // skipped without an error.
                        NavHostFragment navHostFragment = fragment instanceof NavHostFragment ? (NavHostFragment) fragment : null;
                        if (!(navHostFragment == null)) {
                            if (this.binding != null) {
                                NavigationBarView bottomNav = this.binding.bottomNavigationView;
                                NavController navController = navHostFragment.getNavController();
                                // Item taps on the bar are handed to a callback that holds the nav
                                // controller.
                                bottomNav.setOnItemSelectedListener(new listeners.IndexedCallback(navController, 17));

                                // The listener reaches the bar through a WeakReference, so
                                // registering it on the controller does not keep the bar strongly
                                // reachable.
                                WeakReference weakReference = new WeakReference(bottomNav);
                                navui.BottomNavListener listener = new navui.BottomNavListener(weakReference, navController);
                                navController.addOnDestinationChangedListener(listener);
                                Deque backStack = navController.getBackStack();
                                // Adding the listener already delivers the destination that is
                                // showing; when the back stack has an entry, it is delivered once
                                // more by hand, which leaves the bar as it is.
                                if (!backStack.isEmpty()) {
                                    NavBackStackEntry entry = (NavBackStackEntry) backStack.getLast();
                                    NavDestination destination = entry.getDestination();
                                    entry.getArguments();
                                    listener.onDestinationChanged(navController, destination);
                                }
                            }
                        }
                        video.InitCompleteListener initListener = new video.InitCompleteListener();
                        // The manager comes from getInstance, so its locks, flags and listener
                        // list are shared with every caller that obtains it the same way.
                        InitManager adsManager = InitManager.getInstance();
                        // Only the first caller starts the initialization; later ones just queue their listener
                        adsInit:
                        {
                            synchronized (adsManager.lock) {
                                if (adsManager.initializing) {
                                    adsManager.listeners.add(initListener);
                                    break adsInit;
                                }
                                // If initialization has already finished, reportInitialized is
                                // called and the new listener is never added.
                                if (adsManager.initialized) {
                                    adsManager.reportInitialized();
                                    break adsInit;
                                }
                                // initializing is set while the lock is still held, so a second
                                // caller that arrives during setup queues its listener instead of
                                // starting another run.
                                adsManager.initializing = true;
                                adsManager.listeners.add(initListener);
                            }
                            // Manager setup runs under a separate lock after the first one is
                            // released, so callers that only queue a listener do not wait for it.
                            synchronized (adsManager.managerLock) {
                                try {
                                    adsManager.ensureManager(this);
                                    adsManager.manager.setInitListener(new StatusCallback(adsManager, 0));
                                    adsManager.manager.setAdapterCreator(new AdapterCreator());
                                    adsManager.requestSettings.getClass();
                                    adsManager.requestSettings.getClass();
                                } catch (RemoteException e) {
                                    // A RemoteException is only logged; flag loading and
                                    // initialization below still run.
                                    AdLog.error("MobileAdsSettingManager initialization failed", e);
                                }
                                // The flags are loaded before the branch below reads them.
                                AdFlags.load(this);
                                // There are three paths: the background executor, the serial
                                // executor, or the calling thread, which is the main thread
                                // because onCreate runs on it. Each off-thread path also needs the
                                // initOffMainThread flag from the store, and when either check
                                // fails the next path is tried.
                                if (AdFlag.initOnBackgroundThread.get()
                                        && FlagStore.instance.reader.read(AdFlags.initOffMainThread)) {
                                    AdLog.debug("Initializing on bg thread");
                                    AdExecutors.background.execute(new BackgroundInitTask(adsManager, 25, this));
                                } else if (AdFlag.initOnSerialExecutor.get()
                                        && FlagStore.instance.reader.read(AdFlags.initOffMainThread)) {
                                    AdExecutors.serial.execute(new dispatch.DispatchTask(adsManager, 23, this));
                                } else {
                                    AdLog.debug("Initializing on calling thread");
                                    adsManager.initializeOnCallingThread(this);
                                }
                            }
                        }

                        // The banner is created whichever initialization path was taken; nothing
                        // here waits for the init listener.
                        BannerView adView = new BannerView(this);
                        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                        adView.setAdSize(BannerSize.STANDARD);
                        if (this.binding != null) {
                            this.binding.adLayout.addView(adView);
                        }
                        // Any exception from loading the ad or attaching its listener is caught,
                        // so onCreate still returns normally.
                        try {
                            IndexedHandler requestBuilder = new IndexedHandler(19);
                            adView.loadAd(new LoadRequest(requestBuilder));
                            adView.setAdListener(new video.BannerListener(3, adView, this));
                            return;
                        } catch (Exception e) {
                            // The crash reporter is looked up among the app components. If it is
                            // absent, a NullPointerException is thrown; otherwise the exception is
                            // submitted to the reporter core's worker queue and onCreate returns.
                            CrashReporter reporter = (CrashReporter) AppComponents.getInstance().get(CrashReporter.class);
                            if (reporter == null) {
                                throw new NullPointerException("FirebaseCrashlytics component is not present.");
                            }
                            ReporterCore core = reporter.core;
                            core.worker.queue.submit(new IndexedTask(core, 6, e));
                            return;
                        }
                    }
                    // Reached when the barrier is missing; execution falls through to the throw
                    // with i naming it.
                    i = R.id.neckBarrier;
                } else {
                    i = R.id.fragmentContainerView;
                }
            }
        }
        // getResourceName gives the full resource name, so the message reads like "Missing
        // required view with ID: com.brivinex.screenrecorder:id/neckBarrier".
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
