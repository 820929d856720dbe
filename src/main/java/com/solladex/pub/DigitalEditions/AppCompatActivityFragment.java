/*
 * Base activity that swaps fragments into R.id.fragment_container and routes the back button
 * through the fragment back stack before it closes the activity.
 */
package com.solladex.pub.DigitalEditions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public abstract class AppCompatActivityFragment extends AppCompatActivity {

	@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * apre un nuovo fragment
	 */
	protected void openFragment(final Fragment f, String stackName, boolean addToBackstack, boolean slide) {
		// Without the back stack, every entry is popped first, so the new fragment becomes the
		// root screen.
		if (!addToBackstack) {
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (slide) {
			// On open the fragment enters from the right and the old one exits left; the
			// directions reverse when the stack is popped.
			ft.setCustomAnimations(R.anim.move_in_right, R.anim.move_out_left, R.anim.move_in_left,
					R.anim.move_out_right);
		}

		if (addToBackstack) {
			ft.addToBackStack(null);
		}

		ft.replace(R.id.fragment_container, f, stackName);
		// Allowed after state is saved, at the risk of the transaction being lost on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
    protected void onStart() {
        super.onStart();
    }

	protected void openFragment(Fragment f, String stackName, boolean addToBackstack) {
		// The slide animation is used exactly when the fragment goes on the back stack.
		openFragment(f, stackName, addToBackstack, addToBackstack);
	}

	/**
	 * cerca di tornare indietro nel back stack, ritorna false se e' vuoto
	 */
	public boolean goBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		boolean b = false;
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			b = true;
		}
		return b;
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity only when no back stack entry is left.
		if (!goBackStack()) {
			super.onBackPressed();
		}
	}

	protected boolean canGoBack() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			return true;
		}
		return false;
	}

	protected Fragment getCurrentFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentById(R.id.fragment_container);
	}
}
