/*
 * Shows the app's main menu. It has a toggle that starts or stops NightService and
 * NotificationNightService, a settings entry placed behind a Facebook interstitial or an in-house
 * full-screen ad, rate and more-apps store links, and a Facebook native ad. The toggle state is
 * held in static flags (is_nightmode_on, is_night_visible_on, is_click_yes) and in default
 * SharedPreferences keys such as notification_service_on and service_runing; onResume and
 * nightModeReceiver read these back to redraw the on/off images. onResume registers the receiver
 * and onPause and onDestroy unregister it, so broadcasts reach this screen only while it is in
 * front. Every path to SettingActivity first passes checkDrawOverlayPermission, which opens the
 * system overlay-permission page when permission is missing.
 */
package com.drameto.brightness.control.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.drameto.brightness.control.MainApplication;
import com.drameto.brightness.control.NewAppWidgetActivity;
import com.drameto.brightness.control.R;
import com.drameto.brightness.control.Service.NightService;
import com.drameto.brightness.control.Service.NotificationNightService;
import com.drameto.brightness.control.common.Share;
import com.drameto.brightness.control.common.SharedPrefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements OnClickListener itself so the four menu rows share one onClick, which branches on
 * which view was tapped.
 */
public class Splash_MenuActivity extends Activity implements OnClickListener {

	//define string
	private static final String TAG = Splash_MenuActivity.class.getSimpleName();
	private List<String> listPermissionsNeeded = new ArrayList<String>();
	private int STORAGE_PERMISSION_CODE = 23;
	private String image_name = "";


	// UI references.
	private RelativeLayout rv_nightmode_on, rv_link, splash_more;
	/**
	 * Static fields assigned in initView; they point at the views of the most recently created
	 * instance of this activity.
	 */
	public static ImageView img_nightmode_on, img_nightmode_off;
	/**
	 * Every assignment in this class keeps this equal to is_nightmode_on.
	 */
	public static boolean is_night_visible_on = true;
	private RelativeLayout rv_setting;
	public static ImageView iv_logo, iv_ntvads;
	public static boolean is_nightmode_active = true;
	/**
	 * True means the overlay is not running and img_nightmode_on is the visible image. The next
	 * tap on rv_nightmode_on then starts the services and sets this to false. False means the
	 * reverse.
	 */
	public static boolean is_nightmode_on = true;
	//define boolean flags for screen state
	public static boolean is_click_yes;
	/**
	 * True from onCreate or onResume until onPause. It is copied into the preference
	 * splash_menu_screen_on each time it changes.
	 */
	public static Boolean is_splash_menu_screen_open;


	//define shared preferences
	public SharedPreferences mpref;


	//define firebase analytics
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Built by AdsDialog and kept as a field so the cancel button's listener can dismiss it.
	 */
	Dialog adsDialog;

	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView below; requesting them
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.e("TAG", "ONCREATE     ");
		setContentView(R.layout.activity_menu_splash);

		// Set before the preference write so that the stored splash_menu_screen_on is true.
		is_splash_menu_screen_open = true;
		// facebook native ad.
		loadNativeAd();

		// mpref must be assigned here, before onClick, onPause or onResume use it. initView and
		// onResume later reassign the same default preferences.
		mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = mpref.edit();
		editor.putBoolean("splash_menu_screen_on",is_splash_menu_screen_open);
		// commit writes synchronously, so the value is stored before the rest of onCreate runs.
		editor.commit();
		//Firebase Analytics Code...
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		WindowManager wm = getWindow().getWindowManager();
		Display display = wm.getDefaultDisplay();
		//show screen full width and height
		Share.screenHeight = display.getHeight();
		// Publishes the default display's width and height in pixels into Share's static fields.
		Share.screenWidth = display.getWidth();

		//showface false
		SharedPrefs.save(this, "showface", "false");

		//remove background image from shared preferences
		SharedPrefs.removeKey(this, "background_image");

		// Must run before the check below, because it assigns the static iv_ntvads.
		initView();

		// Share.is_button_click decides whether the promoted image is shown. It is read only here,
		// so a later change takes effect on the next onCreate.
		if(!Share.is_button_click){
			iv_ntvads.setVisibility(View.GONE);
		}else{
			iv_ntvads.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Binds the views, loads the promoted image from Share.ntv_img at 300x300, sets
	 * Share.is_button_on_off to true, and sends the four menu rows to this activity's onClick.
	 */
	private void initView() {

		//handel click and get VIew by id of RelativeLayout and ImageView
		rv_nightmode_on = findViewById(R.id.rv_nightmode_on);
		rv_setting = findViewById(R.id.rv_setting);
		rv_link = findViewById(R.id.rv_link);
		splash_more = findViewById(R.id.splash_more);
		iv_logo = findViewById(R.id.iv_logo);
		iv_ntvads = findViewById(R.id.iv_ntvads);
		//handel click and get VIew by id of ImageView
		img_nightmode_off = findViewById(R.id.img_nightmode_off);
		img_nightmode_on = findViewById(R.id.img_nightmode_on);

		//Glide for show ntv image in imageview
		Glide.with(this)
				.load(Share.ntv_img)
				.override(300, 300)
				.into(iv_ntvads);
		//ontvad imageview click
		iv_ntvads.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Opens Share.ntv_inglink with ACTION_VIEW. NEW_TASK lets the handling app run in
				 // its own task.
				 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Share.ntv_inglink));
				 //set flag for open play store
				 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(i);
			}
		});

		// Set to true on every view setup, whatever the service state; the toggle branches in
		// onClick overwrite it later.
		Share.is_button_on_off = true;
		Log.e("TAG", "initview  Share.is_button_on_off on click :  " + Share.is_button_on_off);


		mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		//set click listener on relative layouts
		rv_nightmode_on.setOnClickListener(this);
		rv_setting.setOnClickListener(this);
		rv_link.setOnClickListener(this);
		splash_more.setOnClickListener(this);
	}

	/**
	 * Picks one random entry of SplashHomeActivity.adslist and shows it as a non-cancelable
	 * full-screen dialog. If the list is empty or anything in the block throws, it skips the
	 * dialog and starts SettingActivity instead, but only once checkDrawOverlayPermission passes.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void AdsDialog() {

		try {
			// The size check keeps the bound passed to nextInt positive; nextInt(0) would throw.
			if (SplashHomeActivity.adslist.size() > 0) {
				int min = 0;
				int max = SplashHomeActivity.adslist.size();
				Random r = new Random();
				// nextInt(max - min) + min gives an index in [0, size). For a list of 5 entries it
				// yields 0 to 4.
				int random = r.nextInt(max - min) + min;


				// Theme_Light with a transparent window background lets the layout's own
				// background fill the screen.
				adsDialog = new Dialog(this, android.R.style.Theme_Light);
				adsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				adsDialog.setContentView(R.layout.activity_full_screen_ads);
				adsDialog
						.getWindow()
						.setBackgroundDrawableResource(
								android.R.color.transparent);
				// Back does not close the dialog; only btn_cancel dismisses it.
				adsDialog.setCancelable(false);

				final ImageView ad_image = adsDialog.findViewById(R.id.iv_ad_image);
				final RelativeLayout fl_ad_image = adsDialog.findViewById(R.id.fl_ad_image);
				final ImageView ad_corner_image = adsDialog.findViewById(R.id.iv_corner_ad);
				final ProgressBar  ad_progressBar = adsDialog.findViewById(R.id.progressBar);
				final TextView textView_app_name = adsDialog.findViewById(R.id.tv_app_name);
				final LinearLayout mainlayout = adsDialog.findViewById(R.id.sfl_main);
				final RelativeLayout rll_ad_image = adsDialog.findViewById(R.id.rll_ad_image);

				Button btn_cancel = adsDialog.findViewById(R.id.btn_cancel);
				Button btn_download = adsDialog.findViewById(R.id.btn_download);
				RelativeLayout relative = adsDialog.findViewById(R.id.relative);


				// The image frame stays invisible until Picasso reports success; until then the
				// progress bar is what shows.
				fl_ad_image.setVisibility(View.INVISIBLE);
				textView_app_name.setText(SplashHomeActivity.adslist.get(random).name);

				// The listener removes itself on the first layout pass and does nothing else. The
				// JELLY_BEAN check picks removeOnGlobalLayoutListener, and older versions only
				// have removeGlobalOnLayoutListener.
				ViewTreeObserver viewTreeObserver = rll_ad_image.getViewTreeObserver();
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							rll_ad_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							rll_ad_image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

					}
				});

				// Effectively final copy of the index, so the click listeners open the same entry
				// whose name and image are shown.
				final int finalRandom = random;
				Picasso.with(this).load(SplashHomeActivity.adslist.get(random).imgurl).into(ad_image, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						// On success, the image frame and app name appear and the progress bar
						// hides.
						System.gc();
						fl_ad_image.setVisibility(View.VISIBLE);
						ad_progressBar.setVisibility(View.INVISIBLE);
						textView_app_name.setVisibility(View.VISIBLE);
					}

					// On error the frame stays invisible and the progress bar stays visible.
					@Override
					public void onError() {
					}
				});

				// Tapping the ad image opens the entry's playurl, the same target as btn_download.
				ad_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						final Intent intent = new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse(SplashHomeActivity.adslist.get(finalRandom).playurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					}
				});
				Animation zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
				Animation zoomout = AnimationUtils.loadAnimation(this, R.anim.zoomout);
				final ImageView imageZoomin, imageZoomout;
				imageZoomin = null;
				imageZoomout = null;

				// The shake animation restarts itself from onAnimationEnd, so the download button
				// keeps shaking while the dialog is shown.
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
				btn_download.setAnimation(anim);


				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						btn_download.startAnimation(anim);
					}
				});
				zoomin.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						imageZoomin.startAnimation(zoomout);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});
				zoomout.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						imageZoomout.startAnimation(zoomin);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});


				btn_download.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse(SplashHomeActivity.adslist.get(finalRandom).playurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						startActivity(intent);

					}
				});

				// Cancel is the way forward. It dismisses the dialog, then either opens
				// SettingActivity if overlay permission is held or opens the permission page if it
				// is not.
				btn_cancel.setOnClickListener(new OnClickListener() {
					@RequiresApi(api = Build.VERSION_CODES.M)
					@Override
					public void onClick(final View v) {
						adsDialog.dismiss();
						if(checkDrawOverlayPermission()) {
							Intent intent = new Intent(Splash_MenuActivity.this, SettingActivity.class);
							startActivity(intent);
						}
					}
				});
				adsDialog.show();

			}else {
				// Empty ad list: go straight to settings, behind the same permission check.
				if(checkDrawOverlayPermission()) {
					Intent intent = new Intent(Splash_MenuActivity.this, SettingActivity.class);
					startActivity(intent);
				}
			}

		}catch (Exception e) {
			// Any exception while building the dialog, such as a missing view or a bad list entry,
			// falls back to the same permission-gated start of SettingActivity.
			if(checkDrawOverlayPermission()) {
				Intent intent = new Intent(Splash_MenuActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		}

	}

	//next screen method
	private void nextScreen() {
		// If requestNewInterstitialfb returns true, a listener is attached and the activity
		// finishes later, on dismiss or on error. If it returns false, the activity finishes at
		// once. On the first branch, closing depends on one of those callbacks arriving.
		if (MainApplication.getInstance().requestNewInterstitialfb()) {
			MainApplication.getInstance().mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {
					// Interstitial ad displayed callback
					Log.e("TAG", "--> onInterstitialDisplayed");
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					// Interstitial dismissed callback
					loadInterstialAdFb();

					// loadInterstialAdFb runs first to replace the used ad, then the menu closes.
					finish();
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					Log.e("else", "else");
					// An ad error also closes the menu, so back still works when the interstitial
					// fails.
					finish();
				}
				@Override
				public void onAdLoaded(Ad ad) {
					Log.e("TAG", "--> onAdLoaded");
				}
				@Override
				public void onAdClicked(Ad ad) {
					// Ad clicked callback
					Log.e("TAG", "--> onAdClicked");
				}
				@Override
				public void onLoggingImpression(Ad ad) {
					// Ad impression logged callback
					Log.e("TAG", "--> onLoggingImpression");
				}
			});
		}else{
			finish();
		}
	}

	/**
	 * Scans the running services and compares fully qualified class names. Returns true on the
	 * first match and false when none match.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {

		//service check method 
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	//load interstial ads if facebook not loaded
	private void loadInterstialAdFb(){
		// Acts only when the current interstitial is not loaded. It detaches the old listener,
		// drops the ad, and has MainApplication.LoadAdsFb create a new one.
		if (!(MainApplication.getInstance().mInterstitialAdfb.isAdLoaded())) {
			MainApplication.getInstance().mInterstitialAdfb.setAdListener(null);
			MainApplication.getInstance().mInterstitialAdfb = null;
			MainApplication.getInstance().LoadAdsFb();
			// Relies on LoadAdsFb having assigned a new mInterstitialAdfb, because the line above
			// set it to null.
			MainApplication.getInstance().mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {
					// Interstitial ad displayed callback
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					// Interstitial dismissed callback
					loadInterstialAdFb();
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					// Ad error callback
					loadInterstialAdFb();
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Interstitial ad is loaded and ready to be displayed
				}

				@Override
				public void onAdClicked(Ad ad) {
					// Ad clicked callback
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					// Ad impression logged callback
				}
			});
		}
	}

	//button click action
	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void onClick(View v) {


		//define shared preferences edit
		SharedPreferences.Editor editor = mpref.edit();
		// Without overlay permission the toggle does nothing except open the system permission
		// page through checkDrawOverlayPermission.
		if (v == rv_nightmode_on) {
			Log.e("Service" ," onClick is_nightmode_on   " +is_nightmode_on);
			if(checkDrawOverlayPermission()) {
				try {

				Log.e("Service" ," onClick is_nightmode_on  try  " +is_nightmode_on);
				if (is_nightmode_on) {
					Log.e("Service" ," onClick is_nightmode_on if   " +is_nightmode_on);
					// checkbox_value (default true) picks the overlay level: 35 when set, 0 when
					// cleared.
					boolean checkboxvalue = mpref.getBoolean("checkbox_value", true);

					if (checkboxvalue) {
						NightService.overlayLevel = 35;
					} else {
						NightService.overlayLevel = 0;
					}
					//set true value in boolean is_button_on_off
					Share.is_button_on_off = true;
					Log.e("TAG", "Share.is_button_on_off on click :  " + Share.is_button_on_off);

					// Share.is_servicerun is set to false before NightService starts; the off
					// branch sets it to true before stopping the service.
					Share.is_servicerun = false;
					startService(new Intent(this, NightService.class));
					editor.putBoolean("service_runing", true);

					img_nightmode_on.setVisibility(View.GONE);
					// notification_service_on is committed before NotificationNightService starts,
					// so the stored flag already matches when the service is launched.
					editor.putBoolean("notification_service_on", true);
					editor.commit();
					startService(new Intent(this, NotificationNightService.class));

					img_nightmode_off.setVisibility(View.VISIBLE);
					is_nightmode_on = false;
					is_night_visible_on = false;

				} else {
					Log.e("Service" ," onClick is_nightmode_on else   " +is_nightmode_on);
					Share.is_servicerun = true;
					stopService(new Intent(this, NightService.class));
					editor.putBoolean("service_runing", false);
					//set false value in boolean is_button_on_off
					Share.is_button_on_off = false;
					Log.e("TAG", "Share.is_button_on_off off click :  " + Share.is_button_on_off);


					editor.putBoolean("notification_service_on", false);
					editor.commit();
					// NotificationNightService is started, not stopped, when turning off as well.
					// Only the stored notification_service_on differs between the two branches.
					startService(new Intent(this, NotificationNightService.class));


					img_nightmode_off.setVisibility(View.GONE);
					img_nightmode_on.setVisibility(View.VISIBLE);
					is_nightmode_on = true;
					is_night_visible_on = true;
				}
				// Runs after either branch, so the home-screen widgets redraw with the new state.
				updateWidgets(this);

			} catch (Exception e) {
				// Any failure while starting or stopping the services is logged, and the images
				// keep whatever state they reached.
				e.printStackTrace();
				Log.e("TAG", "  rv_nightmode_on click  " + e);
			}
			}

		}else if (v == rv_setting) {

			// Settings opens behind an interstitial when one is available. On ad error, or when
			// none is available, AdsDialog takes over, and AdsDialog itself leads to
			// SettingActivity.
			if (MainApplication.getInstance().requestNewInterstitialfb()) {
				MainApplication.getInstance().mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(Ad ad) {
						// Interstitial ad displayed callback
						Log.e("TAG", "--> onInterstitialDisplayed");
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						//interstitialAd Dimissed listner
						loadInterstialAdFb();
						try {
							// The permission check sits inside try, so a failure to start the
							// settings screen is only logged.
							if(checkDrawOverlayPermission()) {
								Intent intent = new Intent(Splash_MenuActivity.this, SettingActivity.class);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Ad ad, AdError adError) {
						// A failed interstitial falls back to the in-house ad dialog, which still
						// leads to settings.
						AdsDialog();

					}
					@Override
					public void onAdLoaded(Ad ad) {
						Log.e("TAG", "--> onAdLoaded");
					}
					@Override
					public void onAdClicked(Ad ad) {
						// Ad clicked callback
						Log.e("TAG", "--> onAdClicked");
					}
					@Override
					public void onLoggingImpression(Ad ad) {
						// Ad impression logged callback
						Log.e("TAG", "--> onLoggingImpression");
					}
				});
			} else {
				AdsDialog();
			}
		} else if (v == rv_link) {
			// Opens this app's store listing, with a web fallback inside rate_app.
			rate_app();
		} else if (v == splash_more) {
			Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// Started without NEW_TASK, because this is an activity context.
			startActivity(goToMarket);
		}
	}


	//stop night service when draw on top permission is missing
	private void stopServiceIfActive() {
		// Marks the service as not running in Share, then stops NightService. stopService on a
		// service that is not running has no effect.
		Share.is_servicerun = true;
		stopService(new Intent(this, NightService.class));
	}


	//on back button press
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the screen closes only when nextScreen calls
		// finish.
		nextScreen();

	}

	//activity pause
	@Override
	public void onPause() {
		super.onPause();
		// Cleared and stored so splash_menu_screen_on is false while the menu is not in front.
		is_splash_menu_screen_open = false;
		SharedPreferences.Editor editor = mpref.edit();
		editor.putBoolean("splash_menu_screen_on",is_splash_menu_screen_open);
		editor.commit();
		try {
			// Paired with the registration in onResume. The catch absorbs the
			// IllegalArgumentException that unregisterReceiver throws for a receiver that is not
			// registered, which happens when onDestroy follows onPause.
			unregisterReceiver(nightModeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();
		// Starts a new interstitial load if none is ready, so the settings and back paths can show
		// one.
		if (!MainApplication.getInstance().isLoaded())
			MainApplication.getInstance().LoadAdsFb();
        is_splash_menu_screen_open = true;
        // Settings opened from here take the menu's flow, not the widget's.
        Share.is_widget = false;
        SharedPreferences.Editor editor = mpref.edit();
        editor.putBoolean("splash_menu_screen_on", is_splash_menu_screen_open);
        editor.commit();


        // The receiver takes action com.nightmode with the default category, and only while this
        // screen is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nightmode");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(nightModeReceiver, filter);

        //show night mode as active when is_click_yes was set
        if (is_click_yes) {
            img_nightmode_on.setVisibility(View.GONE);
            img_nightmode_off.setVisibility(View.VISIBLE);
            is_nightmode_on = false;
            is_night_visible_on = false;
            // Cleared so the forced active state applies to one resume only.
            is_click_yes = false;
        }

        // Without overlay permission the menu shows night mode off, stops NightService and stores
        // notification_service_on as false. checkDrawOverlayPermission also opens the permission
        // page in that case.
        if (checkDrawOverlayPermission()) {
            Log.e(TAG  , "onResume: permission allow...........");
        } else {
            img_nightmode_off.setVisibility(View.GONE);
            img_nightmode_on.setVisibility(View.VISIBLE);
            is_nightmode_on = true;
            is_night_visible_on = true;

			stopServiceIfActive();

			editor.putBoolean("notification_service_on", false);
			editor.commit();
			// NotificationNightService is restarted after the flag is committed, so the stored
			// value already reads false when it is launched.
			startService(new Intent(this, NotificationNightService.class));

            Log.e(TAG  , "onResume: permission not allow...............");

        }
        mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored flag decides last. Whatever the blocks above set, the images and static flags
        // are reset from notification_service_on (default false). Example: with is_click_yes true,
        // permission held and the stored flag false, the screen ends with img_nightmode_on visible
        // and is_nightmode_on true.
        Boolean notification_service_on = mpref.getBoolean("notification_service_on", false);
        if (notification_service_on) {
            Log.e(TAG   , "onresume: notification_service if loop   " + notification_service_on);
            img_nightmode_on.setVisibility(View.GONE);
            img_nightmode_off.setVisibility(View.VISIBLE);
            is_nightmode_on = false;
            is_night_visible_on = false;
        } else {
            Log.e(TAG , "onresume: notification_service else loop   " + notification_service_on);
            img_nightmode_on.setVisibility(View.VISIBLE);
            img_nightmode_off.setVisibility(View.GONE);
            is_nightmode_on = true;
            is_night_visible_on = true;
        }


    }


    //Get draw on top permission
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkDrawOverlayPermission() {
        // Below API 23 overlay permission is granted at install, so the method returns true.
        // Otherwise a missing permission opens this package's overlay settings page with
        // REQUEST_CODE and returns false, so callers go no further; onActivityResult handles the
        // return.
        Log.e("TAG", "PERMISSION CHECK");
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e("TAG", " Build.VERSIONPERMISSION CHECK");
            return true;
        }
        if (!Settings.canDrawOverlays(this)) {
            Log.e("TAG", " canDrawOverlays CHECK");
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE);
            return false;
        } else {
            /** draw over other apps is already Permission Granted*/
            return true;
        }
    }


    /**
     * Must match between startActivityForResult in checkDrawOverlayPermission and the check in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 1;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not used; the permission is read again from Settings.canDrawOverlays.
        if (requestCode == REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                Log.e("TAG", "onActivityResult PERMISSION GRANTED");
				SharedPreferences.Editor editor = mpref.edit();
				// Only records service_runing as true. No service starts here, and the overlay
				// starts on the next toggle tap.
				editor.putBoolean("service_runing", true);
				editor.commit();
            }
        }
    }

    //on destroy
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Unregisters again in case onPause did not; the catch handles the
            // already-unregistered case.
            unregisterReceiver(nightModeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //facebook adview add in containner...
    private void inflateAd(NativeAd nativeAd) {
        // Detaches any views this ad registered before, then builds new ones.
        nativeAd.unregisterView();
        nativeAdLayout = findViewById(R.id.native_ad_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false and then added to the container explicitly.
        adView = (LinearLayout) inflater.inflate(R.layout.fb_native_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The ad-choices view is built for this ad and placed first in ad_choices_container, after
        // any earlier one is cleared.
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // With no call to action the button stays in the layout but hidden, so its space is kept.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        // Only the title and the call-to-action button are passed as clickable views; the media
        // and icon views go to registerViewForInteraction as separate arguments.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    //native ad facebook
    private NativeAd nativeAd;
    private LinearLayout adView;
    private NativeAdLayout nativeAdLayout;

    private void loadNativeAd() {
        // Created in onCreate. A successful load calls onAdLoaded, which inflates the ad into
        // native_ad_container.
        nativeAd = new NativeAd(this, getString(R.string.facebook_native_id));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeAd == null || nativeAd != ad) {
                    // Ignores callbacks for any ad object other than the current nativeAd.
                    return;
                }
                // Inflate Native Ad into Container
                inflateAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }


    //notification service start receiver
    BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: " );
            // notification_service_on is read before the extras are handled; both extras return
            // before the block below, which would apply that earlier stored value.
            mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Boolean notification_service_on = mpref.getBoolean("notification_service_on", false);
            Log.e(TAG, "onReceive: notification_service    " + notification_service_on);
            if (intent != null) {

                // An alarm extra forces the not-running state: off-state images,
                // notification_service_on stored as false, and NotificationNightService restarted.
                if (intent.hasExtra("alarm")) {
                    Log.e(TAG, "onReceive: intent.hasExtra(\"alarm\")" +" .............." );
                    img_nightmode_on.setVisibility(View.VISIBLE);
                    img_nightmode_off.setVisibility(View.GONE);
                    is_nightmode_on = true;
                    is_night_visible_on = true;
                    SharedPreferences.Editor editor = mpref.edit();
                    editor.putBoolean("notification_service_on", false);
                    editor.commit();
                    context.startService(new Intent(context, NotificationNightService.class));
                    return;
                } else if (intent.hasExtra("receive")) {
                    Log.e(TAG, "onReceive: intent.hasExtra(\"receive\")" +" .............." );
                    img_nightmode_on.setVisibility(View.GONE);
                    img_nightmode_off.setVisibility(View.VISIBLE);
                    is_nightmode_on = false;
                    is_night_visible_on = false;
                    SharedPreferences.Editor editor = mpref.edit();
                    editor.putBoolean("Nightmode_service_on", true);
                    editor.putBoolean("notification_service_on", true);
                    editor.commit();
                    context.startService(new Intent(context, NotificationNightService.class));
                    return;
                }
            }

            // An intent with neither extra lands here. The images, the static flags and
            // Nightmode_service_on are synced to the stored notification_service_on.
            if (notification_service_on) {
                Log.e(TAG, "onReceive: notification_service if loop   " + notification_service_on);
                img_nightmode_on.setVisibility(View.GONE);
                img_nightmode_off.setVisibility(View.VISIBLE);
                is_nightmode_on = false;
                is_night_visible_on = false;
                SharedPreferences.Editor editor = mpref.edit();
                editor.putBoolean("Nightmode_service_on", true);
                editor.putBoolean("notification_service_on", true);
                editor.commit();
            } else {
                Log.e(TAG, "onReceive: notification_service else loop   " + notification_service_on);
                img_nightmode_on.setVisibility(View.VISIBLE);
                img_nightmode_off.setVisibility(View.GONE);
                is_nightmode_on = true;
                is_night_visible_on = true;
                SharedPreferences.Editor editor = mpref.edit();
                editor.putBoolean("Nightmode_service_on", false);
                editor.putBoolean("notification_service_on", false);
                editor.commit();
            }

        }
    };

    /**
     * The market scheme opens a store app. If no activity handles it, the https store page opens
     * instead; the fallback startActivity has no catch of its own.
     */
    private void rate_app() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }


    /**
     * Static and Context-based, so it needs no instance of this activity. It broadcasts
     * ACTION_APPWIDGET_UPDATE to NewAppWidgetActivity with all of its placed widget ids.
     */
    public static void updateWidgets(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), NewAppWidgetActivity.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // When no widget is placed, ids is empty and the broadcast still goes out with an empty
        // array.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, NewAppWidgetActivity.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Also marks collection data changed for the view android.R.id.list in each of those
            // widgets.
            appWidgetManager.notifyAppWidgetViewDataChanged(ids, android.R.id.list);
        }

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        // The explicit component means only NewAppWidgetActivity receives this broadcast.
        context.sendBroadcast(intent);
    }


}
