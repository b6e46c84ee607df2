/*
 * Hosts the app's main screen: a header bar, a slide-out menu panel and a fragment container that
 * shows one top-level screen at a time. Menu rows, the intent extras read in onCreate and the back
 * key all route through changeFragment, which clears the back stack before swapping in the new
 * screen. headerIconVisibility then sets which header icons fit that screen. A loader fills
 * appslist in the background, and each HomeFragment is built from whatever that field holds at the
 * moment. An optional "extra" bundle in the launch intent makes a background task fetch an image
 * and then show it with text and a link in a dialog.
 */
package com.privilia.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appjolt.sdk.Appjolt;
import com.lanvinor.R;
import com.appodeal.ads.Appodeal;
import com.privilia.AddAppForLockFragment;
import com.privilia.HomeFragment;
import com.privilia.LockSettingFragment;
import com.privilia.Preferences;
import com.privilia.ThemeFragment;
import com.privilia.TimeLockFragment;
import com.privilia.Util.Utility;
import com.privilia.inAppPurchase.Navigator;
import com.privilia.model.AppModel;
import com.privilia.model.AppsLoader;
import com.privilia.model.SharedPrefs;
import com.privilia.service.AppLockerService;
import com.privilia.slidemenu.CollapseAnimation;
import com.privilia.slidemenu.ExpandAnimation;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MainActivityNew extends FragmentActivity implements LoaderManager.LoaderCallbacks<ArrayList<AppModel>>{
	private RelativeLayout rlMainViewHeader;
	private LinearLayout.LayoutParams rlMainViewHeaderParameters;
	private LinearLayout llMainView;
	private FrameLayout.LayoutParams llMainViewParameters;
	private FrameLayout mFragmentContiner;
	private RelativeLayout.LayoutParams listViewParameters;
	private LinearLayout llMenuView;
	private FrameLayout.LayoutParams rlMenuViewParameters;
	/**
	 * True while the menu panel is slid open; drawerStatus flips it, and onBackPressed reads it so
	 * that back closes the menu before doing anything else.
	 */
	private boolean isExpanded;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Width of the menu panel in pixels, 85% of the screen width; it is also the distance the main
	 * view slides.
	 */
	private int menuPanalWidth;
	private ImageView ivMenuButton;
	private LinearLayout llMenuAppLock,llMenuTheme,llMenuLockSetting,llMenuTimeLock,llMenuRemoveAds;
	private SharedPrefs mPrefs;
	private ImageView ivExport,ivSearch;
	public static ImageView ivTimeLockPlus;
	private Activity context;
	private LinearLayout search_layout;
	private EditText search_edittext;
	private ImageButton btn_search_close;
	/**
	 * True while a screen other than HomeFragment is shown, so that back returns to HomeFragment
	 * instead of asking to exit.
	 */
	private boolean is_home = false;
	private static final int REQ_CREATE_LOCK = 1;
	/**
	 * Set only by onLoadFinished; every HomeFragment created here receives the value it holds at
	 * that moment.
	 */
	public ArrayList<AppModel> appslist = null;
	/**
	 * Tracks whether the search bar is open; the search icon toggles it, and headerIconVisibility
	 * resets it for screens that hide search.
	 */
	protected boolean is_search = false;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = new SharedPrefs(MainActivityNew.this);
		// The SDK setup and ad caching run only for users who have not paid.
		if(!Preferences.prefs().isPay()){
			if(Appjolt.isGooglePlayInstall(MainActivityNew.this)){
				Appjolt.showEULA(MainActivityNew.this);
			}
			Appjolt.identify(MainActivityNew.this, getResources().getString(R.string.appjolt_ID));
			Appodeal.setAutoCache(1, false);
	    	Appodeal.initialize(MainActivityNew.this, getResources().getString(R.string.appodeal_ID), 1);
	    	Appodeal.cache(MainActivityNew.this, 1);
		}
		// The saved theme name picks the layout; the prefs object must exist before this check,
		// and the layout must be set before any findViewById call below.
		if (mPrefs.getThemeName().equalsIgnoreCase("window")) {
			setContentView(R.layout.act_main);
		} else {
			setContentView(R.layout.act_main_dark);
		}
		
		context = MainActivityNew.this;
		// Starts the background locking service at launch only when locking is switched on in
		// preferences.
		if (Preferences.prefs().isActive()) {
			startService(new Intent(MainActivityNew.this,
					AppLockerService.class));
		}
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Example: with a screen 1080 px wide, the menu gets 918 px. The header, main view and
		// fragment container are each forced to the full 1080 px so that sliding the main view
		// aside leaves exactly the menu showing.
		menuPanalWidth = (int) (mDisplayMetrics.widthPixels * 0.85);
		rlMainViewHeader = (RelativeLayout) findViewById(R.id.main_header);
		rlMainViewHeaderParameters = (LinearLayout.LayoutParams) rlMainViewHeader
				.getLayoutParams();
		rlMainViewHeaderParameters.width = mDisplayMetrics.widthPixels;
		rlMainViewHeader.setLayoutParams(rlMainViewHeaderParameters);
		llMenuView = (LinearLayout) findViewById(R.id.menu_rl_view);
		rlMenuViewParameters = (FrameLayout.LayoutParams) llMenuView
				.getLayoutParams();
		rlMenuViewParameters.width = menuPanalWidth;
		llMenuView.setLayoutParams(rlMenuViewParameters);
		llMenuView.setEnabled(false);
		llMainView = (LinearLayout) findViewById(R.id.main_ll_view);
		llMainViewParameters = (FrameLayout.LayoutParams) llMainView
				.getLayoutParams();
		llMainViewParameters.width = mDisplayMetrics.widthPixels;
		llMainView.setLayoutParams(llMainViewParameters);
		mFragmentContiner = (FrameLayout) findViewById(R.id.main_fragment_container);
		listViewParameters = (RelativeLayout.LayoutParams) mFragmentContiner
				.getLayoutParams();
		listViewParameters.width = mDisplayMetrics.widthPixels;
		mFragmentContiner.setLayoutParams(listViewParameters);
		// An empty listener still makes the container clickable, so taps on blank areas stop there
		// and don't reach the views behind it.
		mFragmentContiner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		ivMenuButton = (ImageView) findViewById(R.id.main_header_iv_menu);
		ivMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				drawerStatus();
			}
		});
		findViewById();
		// Launch extras can open the theme screen or the lock-setting screen directly, marked as
		// non-home screens; with neither extra the app list loader starts and the home screen is
		// shown.
		if(getIntent().hasExtra("isThemeChange") && getIntent().getExtras().getBoolean("isThemeChange")) {
			changeFragment(new ThemeFragment());
			is_home = true;
			headerIconVisibility(2);
		}
		else if(getIntent().hasExtra("chngLan") && getIntent().getExtras().getBoolean("chngLan")) {
			changeFragment(new LockSettingFragment());
			is_home = true;
			headerIconVisibility(2);
		}else{
		// No bundle is passed, so onCreateLoader builds the loader with an empty filter.
		getLoaderManager().initLoader(0, null, this);
		headerIconVisibility(0);
		is_home = false;
		changeFragment(new HomeFragment(appslist));
		
		}
		// The nested bundle supplies an image URL, a description and a link, which are handed to
		// the background task that shows the dialog.
		if(getIntent().getExtras()!= null && getIntent().getExtras().getBundle("extra") != null){
			Bundle mBundle = getIntent().getExtras().getBundle("extra");
			getdata(mBundle.getString("vImage"),mBundle.getString("vDesc"),mBundle.getString("vLink"));
			}
		
	}
	
	/**
	 * The watcher is added rather than replaced, so earlier watchers stay attached; the
	 * setText("") calls made when search closes also fire them.
	 */
	public void setSearchViewListener(TextWatcher mTextWatcher){
		search_edittext.addTextChangedListener(mTextWatcher );
	}
	
	/**
	 * Wires the menu rows and header icons; it must run before the first headerIconVisibility
	 * call, because that method uses the views found here.
	 */
	private void findViewById() {
		llMenuAppLock = (LinearLayout) findViewById(R.id.menu_ll_AppLockMenu);
		llMenuAppLock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				is_home = false;
				drawerStatus();
				headerIconVisibility(0);
				changeFragment(new HomeFragment(appslist));
				
			}
		});
		llMenuTheme = (LinearLayout) findViewById(R.id.menu_ll_themeMenu);
		llMenuTheme.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				drawerStatus();
				is_home = true;
				headerIconVisibility(2);
				changeFragment(new ThemeFragment());
			}
		});
		llMenuLockSetting = (LinearLayout) findViewById(R.id.menu_ll_LockSettingMenu);
		llMenuLockSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				drawerStatus();
				is_home = true;
				headerIconVisibility(2);
				changeFragment(new LockSettingFragment());
			}
		});
		llMenuTimeLock = (LinearLayout) findViewById(R.id.menu_ll_LockTimeMenu);
		llMenuTimeLock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				drawerStatus();
				is_home = true;
				headerIconVisibility(1);
				changeFragment(new TimeLockFragment());
			}
		});
		llMenuRemoveAds = (LinearLayout) findViewById(R.id.menu_ll_removeadsMenu);
		llMenuRemoveAds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				drawerStatus();
				// Paid users only get a toast; otherwise the purchase screen opens, and its result
				// comes back through onActivityResult.
				if(!Preferences.prefs().isPay()){
				is_home = true;
				Navigator navigator = new Navigator(MainActivityNew.this);
				navigator.toPurchasePassportActivityForResult();
				}else{
					Toast.makeText(MainActivityNew.this,getResources().getString(R.string.already_purchase), Toast.LENGTH_SHORT).show();
				}
			}
		});
		ivSearch = (ImageView) findViewById(R.id.main_header_iv_search);
		search_layout = (LinearLayout) findViewById(R.id.search_layout);
		search_layout.setVisibility(View.GONE);
		search_edittext = (EditText) findViewById(R.id.search_edittext);
		btn_search_close = (ImageButton) findViewById(R.id.btn_search_close);
		// Closing search hides the bar, clears the text and rebuilds the home screen with the
		// current app list.
		btn_search_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_layout.setVisibility(View.GONE);
				search_edittext.setText("");
				changeFragment(new HomeFragment(appslist));
			}
		});
		ivSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the bar also focuses the text field so typing can start at once.
				if(!is_search){
					search_edittext.requestFocus();
					search_layout.setVisibility(View.VISIBLE);
					is_search = true;
				}else {
					search_layout.setVisibility(View.GONE);
					is_search = false;
				}
			}
		});
		ivExport = (ImageView) findViewById(R.id.main_header_iv_export);
		ivTimeLockPlus = (ImageView) findViewById(R.id.main_header_iv_timelockList);
		// Unlike changeFragment, this adds the transaction to the back stack, so back returns to
		// the time-lock screen; the plus icon is hidden while the add screen is shown.
		ivTimeLockPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				AddAppForLockFragment fragment = new AddAppForLockFragment();
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.addToBackStack(null); // optional, can be `null`.
				transaction.replace(R.id.main_fragment_container, fragment)
						.commit();
				ivTimeLockPlus.setVisibility(View.GONE);

			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open menu. Otherwise it pops the support back stack, then the
		// platform back stack; if both are empty, it returns to home from a non-home screen or
		// asks to exit from home.
		if (!isExpanded) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
		    } else if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
		    	if(is_home) {
		    		is_home = false;
		    		headerIconVisibility(0);
			    	changeFragment(new HomeFragment(appslist));
		    	}					
		    	else 
		    		Utility.exitAlert(context);
		    	
					
			}else 
			Utility.exitAlert(context);
		} else {
			drawerStatus();
		}
	}
	
	/**
	 * Both animations move the main view by 85% of its own width, which equals menuPanalWidth
	 * because that view is exactly screen-wide; expand goes from 0 to 0.85 and collapse goes back.
	 */
	private void drawerStatus() {
		if (!isExpanded) {
			isExpanded = true;
			new ExpandAnimation(llMainView, menuPanalWidth, TranslateAnimation.RELATIVE_TO_SELF,
					0.0f, TranslateAnimation.RELATIVE_TO_SELF,0.85f, TranslateAnimation.ABSOLUTE,0.0f,
					TranslateAnimation.ABSOLUTE,0.0f);

		} else {
			isExpanded = false;

			new CollapseAnimation(llMainView, menuPanalWidth,
					TranslateAnimation.RELATIVE_TO_SELF, 0.85f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f);
		}
	}
	/**
	 * Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, so menu screens never pile up
	 * and back from any of them reaches onBackPressed's home logic.
	 */
	private void changeFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction()
				.replace(R.id.main_fragment_container, fragment).commit();

	}
	
	/**
	 * Mode 0 is the home screen, with only search shown; mode 1 is the time-lock screen, with only
	 * the plus icon; mode 2 hides all three icons. Modes 1 and 2 also close search and clear its
	 * text, and any other value changes nothing.
	 */
	private void headerIconVisibility(int visibility) {
		switch (visibility) {
		case 0:
			ivSearch.setVisibility(View.VISIBLE);
			ivExport.setVisibility(View.GONE);
			ivTimeLockPlus.setVisibility(View.GONE);
			break;
		case 1:
			ivSearch.setVisibility(View.GONE);
			ivExport.setVisibility(View.GONE);
			ivTimeLockPlus.setVisibility(View.VISIBLE);
			search_layout.setVisibility(View.GONE);
			is_search = false;
			search_edittext.setText("");
			break;
		case 2:
			ivSearch.setVisibility(View.GONE);
			ivExport.setVisibility(View.GONE);
			ivTimeLockPlus.setVisibility(View.GONE);
			search_layout.setVisibility(View.GONE);
			is_search = false;
			search_edittext.setText("");
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// request code of the purchase screen
		if (requestCode == 15) {
			if (resultCode == Activity.RESULT_OK) {
				onPurchaseListener(true);
			} else {
				onPurchaseListener(false);
			}
		} else if (resultCode == RESULT_OK) {
			String code = "";
			if (requestCode == REQ_CREATE_LOCK) {
				code = data.getStringExtra("lockcode");
			} else {
				// The pattern's characters are joined in order, so {'1','5','9'} becomes "159".
				char[] savedPattern = data
						.getCharArrayExtra(PwdUIPattern.EXTRA_PATTERN);
				for (int i = 0; i < savedPattern.length; i++) {
					code += savedPattern[i];
				}
			}
			Preferences.prefs().setDefaultLockcode(code);
		}
	}

	@Override
	public Loader<ArrayList<AppModel>> onCreateLoader(int id, Bundle bundle) {
		// A bundle without a "filter" key makes getString return null, and that null goes to the
		// loader.
		String filter = "";
		if (bundle != null) {
			filter = bundle.getString("filter");
		}
		return new AppsLoader(MainActivityNew.this, filter);

	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppModel>> loader,
			ArrayList<AppModel> appInfos) {
		// Only stores the list; fragments already showing don't get it, but the next HomeFragment
		// created does.
		appslist = appInfos;
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AppModel>> loader) {

	}

	/**
	 * Only a successful purchase is recorded; a failure or cancel changes nothing.
	 */
	private void onPurchaseListener(boolean isPurchase) {
		if (isPurchase) {
			Preferences.prefs().Paid();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The image URL goes both to the constructor, where onPostExecute checks it, and to execute,
	 * where doInBackground downloads it.
	 */
	private void getdata(String imageurl,String description,String link){
		new Getdata(imageurl,description,link).execute(imageurl);
	}
	
	/**
	 * Downloads the image off the UI thread, then shows the dialog on the UI thread in
	 * onPostExecute, so the network work never blocks the screen.
	 */
	public class Getdata extends AsyncTask<String, Void, Void>{
		
		private String imageurl;
		private String description;
		private String link;
		private Bitmap myBitmap;
		
		public Getdata(String imageurl, String description, String link) {
			this.imageurl = imageurl;
			this.description = description;
			this.link = link;
		}

		@Override
		protected Void doInBackground(String... urls) {
			// A missing or empty URL skips the download; any failure is printed and leaves
			// myBitmap null.
			if(urls[0] != null && urls[0].length()>0){
            	 try {
     	            URL url = new URL(urls[0]);
     	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
     	            connection.setDoInput(true);
     	            connection.connect();
     	            InputStream input = connection.getInputStream();
     	            myBitmap = BitmapFactory.decodeStream(input);
     	            input.close();
     	            connection.disconnect();
     	        } catch (Exception e) {
     	            e.printStackTrace();
     	        }
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			final Dialog mDialog = new Dialog(MainActivityNew.this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.gcm_recieve_activity);
			ImageView gcm_image = (ImageView) mDialog.findViewById(R.id.gcm_image);
			TextView gcm_text = (TextView) mDialog.findViewById(R.id.gcm_text);
			Button gcm_btn = (Button) mDialog.findViewById(R.id.gcm_btn);
			// The image view appears only when a URL was given and the decode produced a bitmap;
			// otherwise it is removed from the layout.
			if(imageurl!= null && imageurl.length()>0 && myBitmap != null){
				gcm_image.setImageBitmap(myBitmap);
				gcm_image.setVisibility(View.VISIBLE);
			}else{
				gcm_image.setVisibility(View.GONE);
			}
			gcm_text.setText(description);
			gcm_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// onClick already runs on the UI thread, so the runnable executes immediately.
					MainActivityNew.this.runOnUiThread(new Runnable() {
						public void run() {
					try {

		
						if (link
								.contains("http")) {
							Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(link));

							startActivity(mIntent);
						} else {
							Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://" + link));
							startActivity(mIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
			

			}
					
			});
				}
			});
			mDialog.show();
		}
	}
}
