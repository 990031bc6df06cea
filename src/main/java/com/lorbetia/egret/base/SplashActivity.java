/*
 * Shows a splash image sized to the screen, optionally fading it in and out, then opens either the
 * game screen or the update screen. onCreate decodes the image through a small LRU cache and
 * starts the splash. onSplashIn then waits the configured show time; if early init is set it first
 * initialises the platform SDK, and may also log in, before the splash ends. onSplashOut
 * optionally asks SDKManager for a version check: a direct result stores the new version and opens
 * MainActivity, and any other outcome opens LaunchActivity. All settings come from the SDKManager
 * singleton, whose context is set to this activity before anything else runs.
 */
package com.lorbetia.egret.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorbetia.egret.base.structs.GameSettings;
import com.lorbetia.egret.base.structs.InitDelegate;
import com.lorbetia.egret.base.structs.LoginDelegate;
import com.lorbetia.egret.base.structs.TelnetDelegate;

public class SplashActivity extends BaseActivity {
	private static final String TAG = "SplashActivity";
	private ImageView splashImageView;
	private final Handler mHandler = new Handler();

	private Bitmap imageViewBitmap = null;

	private LruCache<String, Bitmap> mMemoryCache;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// The context must be set first, because onSplashIn and the SDK calls later take the
		// activity back from SDKManager.
		SDKManager.getInstance().setContext(this);
		// Cache capacity is one eighth of the VM's maximum heap in KiB; for example, a 256 MiB
		// heap gives 262144 KiB and a 32768 KiB cache.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entry sizes are counted in KiB to match the unit of the capacity.
				return bitmap.getByteCount() / 1024;
			}
		};
		splashImageView = findViewById(R.id.splashId);
		imageViewBitmap = getBitmap(R.drawable.splash);
		// When animated, the bitmap is put on the view as the fade-in starts; otherwise it is
		// shown at once and the show timer starts immediately.
		if (SDKManager.getInstance().getSettings().isAnimateSplash()) {
			loadSplashIn();
		} else {
			if (imageViewBitmap != null && !imageViewBitmap.isRecycled()) {
				splashImageView.setImageBitmap(imageViewBitmap);
			}
			onSplashIn();
		}
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry under the key is kept, so a second put with the same key has no
		// effect.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void loadSplashIn() {
		GameSettings settings = SDKManager.getInstance().getSettings();

		// Fades from transparent to opaque over the splash fade time, and onSplashIn runs only
		// once the fade ends.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(settings.getSplashFadeTime());
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (splashImageView != null) {
					splashImageView.setImageBitmap(imageViewBitmap);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) { onSplashIn(); }

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		splashImageView.startAnimation(alphaAnimation);
	}

	private void onSplashIn() {
		final GameSettings settings = SDKManager.getInstance().getSettings();

		SDKManager.getInstance().getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The show time counts from the end of the fade-in, or from onCreate when there is
				// no animation.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Without early init the splash ends here; with it, ending waits for SDK
						// init and possibly login.
						if (!settings.isEarlyInit()) {
							if (settings.isAnimateSplash()) {
								loadSplashOut();
							} else {
								onSplashOut();
							}
						} else {
							doEarlyInitSDK();
						}
					}
				}, settings.getSplashShowTime());
			}
		});
	}

	private void doEarlyInitSDK() {
		final GameSettings settings = SDKManager.getInstance().getSettings();

		Activity activity = SDKManager.getInstance().getContext();
		SDKManager.getInstance().getPlatform().initSDK(activity, new InitDelegate() {
			@Override
			public void onSuccess() {
				if (!settings.isEarlyLogin()) {
					if (settings.isAnimateSplash()) {
						loadSplashOut();
					} else {
						onSplashOut();
					}
				} else {
					doEarlyLoginSDK();
				}
			}

			@Override
			public void onFault() {
				// On init failure only a toast is shown, so the splash stays up and no activity is
				// started.
				Toast.makeText(SDKManager.getInstance().getContext(), R.string.sdk_init_error, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void doEarlyLoginSDK() {
		final GameSettings settings = SDKManager.getInstance().getSettings();

		Activity activity = SDKManager.getInstance().getContext();
		SDKManager.getInstance().getPlatform().loginSDK(activity, new LoginDelegate() {
			@Override
			public void onCompleted() {
				// The animation or activity switch is posted to the UI thread because the
				// completion callback's thread is not fixed by this code.
				SDKManager.getInstance().getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (settings.isAnimateSplash()) {
							loadSplashOut();
						} else {
							onSplashOut();
						}
					}
				});
			}
		});
	}

	public Bitmap getBitmap(int id) {
		// The key is fixed, so every call returns the first bitmap decoded, whatever id is passed.
		final String memCacheKey = "splash";

		Bitmap bitmap = getBitmapFromMemCache(memCacheKey);
		if (bitmap != null) {
			return bitmap;
		}

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// The screen's pixel size becomes the target size for the sampled decode.
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		bitmap = decodeSampledBitmapFromResource(getResources(), id, screenWidth, screenHeight);

		addBitmapToMemoryCache(memCacheKey, bitmap);
		return bitmap;
	}

	public void loadSplashOut() {
		GameSettings settings = SDKManager.getInstance().getSettings();
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(settings.getSplashFadeTime());
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Detaches the bitmap from the view before moving on, so the view no longer draws
				// it once onDestroy recycles it.
				splashImageView.setImageBitmap(null);
				onSplashOut();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		splashImageView.startAnimation(alphaAnimation);
	}

	private void onSplashOut() {
		if (SDKManager.getInstance().getSettings().isTelnet()) {
			SDKManager.getInstance().quickTelnet(new TelnetDelegate() {
				@Override
				public void onTelnet(boolean direct, String newVersionName, int newVersionCode, boolean preload) {
					// A direct result means no update is needed: the new version code and name are
					// stored before MainActivity starts, and the preload path is passed only when
					// preload is true.
					if (direct) {
						Log.d(TAG, "不需要更新，直接进入游戏界面");

						SDKManager.getInstance().setLocalVersionCode(SDKManager.getInstance().getContext(), newVersionCode);
						SDKManager.getInstance().getSettings().setVersionName(newVersionName);

						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						if (preload) {
							intent.putExtra("preloadPath", SDKManager.getInstance().getSettings().getPRELOAD_PATH());
						}
						startActivity(intent);
					} else {
						Log.d(TAG, "需要更新，进入更新界面");

						Intent intent = new Intent();
						intent.setClass(SplashActivity.this, LaunchActivity.class);
						startActivity(intent);
					}
					// Finishing in both branches keeps the splash out of the back stack.
					finish();
				}
			});
		} else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LaunchActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap();
	}

	private void recycleBitmap() {
		// The null and isRecycled checks stop a second recycle, and clearing the field drops this
		// reference.
		if(imageViewBitmap !=null && !imageViewBitmap.isRecycled()) {
			imageViewBitmap.recycle();
			imageViewBitmap = null;
		}
	}

	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions into options without allocating pixels;
		// the second pass decodes using the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Returns 1 when the image fits both bounds; otherwise divides the shorter image side by the
	 * matching requested side and rounds. For example, a 2160x3840 image for a 1080x1920 screen
	 * gives round(2160/1080) = 2, and a 3840x2160 image gives round(2160/1920) = 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height <= reqHeight && width <= reqWidth) {
			return inSampleSize;
		}

		if (width > height) {
			inSampleSize = Math.round((float)height / reqHeight);
		} else {
			inSampleSize = Math.round((float)width / reqWidth);
		}
		return inSampleSize;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		GameSettings settings = SDKManager.getInstance().getSettings();
		// Permission results are forwarded to SDKManager only when early init or early login is
		// set.
		if (settings.isEarlyInit() || settings.isEarlyLogin()) {
			SDKManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		}
	}
}
