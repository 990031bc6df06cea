/*
 * Drives the startup screen: it connects to a central service, checks for a new app package or for
 * hot-update versions, downloads and unzips each pending version into local storage, then opens
 * MainActivity. Control passes through callbacks in this order: connectCenter, preloadGame, the
 * platform's checkUpdate, checkUpdate, an optional permission dialog, startUpdate, startDownload,
 * DownloadTask on a background thread, unzip, and then either the next version or launchGame.
 * startUpdate sets downloadList, downIndex and downCount, and the download and unzip callbacks
 * advance them. Progress from both stages goes through setProgressUI onto the UI thread. Because
 * of isEnterGame, launchGame starts MainActivity at most once per activity instance.
 */
package com.lorbetia.egret.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lorbetia.egret.base.helper.FileHelper;
import com.lorbetia.egret.base.helper.ZipHelper;
import com.lorbetia.egret.base.structs.ConnectDelegate;
import com.lorbetia.egret.base.structs.GameSettings;
import com.lorbetia.egret.base.structs.SizeDesc;
import com.lorbetia.egret.base.structs.VersionCheckInfo;
import com.lorbetia.egret.base.structs.VersionDelegate;
import com.lorbetia.egret.base.structs.ZipListener;
import com.lorbetia.egret.base.utils.ButtonInfo;
import com.lorbetia.egret.base.utils.CustomDialog;
import com.lorbetia.egret.base.utils.DialogButtonCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LaunchActivity extends BaseActivity {

    private final String TAG = "LaunchActivity";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * that carry this code.
     */
    private final int PERMISSION_REQUEST = 2000;
    /**
     * checkPermissions tests each entry, and any consent requests all of them together;
     * showPermissionDialog checks the rationale for the storage permission alone.
     */
    private static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static handler that unzip uses to delay a re-download by 500 ms after a failed extraction.
     */
    private static final Handler delayHandler = new Handler();

    /**
     * Stage of one version's update: getSharedProgress maps DOWNLOAD to the first 8 of that
     * version's 10 shares and UNZIP to the last 2, and setProgressUI picks its label by stage.
     */
    private static enum UpdateStep {
        DOWNLOAD,
        UNZIP
    }

    /**
     * Directory where zips are downloaded and extracted. It is built in onCreate from the preload
     * path plus getFileDirByUrl, so it ends with '/' and zip paths are formed by appending the
     * file name.
     */
    private String storagePath;

    // egret 相关变量
    private ProgressBar pb_down;
    private TextView lab_msg;
    private TextView lab_progress;
    private TextView lab_version;
    private TextView lab_tips;

    /**
     * Index into downloadList of the version being downloaded or unzipped; it advances only after
     * a successful unzip.
     */
    private int downIndex;
    /**
     * Number of versions to fetch; it sets the width of each version's slice of the shared
     * progress.
     */
    private int downCount;
    /**
     * Consecutive unzip failures. It resets on success, and once it passes 3 the update stops with
     * an error message.
     */
    private int unzipError;
    /**
     * Versions returned by the platform check, in the order they are downloaded.
     */
    private List<String> versionList;
    private List<String> downloadList;

    /**
     * Created lazily and reused across versions and retries so that its failure counter survives;
     * onDestroy cancels and clears it.
     */
    private DownloadTask downloadTask;
    /**
     * Set when there are versions to apply, or taken from the check info; it makes launchGame pass
     * the preload path to MainActivity.
     */
    private boolean hadUpdate;
    /**
     * Stored as the local version code when the game launches or a subpackage version is applied.
     * preloadGame first takes it from the check info and startUpdate overwrites it.
     */
    private int versionCode;

    /**
     * Set by launchGame so that later calls return early.
     */
    private boolean isEnterGame;
    /**
     * Highest progress value logged so far; only larger values are logged, so the log does not
     * repeat every tick.
     */
    private int lastTagProgress;

    public LaunchActivity() {
        pb_down = null;
        lab_msg = null;
        lab_progress = null;
        lab_version = null;
        lab_tips    = null;

        downIndex = 0;
        downCount = 0;
        unzipError = 0;
        hadUpdate = false;
        versionCode = 1;

        isEnterGame = false;
        lastTagProgress = 0;
    }

    /**
     * Posts the delayed MainActivity start in launchGame.
     */
    private final Handler launchHandler = new Handler();
    private static String getFileDirByUrl() {
        String gamePath = SDKManager.getInstance().getSettings().getGAME_URL();
        int i = gamePath.lastIndexOf('/');
        String path = gamePath.substring(0, i + 1);
        // 需要把 :// 转换成 /，其余的 : 转换成 #0A
        path = path.replaceFirst("://", "/").replace(":", "#0A");

        return path;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        //游戏运行中不允许锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers this activity as the SDK context; setProgressUI later runs its UI updates
        // through that context's runOnUiThread.
        SDKManager.getInstance().setContext(this);

        pb_down = findViewById(R.id.pb_down);
        pb_down.setMax(100);
        pb_down.setProgress(0);

        lab_msg      = findViewById(R.id.lab_msg);
        lab_progress = findViewById(R.id.lab_progress);
        lab_version  = findViewById(R.id.lab_version);
        lab_tips     = findViewById(R.id.lab_tips);

        storagePath = SDKManager.getInstance().getSettings().getPRELOAD_PATH() + getFileDirByUrl();
        Log.d(TAG, "storagePath:" + storagePath);

        // 连接中心服
        connectCenter();
    }

    /**
     * Connects to the central service before anything else, unless the settings skip it. On
     * failure the status shows an error and the attempt repeats every second with no retry limit,
     * so the screen stays here until a connection succeeds.
     */
    private void connectCenter() {
        GameSettings settings = SDKManager.getInstance().getSettings();
        if(settings.isSkipCentre()) {
            preloadGame();
            return;
        }

        lab_msg.setText(R.string.connect_center_connecting);
        SDKManager.getInstance().getPlatform().ConnectCenter(this, new ConnectDelegate() {
            @Override
            public void onSuccess() {
                preloadGame();
            }

            @Override
            public void onFault(int errorCode, String errorMessage) {
                lab_msg.setText(R.string.connect_center_error);
                Log.d(TAG, String.format("connectCenter=>errorCode:%d,errorMessage:%s",errorCode, errorMessage));

                // 1s后重新连接
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectCenter();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Shows the consent dialog for the first permission not yet granted and stops there. Agreeing
     * asks the system for all permissions, and the result continues in onRequestPermissionsResult;
     * refusing exits the game. The update starts directly only when every permission is already
     * granted.
     */
    private void checkPermissions() {
        // Request storage permission
        for(String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                final List<ButtonInfo> buttons = new ArrayList<>();
                buttons.add(new ButtonInfo(getString(R.string.permission_dialog_button_agree), new DialogButtonCallback() {
                    @Override
                    public void onClick(AppCompatDialog dialog) {
                        requestPermissions(permissions, PERMISSION_REQUEST);
                        dialog.dismiss();
                    }
                }));
                buttons.add(new ButtonInfo(getString(R.string.permission_dialog_button_reject), new DialogButtonCallback() {
                    @Override
                    public void onClick(AppCompatDialog dialog) {
                        SDKManager.getInstance().exitGame();
                        dialog.dismiss();
                    }
                }));
                new CustomDialog(this, getString(R.string.permission_dialog_title), getString(R.string.permission_dialog_message), buttons).show();
                return;
            }
        }

        startUpdate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        GameSettings settings = SDKManager.getInstance().getSettings();
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                for(int value : grantResults) {
                    if(value != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    Log.d(TAG, "PackageManager.PERMISSION_GRANTED");
                    if(settings.isSkipCentre()) {
                        launchGame();
                        return;
                    }

                    if (settings.isHotUpdate()) {
                        startUpdate();
                    } else {
                        launchGame();
                    }
                } else {
                    Log.d(TAG, "PackageManager.PERMISSION_NOT_GRANTED");
                    lab_msg.setText(R.string.update_text_failed);
                    lab_tips.setVisibility(View.VISIBLE);
                }
            } break;
        }
    }

    /**
     * Asks again while the system will still show a rationale for the storage permission.
     * Otherwise it opens this app's settings page and ends the process with System.exit(0), so the
     * user must relaunch after changing the permission.
     */
    protected void showPermissionDialog() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(permissions, PERMISSION_REQUEST);
        } else {
            openAppSettings();
            System.exit(0);
        }
    }

    protected void openAppSettings() {
        // The package: URI selects this app's details page in the system settings.
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        startActivity(intent);
    }

    /**
     * 开始预加载下载功能
     */
    @SuppressLint("SetTextI18n")
    private void preloadGame() {
        // Reads the locally checked version, shows it, and decides whether to ask the platform
        // about updates. When the centre is skipped or hot update is off, the game launches at
        // once with the version code from the check info.
        GameSettings config = SDKManager.getInstance().getSettings();

        VersionCheckInfo checkVersionInfo = SDKManager.getInstance().getCheckVersionInfo(this);
        versionCode = checkVersionInfo.versionCode;
        hadUpdate = checkVersionInfo.hadUpdate;

        String checkVersion = checkVersionInfo.versionName;
        // Major part of the version name, used only in the log; if the name has no '.', the whole
        // name is used.
        String checkMajor = checkVersion.split("\\.")[0];
        Log.d(TAG, String.format("checkVersion:%s checkMajor:%s", checkVersion, checkMajor));

        lab_version.setText(getString(R.string.version_text_local, checkVersion));

        lab_msg.setText(R.string.update_text_checking);
        if(config.isSkipCentre() || !config.isHotUpdate()) {
            launchGame();
            return;
        }

        // The platform replies with an upgrade flag, the list of versions to apply and a pack
        // state, which is stored in the settings before anything else happens.
        SDKManager.getInstance().getPlatform().checkUpdate(this, checkVersion, new VersionDelegate() {
            @Override
            public void onSuccess(Boolean upgrade, String[] version_list, int packstate) {
                config.setPackstate(packstate);
                if (upgrade) {
                    // App有新版本，去Appstore下载最新App
                    String appstoreUrl = SDKManager.getInstance().getSettings().getAPPSTORE_URL();
                    Log.d(TAG, "需要去Appstore下载最新的安装包=>" + appstoreUrl);
                    AlertDialog appstoreDialog = new AlertDialog.Builder(LaunchActivity.this)
                            .setTitle(R.string.appstore_dialog_title)
                            .setMessage(R.string.appstore_dialog_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.appstore_dialog_button, null)
                            .create();
                    appstoreDialog.show();

                    // The listener is attached to the button after show(), replacing the dialog's
                    // own click handling. Tapping therefore opens the store URL but leaves the
                    // non-cancelable dialog on screen, and this branch never continues to the
                    // launch.
                    Button button = appstoreDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(appstoreUrl));
                            startActivity(intent);
                        }
                    });
                } else {
                    // Arrays.asList gives a fixed-size view of the array; startUpdate copies it
                    // before use.
                    versionList = Arrays.asList(version_list);
                    if (config.isHotUpdate()) {
                        // 使用热更接口进行检测
                        LaunchActivity.this.checkUpdate(checkVersion);
                    } else {
                        launchGame();
                    }
                }
            }

            @Override
            public void onFault(int errorCode, String errorMessage) {
                Log.d(TAG, String.format("checkUpdate=>errorCode:%d,errorMessage:%s", errorCode, errorMessage));
                // There is no retry here: a failed check leaves the screen on the failure message.
                lab_msg.setText(R.string.update_text_failed);
            }
        });
    }

    /**
     * Chooses between launching and updating based on versionList. A non-empty list sets hadUpdate
     * so that MainActivity receives the preload path, and the permission dialog runs first only
     * when the settings ask for it.
     */
    protected void checkUpdate(String version) {
        // 没有更新，直接进入游戏
        if (versionList.isEmpty()) {
            launchGame();
        } else {
            hadUpdate = true;
            if (SDKManager.getInstance().getSettings().isShowPermissionDialog()) {
                // 检测Storage权限是否已开启，未开启时弹出对应窗口
                checkPermissions();
            } else {
                startUpdate();
            }
        }
    }

    private void startUpdate() {
        GameSettings settings = SDKManager.getInstance().getSettings();
        // 当依附于apk的版本改变时，将全部文件夹内容删除
        versionCode = SDKManager.getInstance().getVersionCode(this);
        // The stored local code is compared with SDKManager's version code. Only in SAME_DIRECTORY
        // mode does a change wipe the whole preload root, including other versions' directories,
        // before new files are written.
        int oldVersionCode = SDKManager.getInstance().getLocalVersionCode(this);
        if (versionCode != oldVersionCode) {
            if(settings.getFileUpdateMode() == GameSettings.FileUpdateMode.SAME_DIRECTORY) {
                File directory = new File(SDKManager.getInstance().getSettings().getPRELOAD_PATH());
                if (directory.exists()) {
                    FileHelper.deleteDirectory(directory);
                }
            }
        }

        // The directory is created after any wipe above, because the wipe may have removed it.
        File newDirectory = new File(storagePath);
        if (!newDirectory.exists()) {
            newDirectory.mkdirs();
        }
        // Copies the version list into a mutable list and resets the counters, so each run starts
        // from the first version.
        downloadList = new ArrayList<>(versionList.subList(0, versionList.size()));
        downIndex = 0;
        downCount = downloadList.size();
        startDownload();
    }

    @SuppressLint("SetTextI18n")
    private void startDownload() {
        // The label shows downIndex+1 out of downCount, so the first of three versions reads as 1
        // of 3.
        String version = downloadList.get(downIndex);
        lab_msg.setText(getString(R.string.update_text_downloading, downIndex + 1, downCount, version));

        // 复用下载任务，以保留失败重试次数
        if (downloadTask == null) {
            downloadTask = new DownloadTask(storagePath);
        }
        downloadTask.download(version); // 开始下载新的数据
    }

    @SuppressLint("SetTextI18n")
    private void launchGame() {
        if(isEnterGame)
            return;

        // 记录本地版本号
        SDKManager.getInstance().setLocalVersionCode(this, versionCode);

        isEnterGame = true;
        lab_msg.setText(R.string.update_text_completed);
        pb_down.setProgress(100);
        lab_progress.setText("");

        // 将设置中的版本号更新为检测到的版本号
        SDKManager.getInstance().getSettings().setVersionName(SDKManager.getInstance().getCheckVersionInfo(this).versionName);

        launchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 启动游戏界面
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                // Without an update, MainActivity gets no preloadPath extra.
                if(hadUpdate) {
                    intent.putExtra("preloadPath", SDKManager.getInstance().getSettings().getPRELOAD_PATH());
                }
                LaunchActivity.this.startActivity(intent);
                LaunchActivity.this.finish();
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes a running download stop before writing its next buffer, and the failed
        // result that follows is then not retried.
        if(downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        super.onDestroy();
    }

    /**
     * Maps one stage's 0-100 progress onto the whole run. Each version owns 10 shares of
     * 100/(10*downCount) percent: 8 for download and 2 for unzip, and the two terms are truncated
     * to int separately. Example with downCount 2 (5% per share): the second version downloading
     * at 50 gives 5*10 + (int)(40*0.5) = 70, and unzipping at 50 gives 5*18 + (int)(10*0.5) = 95.
     */
    private int getSharedProgress(UpdateStep step, int progress) {
        // 计算当前版本总更新的进度（**为了方便计算，只取数值整数的部分**, 需要舍去小数）
        float sharePercent = 100.0f / (10 * downCount);
        float downloadStage  = 8 * sharePercent;
        float unzipStage     = 2 * sharePercent;
        float downloadProgress = downloadStage * progress / 100.0f;
        float unzipProgress = unzipStage * progress / 100.0f;

        int sharesDone = downIndex * 10;
        if (step == UpdateStep.DOWNLOAD) {
            return (int)(sharePercent * sharesDone) + (int)downloadProgress;
        } else {
            sharesDone += 8;
            // With downCount 3, the last unzip at 100 gives (int)93.33 + (int)6.67 = 99 because
            // each term is truncated; launchGame then sets the bar to 100.
            return (int)(sharePercent * sharesDone) + (int)unzipProgress;
        }
    }

    /**
     * Runs its work on the UI thread through the SDK context, so the download thread can call it.
     * loadBytes and totalBytes are read only for the download label when shared progress is off;
     * unzip passes zeros.
     */
    private void setProgressUI(final UpdateStep step, final int progress, final long loadBytes, final long totalBytes) {
        GameSettings settings = SDKManager.getInstance().getSettings();
        SDKManager.getInstance().getContext().runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (settings.isSharedUpdateProgress()) {
                    int sharedProgress = getSharedProgress(step, progress);
                    pb_down.setProgress(sharedProgress);
                    lab_progress.setText(getString(R.string.show_progress, sharedProgress));
                    if (lastTagProgress < sharedProgress) {
                        lastTagProgress = sharedProgress;
                        Log.d(TAG, "sharedProgress:" + sharedProgress);
                    }
                } else {
                    if (step == UpdateStep.DOWNLOAD) {
                        if(lastTagProgress < progress) {
                            lastTagProgress = progress;
                            Log.d(TAG, "downloadProgress:" + progress);
                        }

                        SizeDesc totalSize = FileHelper.readableFileSize(totalBytes);
                        // Formatting the loaded size with the unit digit of the total keeps both
                        // numbers in the same unit.
                        SizeDesc currentSize = FileHelper.readableFileSize(loadBytes, totalSize.getSizeDigit());

                        pb_down.setProgress(progress);
                        lab_progress.setText(getString(R.string.update_text_progressing, currentSize.getSizeString(), totalSize.getSizeString()));
                    } else {
                        if(lastTagProgress < progress) {
                            lastTagProgress = progress;
                            Log.d(TAG, "unzipProgress:" + progress);
                        }

                        // 更新解压缩读取进度(显示为0到100%)
                        pb_down.setProgress(progress);
                        lab_progress.setText(getString(R.string.show_unzip_progress, progress));
                    }
                }
            }
        });
    }

    /**
     * Extracts the current version's zip into storagePath and, on success, moves to the next
     * version. It is called on the main looper from onPostExecute after a successful download.
     */
    private void unzip() {
        // 非共享进度时，下载完成后将进度条置满
        if (!SDKManager.getInstance().getSettings().isSharedUpdateProgress()) {
            pb_down.setProgress(100);
        }
        String version = downloadList.get(downIndex);
        String zipName = version + ".zip";

        String zipPath = storagePath + zipName;
        final File zipFile = new File(zipPath);
        Log.d(TAG, "unzip:" + zipPath);
        // A missing zip stops the update here with a failure message and no retry.
        if (!zipFile.exists()) {
            lab_msg.setText(R.string.update_text_unzip_failed);
            return;
        }

        // ZipHelper reports through this listener; each callback switches to the UI thread before
        // touching views or counters.
        ZipHelper.unZipFile(zipPath, storagePath, new ZipListener() {
            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onComplete(final boolean success) {
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Failed extractions are retried up to three times; the fourth failure
                        // (unzipError 4) stops the update with a message.
                        if (!success) {
                            unzipError += 1;
                            if(unzipError > 3) {
                                lab_msg.setText(R.string.update_text_unzip_failed);
                            } else {
                                // 删除损坏的包，以免续传下载接在它的后面
                                zipFile.delete();
                                // The retry goes through startDownload, which reuses the same
                                // task, so the download failure counter still applies.
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 重新下载该版本
                                        startDownload();
                                    }
                                }, 500);
                            }
                            return;
                        }

                        unzipError = 0;
                        // Once extracted, the zip is removed and only the unpacked files remain.
                        zipFile.delete();
                        // 记录当前版本信息
                        SDKManager.getInstance().setLocalVersionName(LaunchActivity.this, version);
                        lab_version.setText(getString(R.string.version_text_local, version));
                        // Only subpackage versions also store versionCode as the local code here;
                        // other versions record just the version name.
                        if(SDKManager.getInstance().isSubpackageVersion(version)) {
                            SDKManager.getInstance().setLocalVersionCode(LaunchActivity.this, versionCode);
                        }
                        // downIndex stops at downCount-1; after the last version, launchGame runs.
                        if (downIndex < downCount - 1) {
                            downIndex += 1;
                            // 继续下载新的版本
                            startDownload();
                        } else {
                            // 全部下载解压完毕，进入游戏界面
                            launchGame();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int value) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setProgressUI posts to the UI thread again, so this update lands one
                        // message later.
                        setProgressUI(UpdateStep.UNZIP, value, 0, 0);
                    }
                });
            }
        });
    }

    /**
     * Downloads one version's zip at a time on a background thread and reports back on the main
     * looper. A single instance serves all versions, so downError counts consecutive failures
     * across retries and is reset by any success.
     */
    class DownloadTask {
        private static final String TAG = "DownloadTask";
        private final String storagePath;
        private final Handler uiHandler;
        private int downError = 0;
        /**
         * Written from the UI thread and read in the download loop, hence volatile.
         */
        private volatile boolean isCancelled = false;

        public DownloadTask(String storagePath) {
            this.storagePath = storagePath;
            this.uiHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * Each call uses a new single-thread executor, and shutdown() lets the queued task finish
         * before freeing the thread. isCancelled is cleared first, so a cancel affects only a
         * download that is already running.
         */
        public void download(String version) {
            isCancelled = false;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // 在后台线程执行下载任务
                boolean result = downloadFile(version);
                uiHandler.post(() -> onPostExecute(result));
            });
            executor.shutdown();
        }

        public void cancel() {
            isCancelled = true;
        }

        private boolean downloadFile(String version) {
            if (version == null || version.isEmpty()) return false;

            String zipName = version + ".zip";
            // storagePath already ends with '/'; File normalizes the doubled separator, so this
            // path matches the one unzip builds.
            File file = new File(storagePath + "/", zipName);

            String downPath = SDKManager.getInstance().getPlatform().makeDownloadUrl(version);
            boolean isEnableResumeDownload = SDKManager.getInstance().getSettings().isEnableResumeDownload();
            // With resume enabled, the length of an existing partial file becomes the Range start;
            // for example, 4 MB already on disk requests bytes=4194304-.
            long startOffset = (isEnableResumeDownload && file.exists()) ? file.length() : 0;
            if(isEnableResumeDownload && startOffset > 0) {
                Log.d(TAG, "downPath:" + downPath + " Range:bytes=" + startOffset + "-");
            } else {
                Log.d(TAG, "downPath:" + downPath);
            }

            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;

            try {
                URL url = new URL(downPath);
                connection = (HttpURLConnection) url.openConnection();
                if(isEnableResumeDownload && startOffset > 0) {
                    connection.setRequestProperty("Range", "bytes=" + startOffset + "-");
                }
                connection.setReadTimeout(15 * 1000);
                connection.setConnectTimeout(15 * 1000);
                connection.connect();

                int responseCode = connection.getResponseCode();
                // 206 answers the Range request and 200 sends the full file; any other status
                // counts as a failure, which onPostExecute retries.
                if (responseCode != HttpURLConnection.HTTP_PARTIAL && responseCode != HttpURLConnection.HTTP_OK) {
                    return false;
                }

                // For a 206 this is only the remaining length, so the percentage covers this
                // request alone: with 4 MB on disk and 6 MB left, 3 MB read shows 50.
                long totalLength = connection.getContentLength();
                inputStream = connection.getInputStream();
                // Appends only when the server honoured the range; a 200 overwrites the partial
                // file from the start.
                outputStream = new FileOutputStream(file, isEnableResumeDownload && responseCode == HttpURLConnection.HTTP_PARTIAL);

                byte[] buffer = new byte[4096];
                int bytesRead;
                long downloadLength = 0;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    // Checked before each write, so a cancelled download stops without writing the
                    // buffer just read; the finally block still closes everything.
                    if (isCancelled) {
                        return false;
                    }

                    downloadLength += bytesRead;
                    // The 100L keeps the multiplication in long before the division.
                    long percent = (100L * downloadLength) / totalLength;
                    publishProgress(percent, downloadLength, totalLength);
                    outputStream.write(buffer, 0, bytesRead);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every exit path, including the bad-status and cancel returns.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs on the main looper. Success resets the failure count and starts unzip. A failure
         * not caused by cancel is retried at once, up to three times, and the fourth failure shows
         * the download error and stops.
         */
        private void onPostExecute(boolean result) {
            if (result) {
                downError = 0;
                // 开始解压缩的流程
                unzip();
            } else if (!isCancelled) {
                downError++;
                if (downError > 3) {
                    lab_msg.setText(R.string.update_text_download_failed);
                } else {
                    // 重新下载该版本
                    startDownload();
                }
            }
        }

        private void publishProgress(long percent, long loadBytes, long totalBytes) {
            // toIntExact throws if percent does not fit in an int.
            setProgressUI(UpdateStep.DOWNLOAD, Math.toIntExact(percent), loadBytes, totalBytes);
        }
    }
}
