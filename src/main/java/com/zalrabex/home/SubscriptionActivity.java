/*
 * Shows a two-page ViewPager of JiankeFrament pages to a logged-in user; a logged-out user sees
 * the header text and a dialog offering to log in through SettingsActivity. onCreate builds the
 * pager only when the stored login flag is set. onResume checks that flag again each time the
 * screen returns: it toggles the header and builds the pager late if a login happened in between.
 * The Login and showDailog fields carry state between these callbacks and the dialog listener.
 */
package com.zalrabex.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitleProvider;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.pages.JiankeFrament;
import com.zalrabex.settings.SettingsActivity;
import com.zalrabex.util.UserInfoClass;

public class SubscriptionActivity extends BaseActivity{

	
	 ViewPager mPager;
	 PageIndicator mIndicator;
	 JiankeSubAdapter mAdapter;

	 JiankeFrament listView;
	 JiankeFrament gridView;
	 
	 /**
	  * True while the login dialog may be shown. onResume clears it after showing the dialog, and
	  * only a dialog button sets it back, so a dialog dismissed another way, such as with the back
	  * key, stays hidden on later resumes.
	  */
	 private Boolean showDailog = true;
	 /**
	  * Records whether the pager has been built, so onResume builds it only once after a later
	  * login.
	  */
	 private Boolean Login = true;

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
		 
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.subscriotion_layout);
	        
		    // Reads the logged_in flag saved through UserInfoClass; when it is false, mPager and
		    // mAdapter stay null until onResume sees a login.
		    boolean currentIfLoggedIn = UserInfoClass
					.getUserLoginInfo(this).getBoolean("logged_in");
			if (currentIfLoggedIn) {
				
				mAdapter=new JiankeSubAdapter(getSupportFragmentManager());
				mPager = (ViewPager)findViewById(R.id.pager);
		        mPager.setAdapter(mAdapter);
		        
		        Login = true;
			}else 
			{
				Login = false;
			}

			// Sends analytics event 0021 through the Umeng agent each time the activity is
			// created.
			MobclickAgent.onEvent(SubscriptionActivity.this, "0021");
			
	        
	 }
	 
		@Override
		public void flingRight() {
			if (mPager == null) return;
			
			mPager.getCurrentItem();
			
		}
		
		@Override
		public void flingLeft() {
			if (mPager == null) return;
			mPager.getCurrentItem();
			
		}
	      
	 
	 @Override
	protected void onResume() {
		  super.onResume();
		    boolean currentIfLoggedIn = UserInfoClass
					.getUserLoginInfo(this).getBoolean("logged_in");
			if (currentIfLoggedIn) {
				View view = (View)findViewById(R.id.header_text);
				view.setVisibility(View.GONE);
				
				// The pager was not set up in onCreate if the user logged in afterwards
				if (!Login)
				{
					mAdapter=new JiankeSubAdapter(getSupportFragmentManager());
					mPager = (ViewPager)findViewById(R.id.pager);
			        mPager.setAdapter(mAdapter);
			        Login = true;
				}
		        
			}
			else{
				View view = (View)findViewById(R.id.header_text);
				view.setVisibility(View.VISIBLE);
				// Example: on the first resume while logged out, the dialog shows and showDailog
				// becomes false. Pressing the positive button sets it true and opens settings, so
				// a user who comes back still logged out sees the dialog again.
				if (showDailog)
				{showUnscribeAlbumAlertDialog();showDailog = false;}
			}   
		
	}
	
	private void showUnscribeAlbumAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.ask_user_to_login))
				.setPositiveButton(getResources().getString(R.string.sure), onSubscribeButtonClicked)
				.setNegativeButton(getResources().getString(R.string.cancel), onSubscribeButtonClicked);
		builder.show();

	}
	

	DialogInterface.OnClickListener onSubscribeButtonClicked = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		     switch (which){
	            case DialogInterface.BUTTON_POSITIVE: 
	            	showDailog = true;

	        		android.content.Intent intent = new Intent(SubscriptionActivity.this, SettingsActivity.class);
	        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        		startActivity(intent);
					break;
	            case DialogInterface.BUTTON_NEGATIVE:
	            	dialog.dismiss();
	            	showDailog = true;					
					break;
	          }
		}
	};
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


	
		// Starts the exit screen, which decides whether the app closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			android.content.Intent intent = new Intent(this, ExitActivity.class);
			startActivity(intent);
			// Returning true consumes the back key, so super.onKeyDown is skipped for it.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	class JiankeSubAdapter extends FragmentPagerAdapter implements TitleProvider{

		public JiankeSubAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// Positions 0 and 1 reuse the fragments held in listView and gridView, so a direct
			// getItem call from needRefreash gets the instance the pager already created. Position
			// 0 is built with newInstance(1, 1) and position 1 with newInstance(0, 0).
			JiankeFrament category = null;
			if (position==1) 
				{
				if (gridView==null)
					gridView = JiankeFrament.newInstance(0, 0);
					category = gridView;
				}else if (position==0) 
				{
				if (listView==null)
					listView = JiankeFrament.newInstance(1, 1);
					category = listView;
				}else 
				{
					category = JiankeFrament.newInstance(0, position);
				}
			return category;
		}

		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public String getTitle(int position)
		{
			return "";
			
		}

	}
	
	@Override
	public void needRefreash(){
		// Looks up the cached fragment for the current pager index and asks it to reload.
		JiankeFrament frament = (JiankeFrament) mAdapter.getItem(mPager.getCurrentItem());
		frament.needRefresh();
	}

}
