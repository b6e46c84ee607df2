/*
 * Routes the app's entry to the right unlock or first-time setup screen, then on to
 * MainActivityNew. onCreate picks one of four paths from the stored default lock code. With no
 * code it starts pattern creation. A 4–8 character code opens the PIN screen, a "packname" extra
 * opens PassUINew in pattern mode for that package, and otherwise PwdUIPattern compares the stored
 * pattern. onActivityResult takes the compare and create results. After a new code is saved with
 * no email on record, setEmail, EmailTask and showLanguageAlert run as a chain of dialogs before
 * the main screen opens.
 */
package com.privilia.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanvinor.R;
import com.haibison.android.lockpattern.util.Settings;
import com.privilia.Preferences;
import com.privilia.Util.Utility;
import com.privilia.model.SharedPrefs;
import com.privilia.receiver.RebootReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SetCodeActivity extends Activity{
		private static final int REQ_CREATE_LOCK = 1;
		private static final int REQ_CREATE_PATTERN = 3;
		/**
		 * REQ_ENTER_PATTERN is 0, and onActivityResult treats request 0 as the compare result and
		 * every other code as a create result, so a new request code must not be 0.
		 */
		private int REQ_ENTER_PATTERN =0;
		/**
		 * Separate store from Preferences.prefs(); in this class it only supplies the GCM key that
		 * EmailTask posts.
		 */
		private SharedPrefs mPrefs;
		public static final String PURCHASE_TIP = "applocker_purchase";
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.blank);
			
			mPrefs = new SharedPrefs(this);
			// Runs on every creation, before the branching, so it happens whether or not a lock
			// code exists; an explicit broadcast to RebootReceiver follows each time.
			RebootReceiver.setReboot(this);
			sendBroadcast(new Intent(this,RebootReceiver.class));
			// An empty stored code means no lock has been set yet, so the creation flow starts
			// instead of any check.
			if(Preferences.prefs().getDefaultLockcode().equals("")){
				setCode();//Set the pattern 
			}else{
			    
			    // Only the length of the stored code decides PIN versus pattern: a 6-character
			    // code goes to the PIN screen, while 3 or 9 characters fall through to the
			    // branches below.
			    if(Preferences.prefs().getDefaultLockcode().length() > 3 && Preferences.prefs().getDefaultLockcode().length() < 9){
			        // If password length is between 4 to 8
			        Intent pass = new Intent(this, PassUINew.class);
                    pass.putExtra("onChange", PassUINew.CHECK_CODE);
                    startActivity(pass);
                    // Finishing here removes this activity from the back stack, so leaving the
                    // unlock screen does not return to it.
                    finish();
			    }else if(getIntent().hasExtra("packname")){
					// Forwards the package name and its "setting" int to PassUINew in pattern
					// mode; getInt gives 0 when "setting" is absent.
					Intent i = new Intent(this,PassUINew.class);
					i.putExtra("packname", getIntent().getExtras().getString("packname"));
					i.putExtra("setting",getIntent().getExtras().getInt("setting"));
					i.putExtra("onChange", PassUINew.PATTERN_CODE);
					startActivity(i);
					finish();
				}else{
					//Ask for the saved pattern
					Settings.Display.setMaxRetries(this, 3);
					// After the retry limit is set to 3, the stored code goes in as a char array
					// with the extra lock code, and the answer returns to onActivityResult under
					// REQ_ENTER_PATTERN.
					Intent intent = new Intent(PwdUIPattern.ACTION_COMPARE_PATTERN,
			                null, this, PwdUIPattern.class);
					  intent.putExtra(PwdUIPattern.EXTRA_PATTERN, Preferences.prefs().getDefaultLockcode().toCharArray());
					  intent.putExtra(PwdUIPattern.EXTRA_MULTIPATTERN, Preferences.prefs().getExLockcode());
			        startActivityForResult(intent, REQ_ENTER_PATTERN);
				}
				
			}
		}
		
		/**
		 * Set the pattern at first time
		 */
		private void setCode() {
			// Asks PwdUIPattern for a new pattern; the chars it returns are saved as the lock code
			// in onActivityResult.
			Intent intent = new Intent(
					PwdUIPattern.ACTION_CREATE_PATTERN, null, this,
					PwdUIPattern.class);
			startActivityForResult(intent,
					REQ_CREATE_PATTERN);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			try{
				// Any result other than RESULT_OK from the compare step just closes this activity
				// without opening the main screen.
				if (requestCode == REQ_ENTER_PATTERN) {
					if (resultCode == RESULT_OK) {
						
						Intent i = new Intent(SetCodeActivity.this,MainActivityNew.class);
						i.putExtra("isService", true);
						startActivity(i);
						finish();
					}else{
						finish();
					}
				}else{
					if(resultCode == RESULT_OK){

						String lockcode = "";

						// Request code 1 carries the PIN as a string extra; any other non-zero
						// code, including 3 from setCode, carries the pattern as a char array.
						if (requestCode == REQ_CREATE_LOCK) {//Pin
							lockcode = data.getStringExtra("lockcode");
						} else {//Pattern

							char[] pattern = data
									.getCharArrayExtra(PwdUIPattern.EXTRA_PATTERN);
							// The pattern chars are joined into one string, e.g. {'1','5','9'}
							// becomes "159", which onCreate later routes by its length.
							for (int i = 0; i < pattern.length; i++) {
								lockcode = lockcode + pattern[i];
							}
						}
						Preferences.prefs().setDefaultLockcode(lockcode);
						// With no stored email, the email and language dialogs run first and the
						// language dialog opens the main screen.
						if(Preferences.prefs().getEmail().length()==0){
							setEmail();
						}else{
							Intent i = new Intent(SetCodeActivity.this,MainActivityNew.class);
							i.putExtra("isService", true);
							startActivity(i);
							finish();
						}
					}else{
						finish();
					}
				}}catch (Exception e){
					// Any exception while handling a result reruns the onCreate routing, which
					// reads the stored code again and may start a new request.
					onCreate(null);
				}
		}
		
		/**
		 * Set Email Address
		 */
		private void setEmail(){
			
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle(getResources().getString(R.string.email_chooser));
			mBuilder.setMessage(getResources().getString(
					R.string.please_choose_your_email_address_for_reset_you_pin_or_patten));
			
			final Spinner spinner = new Spinner( this );
			 
			// The spinner lists the names from getAccount; with an empty list no item is selected.
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, getAccount());
			 
			spinner.setAdapter(spinnerArrayAdapter);
			mBuilder.setView( spinner );
			// The dialog can't be cancelled, so the submit button is the only way on.
			mBuilder.setCancelable(false);
			mBuilder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(spinner != null){
						dialog.dismiss();
						// with no Google account nothing is selected, and no email is saved or sent
						if(spinner.getSelectedItem() != null){
							Preferences.prefs().setEmail(spinner.getSelectedItem().toString());
							sendDataToServer(spinner.getSelectedItem().toString());
						}
						// The language dialog follows whether or not an email was saved.
						showLanguageAlert();
					}
				}
			});
			AlertDialog mAlertDialog = mBuilder.create();
			mAlertDialog.show();
		}
		
		private void sendDataToServer(String email){
			// Without a connection the email stays stored locally but is not posted, and nothing
			// in this class tries again later.
			if(Utility.hasConnection(SetCodeActivity.this)){
				new EmailTask().execute(email);
			}
		}
		/**
		 * Posts the chosen email as a URL-encoded form on a background thread; params[0] is the
		 * email.
		 */
		class EmailTask extends AsyncTask<String, Void, Void>{

			@Override
			protected Void doInBackground(String... params) {
				try{
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://service.example/ws/email");
			

				// Add your data
				try {
					// Six fields are sent: device type, the email, the GCM key from mPrefs, the
					// app name, and empty values for IP and location.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				
					nameValuePairs.add(new BasicNameValuePair("vDeviceType", "Android"));
					nameValuePairs.add(new BasicNameValuePair("vEmail", params[0]));
					nameValuePairs.add(new BasicNameValuePair("vIP", ""));
					nameValuePairs.add(new BasicNameValuePair("vDeviceToken",mPrefs.getGCMKey()));
					nameValuePairs.add(new BasicNameValuePair("vApp", "App Locker"));
					nameValuePairs.add(new BasicNameValuePair("vLocation", ""));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					// The response body is only logged and its status is not checked; every
					// Exception is printed and swallowed, so failures never reach the UI.
					Log.d("Tag", "RSP:" + EntityUtils.toString(response.getEntity()));
					

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}catch(Exception o){
					o.printStackTrace();
				}
				return null;
			}
			
		}
		
		private ArrayList<String> getAccount(){
			try{
			ArrayList<String> mAccountList = new ArrayList<String>();
			// Collects the names of accounts of type "com.google": two such accounts give two
			// spinner entries, none gives an empty list.
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
			for (Account account : accounts) {
			    
			    mAccountList.add(account.name);
			    
			}
			return mAccountList;
			
		}catch (Exception e) {
			e.printStackTrace();
			// On any exception the list holds only the no_account_found string, which the spinner
			// then shows as its one choice.
			ArrayList<String> mAccountList1 = new ArrayList<String>();
			mAccountList1.add(getString(R.string.no_account_found));
			return mAccountList1;
		}
		}
		
		private void showLanguageAlert(){
			final View mView = LayoutInflater.from(this).inflate(R.layout.dlg_language, null);
			final AlertDialog builder = new AlertDialog.Builder(this).create();
			builder.setCancelable(false);
			builder.setTitle(getResources().getString(R.string.choose_language));
			ListView list = (ListView) mView.findViewById(R.id.dlg_language_lv_languagelist);
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,getResources().getStringArray(R.array.languages)));
			list.setCacheColorHint(getResources().getColor(R.color.trans));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 picks English and any other position Portuguese. Both set the JVM
					// default locale and the resources' configuration before the main screen
					// opens.
					if (position == 0) {
						Locale locale = new Locale("en");
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						getResources().updateConfiguration(config, getResources().getDisplayMetrics());
					}else{
						Locale locale = new Locale("pt");
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						getResources().updateConfiguration(config, getResources().getDisplayMetrics());
					}
					builder.dismiss();
					Intent i = new Intent(SetCodeActivity.this,MainActivityNew.class);
					i.putExtra("isService", true);
					startActivity(i);
					finish();
				}
			});
			builder.setView(mView);
			builder.show();
		}
}
