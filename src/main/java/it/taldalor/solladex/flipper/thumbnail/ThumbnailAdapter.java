/*
 * Supplies thumbnail cells for a Timone's pages and marks which cell is selected, plus the facing
 * page when the landscape double-page layout is active. Each bound holder reports its taps to this
 * adapter, which passes them on to the listener given through setThumbnailEvents, if there is one.
 * getItemCount reports zero until setDataSet provides a Timone, so nothing is bound before then.
 * Setting the data set back to null empties the list again.
 */
package it.taldalor.solladex.flipper.thumbnail;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.hydra.R;

public class ThumbnailAdapter extends RecyclerView.Adapter implements IThumbnailEvents {
	private Timone mTimone;
	private int selectedPage = 0;
	private IThumbnailEvents mThumbnailEvents;

	public void setSelectedPage(int selectedPage) {
		this.selectedPage = selectedPage;
	}

	public void setDataSet(Timone timone) {
		this.mTimone = timone;
	}

	public void setThumbnailEvents(IThumbnailEvents thumbnailEvents) {
		this.mThumbnailEvents = thumbnailEvents;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_flipper_thumbnail_item, parent, false);
		return new ThumbnailViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
		final Page page = mTimone.getPages().get(position);
		final String pathThumbnail = getPathThumbnail(holder.itemView.getContext(), mTimone, page);
		thumbnailViewHolder.setThumbnailEvents(this);
		// The double-page layout applies only when the device is in landscape and the single-page
		// setting is off.
		final boolean isLandscape = holder.itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !SettingsHandler.isSinglePage(holder.itemView.getContext());
		boolean isSelected = position == selectedPage;
		// In landscape double-page mode the right-hand page of the selected spread is highlighted too
		if (isLandscape && (position - 1) == selectedPage && selectedPage != 0) isSelected = true;
		thumbnailViewHolder.bindView(isSelected, pathThumbnail, page, position);
	}

	/**
	 * For magazines, appends the last two segments of the page's thumb path to the version folder,
	 * or the last three for "section" pages. For example, thumb "a/b/c/d.jpg" gives folder +
	 * "b/c/d.jpg" for a section and folder + "c/d.jpg" otherwise. Any exception, such as a path
	 * with too few segments, is printed and leaves the bare folder path. Other books hand the
	 * folder to Page.getPathThumbnail.
	 */
	public static String getPathThumbnail(Context context, Timone timone, Page page) {
		String pathThumbnail = timone.getPathFolderVersion(context);
		if (timone.getBook().isMagazine()) {
			try {
				String[] articlePath = page.getThumb().split("/");
				int lelngth = articlePath.length;
				if (page.getType().equals("section"))
					pathThumbnail += articlePath[lelngth - 3] + "/" + articlePath[lelngth - 2] + "/" + articlePath[lelngth - 1];
				else
					pathThumbnail += articlePath[lelngth - 2] + "/" + articlePath[lelngth - 1];

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			pathThumbnail = page.getPathThumbnail(pathThumbnail);
		}
		return pathThumbnail;
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		final ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
		// Cancels the holder's pending Picasso load so a reused cell does not later receive the
		// old page's image.
		thumbnailViewHolder.recycleView();
		super.onViewRecycled(holder);
	}

	@Override
	public int getItemCount() {
		// Returns zero while no Timone is set, which is how the container empties the strip after
		// hiding it.
		return mTimone == null ? 0 : mTimone.getPages().size();
	}

	@Override
	public void onThumbnailClick(Page page, int position) {
		// A tap is dropped here when no outer listener has been set.
		if (mThumbnailEvents != null) mThumbnailEvents.onThumbnailClick(page, position);
	}

	public int getSelectedPage() {
		return selectedPage;
	}
}
