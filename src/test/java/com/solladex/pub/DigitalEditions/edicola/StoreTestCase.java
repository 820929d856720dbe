package com.solladex.pub.DigitalEditions.edicola;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.R;

/**
 * The store's screens as a signed-in user goes through them, in Edicola and in its popup.
 */
public abstract class StoreTestCase extends AppTestCase {

	/** The store's home, loaded, as a user who joins without an account finds it */
	protected static Edicola store() throws Exception {
		Activity login = open(launch());
		click(login, R.id.btn_joinnow);
		Edicola edicola = open(shadowOf(login).getNextStartedActivity());
		loaded(edicola);
		return edicola;
	}

	protected static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** The row of the list at the position, scrolled into view */
	protected static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The row of the screen's (outermost) list */
	protected static View row(Activity activity, int position) {
		return row((RecyclerView) activity.findViewById(R.id.recyclerview), position);
	}

	/** The tile of a collection in a row of the store's home */
	protected static View tile(Activity activity, int row, int position) {
		return row((RecyclerView) row(activity, row).findViewById(R.id.recyclerview), position);
	}

	protected static int rows(Activity activity) {
		return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
	}

	protected static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}
}
