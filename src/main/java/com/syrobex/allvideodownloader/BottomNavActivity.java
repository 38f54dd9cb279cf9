package com.syrobex.allvideodownloader;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.TextView;

/**
 * Base for screens with the bottom bar. Subclasses report their tab index through currentTab(),
 * and navigateTo uses it so tapping the current tab does nothing.
 */
public abstract class BottomNavActivity extends FragmentActivity {

	/**
	 * Static so the fonts load from assets once and are shared by every screen and adapter. Both
	 * stay null until the first onCreate of a subclass runs.
	 */
	public static Typeface boldTypeface = null, italicTypeface = null;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads both fonts again if either one is missing. Later activities reuse the same
		// instances.
		if (boldTypeface == null || italicTypeface == null) {
			boldTypeface = Typeface.createFromAsset(getAssets(), "Caviar_Dreams_Bold.ttf");
			italicTypeface = Typeface.createFromAsset(getAssets(), "CaviarDreams_Italic.ttf");
		}
	}
	
	/**
	 * Maps buttons to tab indices: browse 0, download 1, settings 2, file 3. The file button is 3
	 * and settings is 2, which is not their listing order here.
	 */
	public void bottomButtonClick(View v) {
		switch (v.getId()) {
		case R.id.browseButton: navigateTo(0); break;
		case R.id.downloadButton: navigateTo(1); break;
		case R.id.fileButton: navigateTo(3); break;
		case R.id.settingsButtton: navigateTo(2); break;
		}
	}

	public static void applyTypeface(final View v) {
		if (v instanceof TextView) {
			((TextView) v).setTypeface(boldTypeface);
		}
	}
	
	public static void applyTypefaceSimpleItalic(final View v) {
		if (v instanceof TextView) {
			((TextView) v).setTypeface(italicTypeface);
		}
	}
	
	public void applyButtonTypefaces() {
		applyTypeface(findViewById(R.id.browseButton));
		applyTypeface(findViewById(R.id.downloadButton));
		applyTypeface(findViewById(R.id.fileButton));
		applyTypeface(findViewById(R.id.settingsButtton));
	}
	
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};

	/**
	 * Goes to the parent declared for this activity. When this activity was started in another
	 * task, the parent stack is rebuilt in a new task instead.
	 */
	private void navigateUp() {
		// This is called when the Home (Up) button is pressed in the action
		// bar.
		// Create a simple intent that starts the hierarchical parent activity
		// and
		// use NavUtils in the Support Package to ensure proper handling of
		// Up.
		Intent upIntent = NavUtils.getParentActivityIntent(this);

		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			// This activity is NOT part of this app's task, so create a
			// new task
			// when navigating up, with a synthesized back stack.
			TaskStackBuilder.create(this)
					// Add all of this activity's parents to the back stack
					.addNextIntentWithParentStack(upIntent)
					// Navigate up to the closest parent
					.startActivities();
		}

		else {
			// This activity is part of this app's task, so simply
			// navigate up to the logical parent activity.
			upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			NavUtils.navigateUpTo(this, upIntent);

		}
	}

	public abstract int currentTab();

	/**
	 * tab is a tab index from 0 to 3, not a view id. Any other value does nothing. Tab 0 goes back
	 * up rather than starting a new activity.
	 */
	public void navigateTo(int tab) {
		if (currentTab() != tab) {
			Intent intent = null;
			switch (tab) {
			case 0:
				navigateUp();
				break;
			case 2: // settings
				// The settings tab opens an external page with ACTION_VIEW instead of a screen in
				// this app.
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.videodownloader")));
				break;
			case 1: // download
				intent = new Intent(this, Download.class);
				// From the browse tab the new screen is stacked on top. From any other tab,
				// CLEAR_TOP reuses an instance already in the stack and drops the screens above
				// it.
				if (currentTab() != 0) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
				break;
			case 3: // file
				intent = new Intent(this, History.class);
				if (currentTab() != 0) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
				break;
			}
		}
	}
}
