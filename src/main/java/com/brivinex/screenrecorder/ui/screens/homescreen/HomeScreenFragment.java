/*
 * Shows how much device storage is used and the current recording settings. onCreateView checks
 * that every required view exists and builds the binding, throwing if one is missing.
 * onViewCreated then measures free and total space on external storage, draws the used share on
 * the circular indicator and writes the free amount. It also fills the three setting labels from
 * PreferenceUtil.mPref, attaches click listeners and starts observing liveData. The recording
 * service is bound in onStart and unbound in onStop, so the connection lasts only while the
 * fragment is started, and the labels need MainActivity to have created mPref first.
 */
package com.brivinex.screenrecorder.ui.screens.homescreen;

import listeners.FunctionObserver;
import listeners.IndexedAction;
import listeners.IndexedCallback;
import app.homescreen.listeners.RecordingServiceConnection;
import app.homescreen.listeners.SettingsOptionClickListener;

import checks.NullCheck;

import common.ViewFinder;

import handlers.IndexedHandler;

import databinding.HomeScreenBinding;

import com.google.android.material.progressindicator.BaseProgressIndicator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.brivinex.screenrecorder.PreferenceUtil;
import com.brivinex.screenrecorder.R;
import com.brivinex.screenrecorder.service.ScreenRecordingService;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.File;
import java.util.Locale;

import tuples.ValuePair;

public final class HomeScreenFragment extends Fragment {
    /**
     * Null until onCreateView has found every required view; each use checks it.
     */
    public HomeScreenBinding binding;
    /**
     * Observed with the view lifecycle owner, so LiveData stops delivering to that observer once
     * the view is destroyed, and each new view registers its own observer in onViewCreated.
     */
    public final MutableLiveData liveData = new MutableLiveData();
    public final IndexedHandler helper;
    /**
     * Created once per fragment instance and passed to both bindService and unbindService, which
     * need the same connection object.
     */
    public final RecordingServiceConnection serviceConnection;
    public ScreenRecordingService recordingService;
    /**
     * Registered in the constructor because the Activity Result API requires registration before
     * the fragment is created; the result goes to an IndexedCallback that holds this fragment.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher;

    public HomeScreenFragment() {
        super();

        this.serviceConnection = new RecordingServiceConnection(this, 0);

        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new IndexedCallback(this, 0));

        this.permissionLauncher = launcher;
        this.helper = new IndexedHandler(this, 2);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed and keeps it alive while this binding
        // stands.
        Intent intent = new Intent(getContext(), ScreenRecordingService.class);
        Context context = getContext();
        if (context != null) {
            context.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with the bind in onStart; both are skipped when there is no context.
        RecordingServiceConnection connection = this.serviceConnection;
        if (connection != null) {
            Context context = getContext();
            if (context != null) {
                context.unbindService(connection);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        NullCheck.checkParameter("view", view);
        Context context = getContext();
        if (context != null) {
            double freeSpaceGB ;
            double totalSpaceGB ;

            File externalDir;
            // On Q and later, the measured volume is the one that holds the app's own external
            // files directory. getExternalFilesDir can return null when that storage is
            // unavailable, and the null check below handles that case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Use getExternalFilesDir if SDK_INT >= Q
                externalDir = context.getExternalFilesDir(null); // Pass null for root directory
            } else {
                // Use Environment.getExternalStorageDirectory for API < Q
                externalDir = Environment.getExternalStorageDirectory();
            }

            // Stays null unless the stats are read; every failure path leaves it null, so the (0,
            // 0) fallback below applies.
            ValuePair pair = null;

                    if (externalDir != null) {
                        try {
                            if (externalDir.exists()) {
                                String path = externalDir.getPath();
                                StatFs stats = new StatFs(path);

                                // The long getters avoid the int overflow of the older StatFs
                                // methods on large volumes.
                                long blockSize = stats.getBlockSizeLong();
                                long freeBlocks = stats.getFreeBlocksLong();
                                long totalBlocks = stats.getBlockCountLong();

                                // Worked example: 4096-byte blocks and 1,310,720 free blocks give
                                // 5,368,709,120 bytes, which divided by 1,073,741,824 is 5.0 and
                                // formats as "5.00".
                                final double BYTES_IN_GB = 1024.0 * 1024.0 * 1024.0;

                                // Rounded to two decimals; a fixed locale keeps the text parseable
                                Double freeGB = Double.parseDouble(String.format(Locale.ROOT, "%.2f", freeBlocks * blockSize / BYTES_IN_GB));
                                Double totalGB = Double.parseDouble(String.format(Locale.ROOT, "%.2f", totalBlocks * blockSize / BYTES_IN_GB));
                                pair = new ValuePair(freeGB, totalGB);
                            } else {
                                Log.e("getStorageInfo", "Storage directory does not exist: " + externalDir.getPath());
                            }

                        } catch (IllegalArgumentException e) {
                            // Path was invalid
                            Log.e("getStorageInfo", "Invalid storage directory path: " + e.getMessage());
                        } catch (Exception e) {
                            Log.e("getStorageInfo", "Error retrieving storage info: " + e.getMessage());
                        }
                    }

            if (pair == null) {
                // With no stats, free and total are both 0.0.
                pair = new ValuePair(0.0, 0.0);
            }

            freeSpaceGB = ((Number) pair.first).doubleValue();
            totalSpaceGB = ((Number) pair.second).doubleValue();

            // Example: total 64.00 and free 16.00 give used 48.00 and progress (int)(48 / 64 *
            // 100) = 75. The cast truncates, so 75.78 would become 75.
            double usedSpaceGB = totalSpaceGB - freeSpaceGB;

            int progress;

            // When total is 0.0 from the fallback, 0.0 / 0.0 is NaN, and casting NaN to int gives
            // 0, so the bar shows 0.
            progress = (int) (usedSpaceGB / totalSpaceGB * 100); // Convert to 0-100 range

            ProgressBar progressBar = null;
            // The same view is read twice, as a ProgressBar and as a BaseProgressIndicator. The max is
            // set to 100 before the progress, so a value from 0 to 100 is not clamped to an older
            // max.
            if (this.binding != null) {
                progressBar = (CircularProgressIndicator) this.binding.storageProgress;
            }
            if (progressBar != null) {
                progressBar.setMax(100);
            }
            BaseProgressIndicator progressIndicator = null;
            if (this.binding != null) {
                progressIndicator = (CircularProgressIndicator) this.binding.storageProgress;
            }
            if (progressIndicator != null) {
                progressIndicator.setProgress(progress);
            }

            String freeLabel;
            TextView storageText;
            if (this.binding != null) {
                storageText = (TextView) this.binding.storageText;
            } else {
                storageText = null;
            }

            if (storageText != null) {
                // Unlike the rounding step, this format uses the default locale, so the decimal
                // separator follows the device. A value of 5.0 shows as "5.00" or "5,00", with
                // "Free" on the next line.
                String freeText = String.format("%.2f", freeSpaceGB);
                freeLabel = freeText + "\n" + "Free";
                storageText.setText(freeLabel);
            }

        }
        // Called outside the context check, so the labels are filled even when storage could not
        // be measured.
        refreshSettingLabels(true, true, true);

        // All four buttons get the same listener class and are told apart by index 0 to 3, in the
        // order record, quality, resolution, fps.
        if (this.binding !=null){
            ((ExtendedFloatingActionButton) this.binding.recordButton).setOnClickListener(new SettingsOptionClickListener(this,0));
        }
        if (binding != null) {
            ((MaterialButton) this.binding.qualityButton).setOnClickListener(new SettingsOptionClickListener(this,1));
        }
        if (binding != null) {
            ((MaterialButton) this.binding.resolutionButton).setOnClickListener(new SettingsOptionClickListener(this,2));
        }
        if (binding != null) {
            ((MaterialButton) this.binding.fpsButton).setOnClickListener(new SettingsOptionClickListener(this,3));
        }
        // The view lifecycle owner ties the observer to this view rather than to the fragment, so
        // a recreated view does not leave an older observer attached.
        LifecycleOwner owner = getViewLifecycleOwner();
        IndexedAction action = new IndexedAction(this,3);
        FunctionObserver observer = new FunctionObserver(action,0);
        liveData.observe(owner ,observer);
    }

    /**
     * Each flag selects one label to refresh. Each label whose view exists needs
     * PreferenceUtil.mPref to be set, or it throws. A missing key shows the default "12Mbps",
     * "720p" or "60fps".
     */
    public final void refreshSettingLabels(boolean fps, boolean quality, boolean resolution) {
        // Labels are refreshed in the order quality, resolution, fps, whatever the order of the
        // parameters.
        if (quality) {
            TextView qualityText = null;
            if (this.binding != null) {
                qualityText = (MaterialButton) this.binding.qualityButton;
            }

            if (qualityText != null) {
                SharedPreferences prefs;
                prefs = PreferenceUtil.mPref;
                if (prefs == null) {
                    // throw null is reached only if the helper returns, and it then raises a
                    // NullPointerException itself.
                    NullCheck.throwUninitialized("mPref");
                    throw null;
                }

                String value = prefs.getString("video_quality", "12Mbps");
                // getString returns the default only for a missing key; this check maps a null
                // result to the same default.
                if (value == null) {
                    value = "12Mbps";
                }

                qualityText.setText(value);
            }
        }
        if (resolution) {
            TextView resolutionText = null;
            if (this.binding != null) {
                resolutionText = (MaterialButton) this.binding.resolutionButton;
            }

            if (resolutionText != null) {
                SharedPreferences prefs;
                prefs = PreferenceUtil.mPref;
                if (prefs == null) {
                    NullCheck.throwUninitialized("mPref");
                    throw null;
                }

                String value = prefs.getString("video_resolution", "720p");
                if (value == null) {
                    value = "720p";
                }

                resolutionText.setText(value);
            }
        }

        if (fps) {
            TextView fpsText = null;
            if (this.binding != null) {
                fpsText = (MaterialButton) this.binding.fpsButton;
            }

            if (fpsText != null) {
                SharedPreferences prefs;
                prefs = PreferenceUtil.mPref;
                if (prefs == null) {
                    NullCheck.throwUninitialized("mPref");
                    throw null;
                }

                String value = prefs.getString("video_fps", "60fps");
                if (value == null) {
                    value = "60fps";
                }

                fpsText.setText(value);
            }
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        NullCheck.checkParameter("inflater", inflater);
        // Inflated against the container for its layout params but not attached; the fragment
        // manager attaches the returned root.
        View view = inflater.inflate(R.layout.frag_home_screen, viewGroup, false);
        // i is moved to each ID before that view is looked up, so the final throw names the first
        // missing view. For example, with btnQuality and btnResolution present but btnScoop
        // absent, the message names btnScoop.
        int i = R.id.btnQuality;
        MaterialButton firstButton = (MaterialButton) ViewFinder.findView(view, R.id.btnQuality);
        if (firstButton != null) {
            i = R.id.btnResolution;
            MaterialButton secondButton = (MaterialButton) ViewFinder.findView(view, R.id.btnResolution);
            if (secondButton != null) {
                i = R.id.btnScoop;
                MaterialButton thirdButton = (MaterialButton) ViewFinder.findView(view, R.id.btnScoop);
                if (thirdButton != null) {
                    i = R.id.fabRecord;
                    ExtendedFloatingActionButton recordFab = (ExtendedFloatingActionButton) ViewFinder.findView(view, R.id.fabRecord);
                    if (recordFab != null) {
                        i = R.id.linearlayout2;
                        // linearlayout2 and tvUsedStorage are only checked for presence and are
                        // not kept in the binding.
                        if ((LinearLayout) ViewFinder.findView(view, R.id.linearlayout2) != null) {
                            i = R.id.progressBar;
                            CircularProgressIndicator progressIndicator = (CircularProgressIndicator) ViewFinder.findView(view, R.id.progressBar);
                            if (progressIndicator != null) {
                                i = R.id.tvFreeStorage;
                                TextView freeStorageText = (TextView) ViewFinder.findView(view, R.id.tvFreeStorage);
                                if (freeStorageText != null) {
                                    i = R.id.tvStorage;
                                    TextView storageText = (TextView) ViewFinder.findView(view, R.id.tvStorage);
                                    if (storageText != null) {
                                        i = R.id.tvUsedStorage;
                                        if ((TextView) ViewFinder.findView(view, R.id.tvUsedStorage) != null) {
                                            // The cast requires the layout root to be a
                                            // ConstraintLayout.
                                            ConstraintLayout root = (ConstraintLayout) view;
                                            this.binding = new HomeScreenBinding(root, firstButton, secondButton, thirdButton, recordFab, progressIndicator, freeStorageText, storageText);
                                            return root;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached after any lookup returns null; getResourceName turns i into a full name such as
        // "com.brivinex.screenrecorder:id/tvStorage".
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
