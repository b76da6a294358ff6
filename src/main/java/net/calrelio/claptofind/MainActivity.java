/*
 * Main screen of a clap-detection app. A toggle button starts and stops ClapMonitoringService, two
 * linked bottom sliding panels hold alert and sensitivity settings, and a navigation drawer swaps
 * in settings or help fragments or opens a share chooser. An in-app purchase hides the ad area.
 * Service on/off state lives in Utility: onCreate, onResume and the toggle read it to pick the
 * button drawable, while onStart binds to the service and onStop unbinds. The back key opens a
 * quit dialog whose answers either just finish the activity or also stop the service and switch
 * the home-screen widget to its off icon.
 */
package net.calrelio.claptofind;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.app.rating.RatingHandler;
import com.logger.log.AppLogger;
import com.util.IabHelper;
import com.util.IabResult;
import com.util.Purchase;

import enable_disable_drag_button.DragSwitch;

import java.util.List;

import net.calrelio.claptofind.adapters.CustomListViewAdapter;
import net.calrelio.claptofind.adapters.model.Model;
import net.calrelio.claptofind.bottom_slide_view_controller.BottomSlidingView;
import net.calrelio.claptofind.bottom_slide_view_controller.BottomSlidingViewListener;
import net.calrelio.claptofind.fragments.navigation.HelpFragment;
import net.calrelio.claptofind.fragments.navigation.Settings;
import net.calrelio.claptofind.quit_app_dialog.QuitAppDialog;
import net.calrelio.claptofind.quit_app_dialog.QuitAppDialogListener;
import net.calrelio.claptofind.statebutton.StateButton;

import org.json.JSONException;
import org.json.JSONObject;

import utils.act.core.SDialog;

public class MainActivity extends AppCompatActivity implements
		HelpDailogHandlingListener,
		BottomSlidingViewListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	private View mainActivityView;

	// Handle sensitivity settings view.
	private SensitivityHandleView sensitivityHandleView;

	/**
	 * Panel wrapping the sensitivity layout; it is linked to the ringtone panel through
	 * setAnotherViewHandling in onCreate.
	 */
	private BottomSlidingView bottomSlideSensitivitySettings;

	// Handle ring tone settings view.
	private RingtoneSettingHandling ringToneSettingsHandler;

	private BottomSlidingView bottomSlideRingtoneSettings;

	private StateButton buttonHelp;

	// show help button.
	private ViewPagerHandling viewPagerHelp;

	// For Animating navigation drawer.

	private ListView drawerList;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;

	private ViewPager vPager;

	private Toast toast = null;

	/**
	 * Indexed by drawer position minus one, so only slots 0 (Settings) and 2 (HelpFragment) are
	 * filled, for drawer positions 1 and 3.
	 */
	private Class fragmentClasses[];
	private Fragment fragment;
	/**
	 * Fragment currently shown over the main view; going back to drawer position 0 hides its view
	 * and clears this.
	 */
	private Fragment previousFragment;

	private CustomListViewAdapter customListViewAdapter;

	private static final int NUMBER_OF_VIEWS = 7;

	// create a reference for service.
	ClapMonitoringService mServer;
	/**
	 * Set by mConnection so onStop calls unbindService only while a binding is held.
	 */
	boolean mBounded;
	AudioManager audioManager;
	Intent intentForClapMonitor;

	private DragSwitch dragSwitch;

	// This boolean is used to distinguish app is in foreground of background.
	private boolean isAppInBackground = false;

	// Quit alert asking user whether to quit app or not.
	private QuitAppDialog quitAppAlert;

	private HelpDialogHandling dialogHelpHandling;

	private RelativeLayout adViewLayout;

	// To know whether this call from on create or not.
	private boolean isCallFromCreate;

	private boolean isRemoveAdButtonPressed;

	private Button mainServiceStarterButton;

	/**
	 * Remote billing interface, non-null only between mServiceConn's connect and disconnect
	 * callbacks; onDestroy unbinds only when it is set.
	 */
	private IInAppBillingService mService;

	private boolean isRemoveAdsActive;
	IabHelper mHelper;
	/**
	 * Product id passed to launchPurchaseFlow in buyClick.
	 */
	private static final String ITEM_SKU = "com.frimustechnologies.claptofind.removeads";

	private Toolbar toolbar;

	/**
	 * Binding callbacks for ClapMonitoringService; the cast to LocalBinder works only because the
	 * service runs in this process and returns that binder type.
	 */
	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Toast.makeText(MainActivity.this, "Service is disconnected",
					Toast.LENGTH_SHORT).show();
			mBounded = false;
			mServer = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBounded = true;
			ClapMonitoringService.LocalBinder mLocalBinder = (ClapMonitoringService.LocalBinder) service;
			mServer = mLocalBinder.getServiceInstance();

			AppLogger.d(TAG, "onserviceconnected" + mServer);

		}
	};

	@Override
	protected void onStart() {
		super.onStart();

		// BIND_AUTO_CREATE creates the service for the binding even when it has not been started,
		// so mServer can be non-null while the toggle shows the service as off.
		intentForClapMonitor = new Intent(MainActivity.this,
				ClapMonitoringService.class);
		bindService(intentForClapMonitor, mConnection,
				Context.BIND_AUTO_CREATE);

		// Rebuilt on every start, so the fragment class table is always ready before
		// selectDrawerItem can run from a drawer click.
		currentIndex = -1;
		initializeFragments();
	}

	private void initializeFragments() {
		fragmentClasses = new Class[3];
		fragmentClasses[0] = Settings.class;
		fragmentClasses[2] = HelpFragment.class;

	}

	@Override
	protected void onStop() {
		super.onStop();
		// When the service is off, sensitivity values are reset as the activity leaves the screen;
		// the null check covers quitAPPAction, which clears this field.
		if (sensitivityHandleView != null) {
			if (!Utility.isServiceStarted()) {
				sensitivityHandleView.resetValues();
			}
		}

		if (mBounded) {
			unbindService(mConnection);
			mBounded = false;
		}

	}

	// Implement what action to be performed when back button is pressed in our
	// app.
	@Override
	public void onBackPressed() {
		// On the first page the default back handling runs; on any later page the pager steps back
		// one page instead.
		if (vPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			vPager.setCurrentItem(vPager.getCurrentItem() - 1);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		FontHandling.init(this);

		AppLogger.LEVEL_DEBUG = true;
		AppLogger.REPLACE_SPACE_WITH_UNDERSCORE = true;

		// Posting defers the splash screen until onCreate has returned on the main thread, at
		// least 10 ms later, so it opens on top of this fully built activity.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(MainActivity.this, SplashScreen.class);
				startActivity(i);
			}
		}, 10);

		setContentView(R.layout.activity_main_new);

		RatingHandler ratingHandler = new RatingHandler(this);
		ratingHandler.countShowTime();
		ratingHandler.showDialog();
		new SDialog(this);
		adViewLayout = (RelativeLayout) findViewById(R.id.adview);

		// Assigned early because later code in this activity reads Utility.sharedPreferences
		// directly for the service_state log lines.
		Utility.sharedPreferences = getSharedPreferences((String) null,
				Context.MODE_PRIVATE);

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package makes this a valid explicit service intent; newer Android versions
		// reject bindService with an implicit intent.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		Utility.isAdRemovedPurchased = Utility.getAdRemovedPurchased(this,
				getResources().getString(R.string.remove_ads));

		// The stored purchase flag decides at startup whether the ad area is shown; the purchase
		// listener and consumeItem change it later.
		if (Utility.isAdRemovedPurchased) {
			adViewLayout.setVisibility(View.GONE);
		} else {
			AppLogger.d(TAG, "REMOVE ADS NOT WORKING");
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// The drawer toggle below uses the toolbar field, so the toolbar must be set as the action
		// bar before setupDrawerToggle runs.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = setupDrawerToggle();
		drawerLayout.setDrawerListener(drawerToggle);

		drawerList = (ListView) findViewById(R.id.left_drawer);

		drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				selectDrawerItem(position);
			}
		});

		// Order fixes drawer positions: 0 home, 1 settings, 2 share, 3 help, which
		// selectDrawerItem and shareIndex rely on.
		final Model[] modelItems = {
				new Model(R.drawable.home, getResources().getString(
						R.string.home)),
				new Model(R.drawable.settings, getResources().getString(
						R.string.settings)),
				new Model(R.drawable.share, getResources().getString(
						R.string.share)),
				new Model(R.drawable.help,getResources().getString(
								R.string.help)) };

		customListViewAdapter = new CustomListViewAdapter(this, modelItems);
		drawerList.setAdapter(customListViewAdapter);
		setUpDrawerContent(drawerList);

		mainActivityView = findViewById(R.id.frame_layout);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The phone's current music volume is saved as the user's own choice before the app's
		// volume is applied by the next call.
		int volumeIntPhone = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		Utility.setTheVolChoiceOnPhone(volumeIntPhone);

		

		Utility.setVolumeForApplication(audioManager, true);

		// Ring tone settings view.
		ViewGroup view = (ViewGroup) findViewById(R.id.settingsLayout);
		ringToneSettingsHandler = new RingtoneSettingHandling(view,
				audioManager, this);

		// Sensitivity handling view
		ViewGroup viewsens = (ViewGroup) findViewById(R.id.sensitivityLayout);
		sensitivityHandleView = new SensitivityHandleView(this, viewsens);

		bottomSlideRingtoneSettings = new BottomSlidingView(
				(RelativeLayout) view, this);

		bottomSlideRingtoneSettings.setListener(this);

		bottomSlideRingtoneSettings
				.setClickOnViewForPanelAction(R.id.textViewAlertSettingsCaption);

		bottomSlideSensitivitySettings = new BottomSlidingView(
				(RelativeLayout) viewsens, this);
		bottomSlideSensitivitySettings.setListener(this);

		bottomSlideSensitivitySettings
				.setClickOnViewForPanelAction(R.id.textViewSensitivityHeadingCaption);

		bottomSlideSensitivitySettings.setContentViewHiddenAtDown(true,
				viewsens.findViewById(R.id.layout_sens_content_section));

		// Each panel gets a reference to the other, so the two can coordinate when one of them
		// slides.
		bottomSlideRingtoneSettings
				.setAnotherViewHandling(bottomSlideSensitivitySettings);
		bottomSlideSensitivitySettings
				.setAnotherViewHandling(bottomSlideRingtoneSettings);

		AppLogger.i(TAG, "View CREATED");

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					AppLogger.d("INAPP", "In-app Billing setup failed: "
							+ result);
				} else {
					AppLogger.d("INAPP", "In-app Billing is set up OK");
				}
			}
		});

		Button buttonMoreApp = (Button) findViewById(R.id.buttonMoreApps);
		buttonMoreApp.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Setup a quit alert asking user whether quit or not.
		quitAppAlert = new QuitAppDialog(this);
		// With the service on, success only finishes the activity and leaves monitoring running,
		// while failure runs quitAPPAction and stops it. With the service off, success quits fully
		// and failure just closes the dialog.
		quitAppAlert.setResultListener(new QuitAppDialogListener() {
			@Override
			public void quitAppDialogSuccess() {
				AppLogger.i(TAG, "quitAppDialogSuccess");
				quitAppAlert.hide();
				if (Utility.isServiceStarted()) {
					if (this != null) {

						AppLogger.i(TAG, "activity is not null");
						finish();
					} else {
						AppLogger.i(TAG, "activity is null");
					}
				} else {

					quitAPPAction();
				}
			}

			@Override
			public void quitAppDialogFailure() {
				AppLogger.i(TAG, "quitAppDialogFailure");
				quitAppAlert.hide();
				if (Utility.isServiceStarted()) {
					quitAPPAction();
				}
			}
		});
		viewPagerHelp = new ViewPagerHandling(this, bottomSlideRingtoneSettings);

		buttonHelp = new StateButton((Button) findViewById(R.id.buttonHelp));
		buttonHelp.setButtonTextColor(getResources().getColor(R.color.white),
				getResources().getColor(R.color.white));
		dialogHelpHandling = new HelpDialogHandling(this, buttonHelp, bottomSlideRingtoneSettings);
		dialogHelpHandling.setHelpDialogListener(this);
		buttonHelp.setOnClickListener(new StateButton.OnStateButtonClickListener() {
			@Override
			public void onClick(StateButton stateButton) {
				dialogHelpHandling.show();
			}
		});
		// Must be assigned before showEnableDisableButton at the end of onCreate, which changes
		// its visibility.
		mainServiceStarterButton = (Button) findViewById(R.id.buttonon_off);

		if (Utility.isServiceStarted()) {
			AppLogger.d(TAG, "BUTTON Found. SERVICE IS ON");
			mainServiceStarterButton.setBackgroundResource(R.drawable.enable);

		} else {
			AppLogger.d(TAG, "BUTTON Found. SERVICE IS OFF");
			mainServiceStarterButton.setBackgroundResource(R.drawable.disable);
		}

		// Returning true consumes every touch, so no click listener fires; ACTION_DOWN shows the
		// pressed drawable for the current state and ACTION_UP flips the state.
		mainServiceStarterButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN: {

					if (Utility.isServiceStarted()) {
						mainServiceStarterButton.setBackgroundResource(R.drawable.enable_pressed);
					} else {
						mainServiceStarterButton.setBackgroundResource(R.drawable.disable_pressed);
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (Utility.isServiceStarted()) {

						Utility.setServiceStarted(false);

						mainServiceStarterButton.setBackgroundResource(R.drawable.disable);
						AppLogger.d(TAG, "on disable");

						if (SoundMeter.getInstance(MainActivity.this).isRingPlaying) {
							AppLogger.i(TAG, "Stop Ringing");
							SoundMeter.getInstance(MainActivity.this)
									.pauseSong();
						}

						// With no bound instance the service is stopped by intent; otherwise the
						// bound instance stops itself.
						if (mServer == null) {

							stopService(intentForClapMonitor);
							AppLogger.d("test", "mserver null");
						} else {
							AppLogger.d("test", "mserver not null");
							mServer.stopSelf();
							// The bound service outlives stopSelf(): stop listening now.
							SoundMeter.getInstance(MainActivity.this).pauseRecording();
						}

						Utility.setServiceStarted(false);

						AppLogger.d("testinggg", "isServiceStarted"
								+ Utility.sharedPreferences.getBoolean(
										"service_state", false));
							Utility.isStartingFromStartEnable = false;
							if (toast == null) {
								configureToast();
							}
							toast.setText(R.string.service_disable_message);
							toast.show();

						
					} else {

						// Turning on marks the state in Utility before startService, so the
						// service and widgets reading Utility see it as started.
						mainServiceStarterButton.setBackgroundResource(R.drawable.enable);


						Utility.setServiceStarted(true);
						startService(intentForClapMonitor);

						AppLogger.i(TAG,
								"isServiceStarted"
										+ Utility.sharedPreferences.getBoolean(
												"service_state", false));

						if (toast == null) {
							configureToast();
						}
						toast.setText(R.string.service_enable_message);
						toast.show();
						AppLogger.d(TAG, "on enable");

					}
					break;
				}
				}
				return true;
			}
		});

		// When help status is set the help pager is shown and the toggle hidden; otherwise the
		// toggle is shown and sensitivity refreshed.
		if (Utility.getHelpStatus()) {
			showEnableDisableButton(false);
		} else {
			showEnableDisableButton(true);

		}

		setFonts();
		// Lets the onResume that follows this onCreate skip refreshing views that were just built.
		isCallFromCreate = true;

	}

	public void buyClick() {
		if (mHelper != null) {
			AppLogger.d(TAG, "ENTERING BUY CLICK");
			// Request code 10001 comes back through onActivityResult, where
			// mHelper.handleActivityResult claims it before the ringtone picker branch.
			mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001,
					mPurchaseFinishedListener, "mypurchasetoken");

		}
	}

	private void consumeItem() {
		AppLogger.d(TAG, "ENTERING CONSUME");
		try {
			// Queries owned in-app items with billing API version 3, consumes each by its token,
			// then marks ads as not removed and shows the ad area. An empty list still clears the
			// flag. A non-zero response code changes nothing.
			Bundle ownedItems = mService.getPurchases(3, getPackageName(),
					"inapp", null);
			int responseCode = ownedItems.getInt("RESPONSE_CODE");
			AppLogger.d(TAG, "responseCode: " + responseCode);
			if (responseCode == 0) {
				List<String> purchaseDataList = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				for (String purchaseData : purchaseDataList) {
					JSONObject o = new JSONObject(purchaseData);
					// Reads the token field and falls back to purchaseToken when it is absent.
					String purchaseToken = o.optString("token",
							o.optString("purchaseToken"));
					AppLogger.d(TAG, "TOKEN: " + purchaseToken);

					// Consume the purchased item
					mService.consumePurchase(3,
							getPackageName(), purchaseToken);
				}

				Utility.isAdRemovedPurchased = false;
				Utility.setAdRemovedPurchased(this, getResources().getString(
						R.string.remove_ads), false);
				adViewLayout.setVisibility(View.VISIBLE);
				AppLogger.d(TAG, "CONSUME SUCCESS");
			} else {
				AppLogger.d(TAG, "CONSUME FAILED");
			}
		} catch (RemoteException rex) {
			rex.printStackTrace();
		} catch (JSONException jsonex) {
			jsonex.printStackTrace();
		}
	}

	/**
	 * Works out isRemoveAdsActive from the result, then writes it both to the static Utility flag
	 * and to stored preferences so the next onCreate sees it.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			if (result.isSuccess()) {
				AppLogger.d(TAG, "SUCCESS");

				if (result.getResponse() == 0) {
					isRemoveAdsActive = true;
					AppLogger.d(TAG, "RESULT IS OK");
					adViewLayout.setVisibility(View.GONE);

				} else {
					AppLogger.d(TAG, "SOMETHING WENT WRONG IN SUCCESS");
					isRemoveAdsActive = false;
				}

			} else if (result.isFailure()) {
				AppLogger.d(TAG, "FAILURE CODE: " + result.getResponse());
				// Response 7 is treated as an item the user already owns: ads are hidden as after
				// a purchase and an already-purchased dialog is shown.
				if (result.getResponse() == 7) {
					isRemoveAdsActive = true;
					AppLogger.d(TAG, "FAILURE ALREADY PRESENT");
					adViewLayout.setVisibility(View.GONE);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivity.this);
					builder.setMessage(R.string.already_purchased).setTitle(
							R.string.remove_ads);

					AlertDialog dialog = builder.create();
					dialog.show();

				} else {

					AppLogger.d(TAG, "SOMETHING WENT WRONG IN FAILURE");
					isRemoveAdsActive = false;

				}
			}
			boolean adsRemove = isRemoveAdsActive;
			Utility.isAdRemovedPurchased = adsRemove;

			Utility.setAdRemovedPurchased(MainActivity.this,getResources().getString(R.string.remove_ads),  isRemoveAdsActive);
			

		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	private ActionBarDrawerToggle setupDrawerToggle(){
		return new ActionBarDrawerToggle(this, drawerLayout,toolbar,
				   R.string.drawer_open, R.string.drawer_close);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			// The home button toggles the drawer by hand rather than through drawerToggle.
			if(drawerLayout.isDrawerOpen(Gravity.START)){
				drawerLayout.closeDrawers();
			}
			else{
				drawerLayout.openDrawer(Gravity.START);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void setUpDrawerContent(ListView listView) {

		// When nothing is selected this returns -1 (INVALID_POSITION), which selectDrawerItem
		// ignores apart from closing the drawers.
		int clickedPosition = listView.getSelectedItemPosition();
		AppLogger.d(TAG, "LISTVIEW CLICKED ITEM: " + clickedPosition);
		selectDrawerItem(listView.getSelectedItemPosition());

	}

	private int currentIndex;
	/**
	 * These negative indices never equal a ListView position; only shareIndex, 2, matches a drawer
	 * item.
	 */
	private int removeAdsIndex = -2;
	private int restorePurchasesIndex = -3;
	private int shareIndex = 2;
	private int contactUsIndex = -5;

	public void selectDrawerItem(int position) {
		// update the main content by replacing fragments
		AppLogger.d(TAG, "SELECTED INDEX: " + position);
		// Example: position 3 takes the else branch and loads fragmentClasses[2], HelpFragment,
		// into rlContent. Position 0 shows the main view again only if a fragment is up. Any other
		// value, such as -1, just closes the drawers.
		if(position!=1 && position !=3) {
			if (position == 0 && previousFragment != null) {
				currentIndex = position;

				// The fragment is hidden rather than removed; the next fragment selection replaces
				// it in rlContent.
				previousFragment.getView().setVisibility(View.GONE);
				mainActivityView.setVisibility(View.VISIBLE);
				previousFragment = null;
			} else if (position == shareIndex) {

			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = getResources().getString(R.string.share_body);
			sharingIntent.putExtra(
					android.content.Intent.EXTRA_TEXT,
					shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}

		}
		else{
			currentIndex = position;

			mainActivityView.setVisibility(View.GONE);


			try {
				// If instantiation throws, fragment keeps its earlier value and the replace below
				// uses that.
				fragment = (Fragment) fragmentClasses[position-1].newInstance();
				previousFragment = fragment;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}


			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.rlContent, fragment).commit();
		}


		drawerLayout.closeDrawers();
	}

	public void startServiceAtFirstCall() {

		// Clears all seven auto enable/disable slots, then starts the service only if it is not
		// already marked started.
		Utility.saveAutoEnableDisableButton(new int[]{0, 0, 0, 0, 0, 0, 0});
		if (!Utility.isServiceStarted()) {
			startService(intentForClapMonitor);
			Utility.setServiceStarted(true);
			if (mainServiceStarterButton != null) {
				mainServiceStarterButton.setBackgroundResource(R.drawable.enable);
			}
		}
	}



	public void showEnableDisableButton(boolean show) {
		if (show) {

			// Relies on onCreate having already built viewPagerHelp, the toggle button and
			// sensitivityHandleView.
			viewPagerHelp.hide();

			mainServiceStarterButton.setVisibility(View.VISIBLE);
			sensitivityHandleView.refresh();
			if (!(Utility.isAdRemovedPurchased)) {
			}
		} else {
			viewPagerHelp.show();
			mainServiceStarterButton.setVisibility(View.INVISIBLE);

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch the views did not consume slides down whichever panel is up, checking the
		// ringtone panel first, so at most one panel moves per event.
		if (bottomSlideRingtoneSettings.getSlideState() == BottomSlidingView.SLIDEUP) {
			bottomSlideRingtoneSettings.slideDown();
		} else if (bottomSlideSensitivitySettings.getSlideState() == BottomSlidingView.SLIDEUP) {
			bottomSlideSensitivitySettings.slideDown();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		isAppInBackground = false;

		// The first resume after onCreate only clears the flag; later resumes re-read the phone
		// volume and refresh the toggle drawable and both settings views, which may have changed
		// while the app was away.
		if (!isCallFromCreate) {
			int volumeIntPhone = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			Utility.setTheVolChoiceOnPhone(volumeIntPhone);

			if (Utility.isServiceStarted()) {
				mainServiceStarterButton.setBackgroundResource(R.drawable.enable);

			} else {
				mainServiceStarterButton.setBackgroundResource(R.drawable.disable);

			}
			sensitivityHandleView.refresh();
			ringToneSettingsHandler.refresh();

		} else {
			isCallFromCreate = false;
		}

		// Reapplied on every resume; flag 0 changes the stream volume without showing the system
		// volume UI.
		int volumeInt = Utility.getTheVolChoiceApp();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeInt, 0);

		super.onResume();
	}


	/*
	 * Opens the system ringtone picker.
	 */

	public void openRingtonePicker(View v) {
		// Opens with the stored song preselected; the chosen URI comes back in onActivityResult
		// under REQUEST_CODE_FOR_MUSIC_PICKER.
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
				"Select Ringtone");
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
				Uri.parse(Utility.getTheSongSelected()));
		startActivityForResult(intent,
				Utility.REQUEST_CODE_FOR_MUSIC_PICKER);
	}

	// onPause
	@Override
	protected void onPause() {
		super.onPause();

		isAppInBackground = true;
		// Only when the service is off; a running service keeps the app volume setting.
		if (!Utility.isServiceStarted()) {

			Utility.setVolumeForApplication(audioManager, false);
		}


		if (sensitivityHandleView != null) {
			// Sensitivity handling is suspended only when the help pager is hidden, meaning the
			// main controls are on screen.
			if (viewPagerHelp.isHidden()) {
				sensitivityHandleView.suspendApp();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			Uri uri;
			switch (requestCode) {
			case Utility.REQUEST_CODE_FOR_MUSIC_PICKER:
				if (resultCode == RESULT_OK) {
					uri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					// A null URI leaves the stored song and the displayed label unchanged.
					if (uri != null) {
						Utility.setTheSongSelected(uri.toString());
						ringToneSettingsHandler.refreshRingToneSelected();

					}
				}

			}


		}

	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {

		// Returning true without calling super consumes the back key here, so pressing back shows
		// the quit dialog. When the service is off the subtitle is blank.
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			if (!Utility.isServiceStarted()) {
				quitAppAlert.setMessage(R.string.quit_app_text_for_disable);
				quitAppAlert.setSubtitle("");
			} else {
				quitAppAlert.setMessage(R.string.quit_app_text);
				quitAppAlert.setSubtitle(R.string.quit_app_text_subtitle);
			}
			quitAppAlert.show();
			return true;
		}

		return super.onKeyDown(pKeyCode, pEvent);
	}

	/*
	 * set vibration and volume for a particular alert select.
	 */
	// Silent Vibrate Normal Outdoor
	public void setPhoneForAlert(AudioManager audioManager, int alertModeSelected) {

		// For PHONE_SETTINGS the ringer mode decides both flags: vibrate mode gives vibration on
		// and sound off, normal mode gives sound on and vibration off, and silent mode turns both
		// off. Unknown values leave the flags as they were.
		switch (alertModeSelected) {
		case Utility.SOUND_ONLY:// Normal
			Utility.isVibrationOn = false;
			Utility.isSoundOn = true;
			break;

		case Utility.VIBRATE_ONLY:
			Utility.isVibrationOn = true;
			Utility.isSoundOn = false;
			break;

		case Utility.SOUND_AND_VIBRATE:
			Utility.isVibrationOn = true;
			Utility.isSoundOn = true;
			break;

		case Utility.PHONE_SETTINGS:
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
				Utility.isVibrationOn = true;
			else
				Utility.isVibrationOn = false;

			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				Utility.isSoundOn = true;
			else
				Utility.isSoundOn = false;

			break;

		default:
			break;

		}
	}


private void quitAPPAction() {
	AppLogger.i(TAG, "Quitting app");

	// Same volume helper as in onCreate, called with false as in onPause.
	Utility.setVolumeForApplication(audioManager, false);

	Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	if (vib != null)
		vib.cancel();

	// Check if activity is there or not and handle widget
	// accordingly if activity is not there or we may
	// get exception.
	if (this != null) {
		// Set to update widget.
		AppLogger.i(TAG, "Activity is not null");

		// The widget is switched to its off image, and its click intent is rebuilt so it still
		// works after the update.
		int imageId = R.drawable.widget_icon_off;

		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.widget_layout);

		remoteViews.setImageViewResource(R.id.wigdetImage, imageId);

		remoteViews.setOnClickPendingIntent(R.id.wigdetImage, MyWidgetProvider.buildButtonPendingIntent(this));

		MyWidgetProvider.pushWidgetUpdate(getApplicationContext(),
				remoteViews);

		if (Utility.isServiceStarted()) {

			stopService(intentForClapMonitor);
			Utility.setServiceStarted(false);

		}

		finish();

	} else {
		AppLogger.i(TAG, "Activity is null");
	}

	// Cleared after finish; onStop and onPause check sensitivityHandleView for null, and
	// getRingtoneSettigView returns null from here on.
	sensitivityHandleView = null;
	ringToneSettingsHandler = null;
}

/**
 * Click handler for the flash checkbox: it unchecks the box and shows a toast when the device has
 * no flash, and ignores any exception thrown while checking.
 */
public void checkFlash(View v) {

	try{
	if (!FlashHandling.isFlashAvailable(this)) {
		Toast.makeText(this, getResources().getString(R.string.flash_not_available), Toast.LENGTH_SHORT)
				.show();
		// disabled the checkBox.
		((CheckBox) v).setChecked(false);

	}
	} catch (Exception e) {
	}
}

@SuppressLint("NewApi")
private boolean isVibratorPresent() {
	// if phone has vibrator.
	Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

	boolean res = false;
	// From Honeycomb on the result comes from hasVibrator; on older versions having a vibrator
	// service counts as having a vibrator.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		res = v.hasVibrator();
	} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

		if (v == null) {
			res = false;
		} else {
			res = true;
		}
	}

	return res;

}

// Remove ads code

@Override
protected void onDestroy() {
	super.onDestroy();

	// The helper is disposed and then nulled, and the billing service is unbound only if it
	// connected.
	if (mHelper != null) {
		mHelper.dispose();
	}
	mHelper = null;

	if (mService != null) {
		unbindService(mServiceConn);
	}
}

ServiceConnection mServiceConn = new ServiceConnection() {
	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name,
			IBinder service) {
		mService = IInAppBillingService.Stub.asInterface(service);

		AppLogger.d("Remove Ads", "SERVICE STARTED");
	}
};

public RingtoneSettingHandling getRingtoneSettigView() {
	return ringToneSettingsHandler;

}

private void setFonts() {
	Typeface typeface = Typeface.createFromAsset(getAssets(),
			"fonts/open_sans/OpenSans-Light.ttf");

	TextView txtview = (TextView) findViewById(R.id.navigation_title_textview);
	txtview.setTypeface(typeface);

}

@Override
public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
}

@SuppressLint("ShowToast")
private void configureToast() {
	// Built once with empty text and reused through setText, so repeated toggles update one toast
	// instead of creating new ones.
	toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
}

@Override
public void bottomSlideViewChangeState(BottomSlidingView bottomSlidingView, int slideState) {

	// The toggle button is hidden while a settings panel is slid up and shown again when it slides
	// down.
	if (slideState == BottomSlidingView.SLIDEUP) {
		mainServiceStarterButton.setVisibility(View.INVISIBLE);
	}
	if (slideState == BottomSlidingView.SLIDEDOWN) {

		mainServiceStarterButton.setVisibility(View.VISIBLE);
	}

}
	@Override
	public void HelpDailougHandlingStateChange(HelpDialogHandling helpDailogHandling, int state) {
		// The dialog's CANCEL state hides the toggle button and its SHOW state makes it visible.
		if(state == HelpDialogHandling.CANCEL)
		{
			mainServiceStarterButton.setVisibility(View.INVISIBLE);
		}
		if(state == HelpDialogHandling.SHOW)
		{

			mainServiceStarterButton.setVisibility(View.VISIBLE);
		}

	
	}
}
