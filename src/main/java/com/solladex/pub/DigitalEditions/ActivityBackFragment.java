/*
 * Subclasses get activity_back_fragment as their layout and a toolbar home item that acts as back.
 */
package com.solladex.pub.DigitalEditions;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Activity with one fragment in R.id.fragment_container; the home button goes back.
 */
public abstract class ActivityBackFragment extends AppCompatActivityFragment {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_fragment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Returning true marks home as handled, so super never sees it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
