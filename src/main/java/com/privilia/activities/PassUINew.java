/*
 * Shows a four-digit PIN pad that either stores a new lock code, checks the saved code before
 * opening the main screen, or unlocks a locked app, with the mode taken from the integer
 * "onChange" intent extra. Taps in onClick build strPassWord, fillDotPatten mirrors its length in
 * four dots, and validatePwd decides when submit runs, which then acts by mode. In pattern mode
 * onCreate hands off to PwdUIPattern, and onActivityResult turns a correct pattern into an unlock.
 * The forgot-code dialog picks a device account, and EmailTask asks a web service to mail a random
 * four-digit code, storing it as the lock code when the reply status is "0".
 */
package com.privilia.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvinor.R;
import com.appodeal.ads.Appodeal;
import com.privilia.Preferences;
import com.privilia.model.SharedPrefs;
import com.privilia.service.AppLockerService;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PassUINew extends Activity implements View.OnClickListener{

	/**
	 * Values of the "onChange" extra; SET_CODE is also what the activity runs in when the extra is
	 * missing, because onChange then keeps its field default of 0.
	 */
	public static final int SET_CODE = 0;
	public static final int CHECK_CODE = 2;
	public static final int UNLOCK_CODE = 3;
	public static final int PATTERN_CODE = 4;
	private Animation shakeAnim;
	/**
	 * Digits typed so far, never longer than four because onClick appends only below that length;
	 * a wrong entry leaves it full until the user deletes digits with the backspace key.
	 */
	private String strPassWord = "";
	private ImageView ivDot1,ivDot2,ivDot3,ivDot4;
	private TextView txtInfotext;
	/**
	 * Mode compared against the constants above; read once in onCreate and rewritten to
	 * UNLOCK_CODE by onActivityResult after a correct pattern.
	 */
	private int onChange;
	private Vibrator vibrator;
	private SharedPrefs mPrefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = new SharedPrefs(this);
		// Ads are set up only while the pay flag is false.
		if(!Preferences.prefs().isPay()) {
			Appodeal.initialize(this, getResources().getString(R.string.appodeal_ID), 4);
			Appodeal.setBannerViewId(R.id.appodealBannerView);
			Appodeal.show(this, 64);
		}
		// Theme "window" selects the light layout and any other name the dark one; fillDotPatten
		// repeats this test so the dot images match the layout.
		if (mPrefs.getThemeName().equalsIgnoreCase("window")) {
			setContentView(R.layout.act_pin);
		}else {
			setContentView(R.layout.act_pin_dark);
		}
		// Must follow setContentView, since the views it looks up exist only once a layout is set.
		findViewById();
		vibrator =(Vibrator)getSystemService(VIBRATOR_SERVICE);
		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		// getExtras returns null when the intent has no extras, so the call throws and the catch
		// leaves onChange at 0, which is SET_CODE.
		try {
			onChange=this.getIntent().getExtras().getInt("onChange");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty stored code means none has been set yet, so the prompt asks for a new one.
		if(Preferences.prefs().getDefaultLockcode().length()==0){
			txtInfotext.setText(getString(R.string.passwd_set));
		}
		// Pattern mode passes the stored code as a char array plus the extra codes; the answer
		// comes back through onActivityResult under request code PATTERN_CODE.
		if(onChange==PATTERN_CODE){
			Intent pattern = new Intent(PwdUIPattern.ACTION_COMPARE_PATTERN, null, this, PwdUIPattern.class);
			pattern.putExtra(PwdUIPattern.EXTRA_PATTERN, Preferences.prefs().getDefaultLockcode().toCharArray());
			pattern.putExtra(PwdUIPattern.EXTRA_MULTIPATTERN, Preferences.prefs().getExLockcode());
			startActivityForResult(pattern, PATTERN_CODE);
		}

	}

	/**
	 * Any other outcome, such as a cancelled or wrong pattern, behaves exactly like pressing back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the pattern asked for a locked app: the right one unlocks it as a PIN would
		if(requestCode==PATTERN_CODE && resultCode==RESULT_OK){
			onChange=UNLOCK_CODE;
			submit();
		}else{
			onBackPressed();
		}
	}

	/**
	 * Takes no arguments, so it overloads the framework method, and each inner call still reaches
	 * Activity.findViewById.
	 */
	private void findViewById() {
		ivDot1 = (ImageView)findViewById(R.id.frg_pin_iv_dot1);
		ivDot2 = (ImageView)findViewById(R.id.frg_pin_iv_dot2);
		ivDot3 = (ImageView)findViewById(R.id.frg_pin_iv_dot3);
		ivDot4 = (ImageView)findViewById(R.id.frg_pin_iv_dot4);
		txtInfotext=(TextView)findViewById(R.id.frg_pin_tv_infotext);
	}

	/**
	 * Routes every key of the pad; digit keys append and redraw the dots, while the check at the
	 * end submits as soon as a fourth digit makes a valid entry, e.g. tapping 1, 2, 3, 4 against a
	 * stored "1234" unlocks without the next key.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() ==R.id.frg_pin_iv_back) {
			onBackPressed();
		}else if(v.getId() == R.id.frg_pin_iv_numpad1) {
			if(strPassWord.length() < 4)
				strPassWord = strPassWord + "1";
			fillDotPatten();
		}else if(v.getId() == R.id.frg_pin_iv_numpad2) {
			if(strPassWord.length() < 4)
				strPassWord = strPassWord + "2";
			fillDotPatten();
		}else if(v.getId() == R.id.frg_pin_iv_numpad3) {
			if(strPassWord.length() < 4)
				strPassWord = strPassWord + "3";
			fillDotPatten();
		}else if(v.getId() == R.id.frg_pin_iv_numpad4) {
			if(strPassWord.length() < 4)
				strPassWord = strPassWord + "4";
			fillDotPatten();
		}else if(v.getId() == R.id.frg_pin_iv_numpad5) {
			if(strPassWord.length() < 4)
				strPassWord = strPassWord + "5";
			fillDotPatten();
		}else if(v.getId() == R.id.frg_pin_iv_numpad6) {
			if(strPassWord.length() < 4)
				strPassWord = strPassWord + "6";
			fillDotPatten();
		}else if(v.getId() == R.id.frg_pin_iv_numpad7) {
			if(strPassWord.length() < 4)
				strPassWord = strPassWord + "7";
			fillDotPatten();
		}else if(v.getId() == R.id.frg_pin_iv_numpad8) {
			if(strPassWord.length() < 4)
				strPassWord = strPassWord + "8";
			fillDotPatten();
		}else if(v.getId() == R.id.frg_pin_iv_numpad9) {
			if(strPassWord.length() < 4)
				strPassWord = strPassWord + "9";
			fillDotPatten();
		}else if(v.getId() == R.id.frg_pin_iv_numpad0) {
			if(strPassWord.length() < 4)
				strPassWord = strPassWord + "0";
			fillDotPatten();
		}else if(v.getId() == R.id.frg_pin_iv_numpadBack) {
			// Backspace on an empty entry does nothing, so the dots are not redrawn.
			if(strPassWord.length() > 0){
				strPassWord = strPassWord.substring(0, strPassWord.length()-1);
				fillDotPatten();
			}
		}else if(v.getId() == R.id.frg_pin_iv_numpadNext) {
			// The next key submits only a full, valid entry; shorter entries are ignored silently.
			if(strPassWord.length() == 4 && validatePwd()) {
				submit();
			}
		}else if(v.getId() ==R.id.frg_pin_iv_forgot) {
			forgotPassword();
		}
		// the next key has submitted above already
		if(v.getId() != R.id.frg_pin_iv_numpadNext && strPassWord.length() == 4 && validatePwd()) {
			// A digit tap on an already full entry leaves strPassWord unchanged but still reaches
			// this check, so a four-digit entry is validated again on each extra press.
			submit();
		}
	}

	/**
	 * In SET_CODE mode any four-digit entry passes; every other mode needs an exact match with the
	 * stored code, e.g. stored "1234" and entry "1243" returns false and shakes the message 200 ms
	 * later.
	 */
	private boolean validatePwd() {
		if(onChange== SET_CODE) {
			if(strPassWord.length() > 3){
				return true;
			}
			else{
				resetView(true);
				return false;
			}
		}else{
			if (strPassWord.equals(Preferences.prefs().getDefaultLockcode()))
				return true;
			else {
				// The feedback is posted to this thread's Handler, so it runs after the current
				// click finishes rather than inside it.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						resetView(true);
					}
				}, 200L);
				return false;
			}
		}
	}

	/**
	 * Gives feedback only when vibrate is true; it does not clear the digits or the dots.
	 */
	private void resetView(boolean vibrate) {
		if(vibrate) {
			vibrator.vibrate(200);
			txtInfotext.setText(getString(R.string.passwd_wrong));
			txtInfotext.setTextColor(Color.parseColor("#B72C22"));
			txtInfotext.startAnimation(shakeAnim);
		}		
	}

	/**
	 * When started for a locked package, marks that package as open and sends the user to the home
	 * screen; the uninstaller package additionally clears the catch-first-time flag and asks the
	 * system to close its dialogs.
	 */
	@Override
	public void onBackPressed() {
		if(this.getIntent().hasExtra("packname")
				&&this.getIntent().getExtras().getString("packname")
				.equals("com.android.packageinstaller.UninstallerActivity")){
			mPrefs.setCatchFirstTime(false);
			Intent closeDialog=new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
		if(this.getIntent().hasExtra("packname")){
			Preferences.prefs().setAppOpen(this.getIntent().getExtras().getString("packname"),true);
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}else{
			finish();
		}
	}

	/**
	 * Acts on a confirmed entry according to onChange.
	 */
	private void submit() {
		// security code confirmed
		if(onChange==SET_CODE){
			Intent mainIntent=new Intent(this,MainActivityNew.class);
			mainIntent.putExtra("isService", true);
			// Either extra returns the new code to the caller as "lockcode" in the result intent.
			if(this.getIntent().hasExtra("addExtra")){
				this.setResult(RESULT_OK,this.getIntent().putExtra("lockcode", strPassWord));
			}else if (this.getIntent().hasExtra("setDefault")) {
				this.setResult(RESULT_OK,this.getIntent().putExtra("lockcode", strPassWord));
			}
			// A running lock service is stopped and started again.
			if(Preferences.prefs().isActive()){
				stopService(new Intent(this,AppLockerService.class));
				startService(new Intent(this,AppLockerService.class));
			}
			// Only with "startMain" does this activity save the code itself; otherwise it only
			// hands it back through the result.
			if(this.getIntent().hasExtra("startMain")){
				Preferences.prefs().setDefaultLockcode(strPassWord);
				startActivity(mainIntent);
			}
			finish();
		}else if(onChange==CHECK_CODE){
			Intent intent=new Intent(this,MainActivityNew.class);
			intent.putExtra("isService", true);
			startActivity(intent);
			finish();
		}else if(onChange==UNLOCK_CODE){
			// setDelay runs first so the package is marked closed and its relock time stored
			// before the activity finishes.
			setDelay();
			// Bundle.getInt yields 0 for a missing "setting" key, so that case falls into case 0;
			// values outside 0 to 4 record nothing.
			switch(this.getIntent().getExtras().getInt("setting")){
			case 0:
				// String concatenation turns a missing package name into the text "null".
				Preferences.prefs().setGrantApp(""+this.getIntent().getExtras().getString("packname"));
				break;
			case 1:
				Preferences.prefs().setSettingApp(""+this.getIntent().getExtras().getString("packname"));
				break;
			case 2:
				Preferences.prefs().setStoreApp(""+this.getIntent().getExtras().getString("packname"));
				break;
			case 3:
				Preferences.prefs().setInstallApp(""+this.getIntent().getExtras().getString("packname"));
				break;
			case 4:
				mPrefs.setCancelUninstallation(true);
				Preferences.prefs().setUninstallApp(""+this.getIntent().getExtras().getString("packname"));
				break;
			default:
				break;
			}
			finish();
		}

	}

	/**
	 * Stores a relock time of now plus the delay in milliseconds, e.g. a delay of 30000 at time t
	 * gives t+30000; a delay of -1 stores no relock time.
	 */
	private void setDelay() {
		Preferences.prefs().setAppOpen(this.getIntent().getExtras().getString("packname"),false);
		Calendar calendar= Calendar.getInstance();
		if(Preferences.prefs().getDelayTime()!=-1){
			calendar.setTimeInMillis(System.currentTimeMillis());
        	calendar.add(Calendar.MILLISECOND,Preferences.prefs().getDelayTime());
        	Preferences.prefs().setRelockTimeApp(this.getIntent().getExtras().getString("packname"),calendar.getTimeInMillis());
		}
    		
	}

	/**
	 * Fills the first N dots for an entry of N digits and empties the rest; lengths outside 0 to 4
	 * leave the dots untouched.
	 */
	private void fillDotPatten() {
		if (mPrefs.getThemeName().equalsIgnoreCase("window")) {
			if(strPassWord.length() == 4){
				ivDot1.setImageResource(R.drawable.ic_filleddot);
				ivDot2.setImageResource(R.drawable.ic_filleddot);
				ivDot3.setImageResource(R.drawable.ic_filleddot);
				ivDot4.setImageResource(R.drawable.ic_filleddot);
			}
			else if(strPassWord.length() == 3){
				ivDot1.setImageResource(R.drawable.ic_filleddot);
				ivDot2.setImageResource(R.drawable.ic_filleddot);
				ivDot3.setImageResource(R.drawable.ic_filleddot);
				ivDot4.setImageResource(R.drawable.ic_unfilleddot);
			}
			else if(strPassWord.length() == 2){
				ivDot1.setImageResource(R.drawable.ic_filleddot);
				ivDot2.setImageResource(R.drawable.ic_filleddot);
				ivDot3.setImageResource(R.drawable.ic_unfilleddot);
				ivDot4.setImageResource(R.drawable.ic_unfilleddot);
			}
			else if(strPassWord.length() == 1){
				ivDot1.setImageResource(R.drawable.ic_filleddot);
				ivDot2.setImageResource(R.drawable.ic_unfilleddot);
				ivDot3.setImageResource(R.drawable.ic_unfilleddot);
				ivDot4.setImageResource(R.drawable.ic_unfilleddot);
			}
			else if(strPassWord.length() == 0){
				ivDot1.setImageResource(R.drawable.ic_unfilleddot);
				ivDot2.setImageResource(R.drawable.ic_unfilleddot);
				ivDot3.setImageResource(R.drawable.ic_unfilleddot);
				ivDot4.setImageResource(R.drawable.ic_unfilleddot);
			}
		}else {
			if(strPassWord.length() == 4){
				ivDot1.setImageResource(R.drawable.ic_filleddot_dark);
				ivDot2.setImageResource(R.drawable.ic_filleddot_dark);
				ivDot3.setImageResource(R.drawable.ic_filleddot_dark);
				ivDot4.setImageResource(R.drawable.ic_filleddot_dark);
			}
			else if(strPassWord.length() == 3){
				ivDot1.setImageResource(R.drawable.ic_filleddot_dark);
				ivDot2.setImageResource(R.drawable.ic_filleddot_dark);
				ivDot3.setImageResource(R.drawable.ic_filleddot_dark);
				ivDot4.setImageResource(R.drawable.ic_unfilleddot_dark);
			}
			else if(strPassWord.length() == 2){
				ivDot1.setImageResource(R.drawable.ic_filleddot_dark);
				ivDot2.setImageResource(R.drawable.ic_filleddot_dark);
				ivDot3.setImageResource(R.drawable.ic_unfilleddot_dark);
				ivDot4.setImageResource(R.drawable.ic_unfilleddot_dark);
			}
			else if(strPassWord.length() == 1){
				ivDot1.setImageResource(R.drawable.ic_filleddot_dark);
				ivDot2.setImageResource(R.drawable.ic_unfilleddot_dark);
				ivDot3.setImageResource(R.drawable.ic_unfilleddot_dark);
				ivDot4.setImageResource(R.drawable.ic_unfilleddot_dark);
			}
			else if(strPassWord.length() == 0){
				ivDot1.setImageResource(R.drawable.ic_unfilleddot_dark);
				ivDot2.setImageResource(R.drawable.ic_unfilleddot_dark);
				ivDot3.setImageResource(R.drawable.ic_unfilleddot_dark);
				ivDot4.setImageResource(R.drawable.ic_unfilleddot_dark);
			}
		}
	}

	/**
	 * Lets the user pick one device account; submit starts the request only when an item is
	 * selected, and the exit button also finishes this activity.
	 */
	private void forgotPassword() {
		AlertDialog.Builder mBuilder= new AlertDialog.Builder(this);
		mBuilder.setTitle(getResources().getString(R.string.email_chooser));
		mBuilder.setMessage(getResources().getString(R.string.please_choose_your_register_email_address));
		final Spinner spinner=new Spinner(this);
		// getAccount never returns null, so the spinner always has a list, possibly empty or
		// holding a single placeholder text.
		ArrayAdapter<String> spinnerArrayAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,getAccount());
		spinner.setAdapter(spinnerArrayAdapter);
		mBuilder.setView(spinner);
		mBuilder.setCancelable(false);
		mBuilder.setPositiveButton(getResources().getString(R.string.submit),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(spinner.getSelectedItem()!=null){
					dialog.dismiss();
					sendDataToServer(spinner.getSelectedItem().toString());
				}
			}

		});
		mBuilder.setNegativeButton(getResources().getString(R.string.exit_app),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PassUINew.this.finish();
			}

		});
		AlertDialog mAlertDialog= mBuilder.create();
		mAlertDialog.show();
	}

	private void sendDataToServer(String account) {
		new EmailTask().execute(account);
	}

	/**
	 * Runs the reset request off the main thread and reports a code: "0" success, "1" an
	 * unreadable reply, any other text the server's message, and null an I/O failure.
	 */
	class EmailTask extends AsyncTask<String, Void, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created in onPreExecute on the main thread, and dismissed in onPostExecute before
			// any alert is shown.
			mProgressDialog= new ProgressDialog(PassUINew.this);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage(PassUINew.this.getResources().getString(R.string.please_wait_));
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String pass="ERROR";
			try {
				// new 4-digit code: draw until the value has four integer digits
				SecureRandom random = new SecureRandom();
				double d = 0.0;
				boolean loop=false;
				do{
					// nextDouble lies in [0, 1), so d lies in [0, 9999) and draws under 1000 are
					// repeated; e.g. 0.5 gives 4999.5, whose text "4999.5" is cut to "4999".
					d=random.nextDouble() *9999;
					if(d>=1000){
						loop=false;
					}else
						loop=true;
				}while(loop);
				pass=""+d;
				pass=pass.substring(0, 4);
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// The account is URL-encoded; the code is digits only and goes into the query
				// unchanged.
				HttpGet httpost = new HttpGet("https://pinservice.example/ws/send_password.php?email="+URLEncoder.encode(params[0], "UTF-8")+"&pass="+pass);
				HttpResponse response = httpclient.execute(httpost);
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity);
				if(result!=null){
					try {
						JSONObject mObject= new JSONObject(result);
						// The stored code changes only on status "0"; a reply without a "status"
						// field throws and ends up as "1".
						if(mObject.getString("status").equalsIgnoreCase("0")){
							Preferences.prefs().setDefaultLockcode(pass);
							return "0";
						}
						// Any other status returns the server's message, which onPostExecute shows
						// unchanged.
						return mObject.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
						return "1";
					}
				}
				return "1";
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if(result!=null){
				if(result.equalsIgnoreCase("0")){
					showInfoAlert(PassUINew.this.getResources().getString(R.string.new_password_sent_in_your_email_address));
				}else if (result.equalsIgnoreCase("1")) {
					showInfoAlert(PassUINew.this.getResources().getString(R.string.server_down_please_try_after_sometime));
				}else
					showInfoAlert(result);
			}else{
				showInfoAlert(PassUINew.this.getResources().getString(R.string.server_down_please_try_after_sometime));
			}
		}

	}

	/**
	 * One-button information dialog; OK only dismisses it and leaves the PIN pad open.
	 */
	private void showInfoAlert(String message) {
		AlertDialog.Builder mBuilder= new AlertDialog.Builder(this);
		mBuilder.setTitle(getResources().getString(R.string.information));
		mBuilder.setMessage(message);
		mBuilder.setPositiveButton(getResources().getString(android.R.string.ok),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		AlertDialog mAlertDialog= mBuilder.create();
		mAlertDialog.show();
	}

	/**
	 * Lists the names of accounts of type "com.google", an empty list when there are none, and a
	 * single "no account found" text when the lookup throws.
	 */
	private ArrayList<String> getAccount() {
		try {
			@SuppressWarnings("deprecation") AccountManager accountManager = AccountManager.get(this);
			final Account[] accounts = accountManager.getAccountsByType("com.google");
			final ArrayList<String> mAccountList= new ArrayList<String>();
			for(final Account account:accounts){
				mAccountList.add(account.name);
			}
			return mAccountList;
		} catch (Exception e) {
			e.printStackTrace();
			ArrayList<String> mAccountList= new ArrayList<String>();
			mAccountList.add(getString(R.string.no_account_found));
			return mAccountList;
		}
	}
}
