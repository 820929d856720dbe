/*
 * Controls a thumbnail strip. It gives the RecyclerView a horizontal layout and the adapter,
 * slides the strip in and out from the bottom, and passes taps on to an outer listener. Two flags
 * keep the state. showThumbnail and hideThumbnail do nothing while animating is set. Each of them
 * sets animating and clears it 250 ms later through the Handler, and that is also when open
 * changes. The Timone given to setTimone reaches the adapter only when the strip is shown, and
 * hiding removes it again.
 */
package it.taldalor.solladex.flipper.thumbnail;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.hydra.R;
import it.taldalor.utility.AnimationUtils;

public class ThumbnailContainer implements IThumbnailEvents {
	private RecyclerView recyclerView;
	private ThumbnailAdapter thumbnailAdapter;
	private Timone timone;
	private Handler handler;
	private Context context;
	private boolean animating = false;
	private IThumbnailEvents thumbnailEvents;
	private boolean open = false;

	public ThumbnailContainer(Context context, RecyclerView recyclerView) {
		this.context = context;
		this.recyclerView = recyclerView;
		handler = new Handler();
		final RecyclerView.LayoutManager thumbnailManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(thumbnailManager);
		thumbnailAdapter = new ThumbnailAdapter();
		recyclerView.setAdapter(thumbnailAdapter);
	}

	public void setThumbnailEvents(IThumbnailEvents thumbnailEvents) {
		this.thumbnailEvents = thumbnailEvents;
	}

	public void reload(int position) {
		thumbnailAdapter.setSelectedPage(position);
		thumbnailAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns false and does nothing while a slide is running. Otherwise it opens or closes the
	 * strip by the open flag and returns true.
	 */
	public boolean toggleThumbnail(int currentPage) {
		boolean result = true;
		if (!animating) {
			if (open) {
				hideThumbnail();
			} else {
				showThumbnail(currentPage);
			}
		} else {
			result = false;
		}
		return result;
	}

	public void showThumbnail(final int currentPage) {
		if (!animating) {
			AnimationUtils.showBottom(recyclerView, context.getResources().getDimension(R.dimen.thumb_height_container));
			thumbnailAdapter.setDataSet(timone);
			thumbnailAdapter.setSelectedPage(currentPage);
			thumbnailAdapter.setThumbnailEvents(this);
			// The strip is scrolled so the current page is in view when it appears.
			recyclerView.scrollToPosition(currentPage);
			thumbnailAdapter.notifyDataSetChanged();
			animating = true;
			// open turns true only when this delayed task runs, so isOpen and setCurrentPage treat
			// the strip as closed for the first 250 ms of the slide-in.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					open = true;
					animating = false;
				}
			}, 250);
		}
	}

	@Override
	public void onThumbnailClick(Page page, int position) {
		if (thumbnailEvents != null) thumbnailEvents.onThumbnailClick(page, position);
		thumbnailAdapter.setSelectedPage(position);
		thumbnailAdapter.notifyDataSetChanged();
		hideThumbnail();
	}

	public void hideThumbnail() {
		if (!animating) {
			AnimationUtils.hideBottom(recyclerView, context.getResources().getDimension(R.dimen.thumb_height_container));
			animating = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animating = false;
					// The data set is cleared only after the slide-out, so the thumbnails stay
					// visible while the strip moves and no cells remain bound once it is hidden.
					thumbnailAdapter.setDataSet(null);
					thumbnailAdapter.notifyDataSetChanged();
					open = false;
				}
			}, 250);
		}
	}

	public void onDestroy() {
		// Drops any pending flag update from show or hide, so a strip destroyed during a slide
		// keeps animating set.
		handler.removeCallbacksAndMessages(null);
		recyclerView = null;
		context = null;
		thumbnailAdapter = null;
	}

	public int getCurrentPosition() {
		return thumbnailAdapter.getSelectedPage();
	}

	public void setCurrentPage(int nPage) {
		// The selection is ignored while the strip is closed or after onDestroy has cleared the
		// adapter.
		if (thumbnailAdapter != null && isOpen()) {
			thumbnailAdapter.setSelectedPage(nPage);
			thumbnailAdapter.notifyDataSetChanged();
		}
	}

	public void scrollToPosition(int nPage) {
		try {
			recyclerView.smoothScrollToPosition(nPage);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void setTimone(Timone timone) {
		this.timone = timone;
		// The new Timone reaches the adapter only at the next showThumbnail, so this refresh still
		// shows the current data set.
		if (thumbnailAdapter != null) thumbnailAdapter.notifyDataSetChanged();
	}

	public boolean isOpen() {
		return open;
	}
}
