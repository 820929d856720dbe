/*
 * Shows one page thumbnail. It loads the image file with Picasso, colours the cell by selection
 * state, sizes it to the page's aspect ratio and reports taps. The page and its position are
 * stored on the item view's tag as a two-element array. The shared click listener reads that array
 * back and calls the listener set through setThumbnailEvents.
 */
package it.taldalor.solladex.flipper.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.hydra.R;

import java.io.File;

public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
	private ImageView imageView;
	private RelativeLayout relativeLayout;
	private TextView textView;
	private IThumbnailEvents thumbnailEvents;

	/**
	 * One listener is shared by every bind. It relies on bindView having stored the tag as {Page,
	 * Integer position}.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Object[] params = (Object[]) v.getTag();
			final Page page = (Page) params[0];
			if (thumbnailEvents != null)
				thumbnailEvents.onThumbnailClick(page, (Integer) params[1]);
		}
	};

	public void setThumbnailEvents(IThumbnailEvents thumbnailEvents) {
		this.thumbnailEvents = thumbnailEvents;
	}

	public ThumbnailViewHolder(View itemView) {
		super(itemView);
		imageView = (ImageView) itemView.findViewById(R.id.thumbnail_cover);
		relativeLayout = (RelativeLayout) itemView.findViewById(R.id.thumbnail_container);
		textView = (TextView) itemView.findViewById(R.id.thumbnail_page);
	}

	public void bindView(boolean isSelected, String pathThumbnail, Page page, int position) {
		Picasso.with(imageView.getContext()).load(new File(pathThumbnail)).into(imageView);
		if (isSelected) {
			final int color = ContextCompat.getColor(imageView.getContext(), R.color.thumbnail_background_selected);
			relativeLayout.setBackgroundColor(color);
			textView.setBackgroundColor(color);
		} else {
			final int color = ContextCompat.getColor(imageView.getContext(), R.color.thumbnail_background);
			relativeLayout.setBackgroundColor(color);
			textView.setBackgroundColor(color);
		}
		// Page dimensions come from the page metadata first. A height of zero means they are
		// absent.
		double heightBitmap = page.getPage_height();
		double widthBitmap = page.getPage_width();
		if (heightBitmap == 0) {
			// No page size in the metadata: read it from the thumbnail file, unless it is missing
			// or unreadable
			Bitmap bmp = BitmapFactory.decodeFile(pathThumbnail);
			if (bmp != null) {
				heightBitmap = bmp.getHeight();
				widthBitmap = bmp.getWidth();
			}
		}
		// The cell width comes from a fixed dimension and the height keeps the page's proportions.
		// For a 100 px width and a 1000x1500 page, the ratio is 0.1 and the height is 150 px.
		double width = (int) itemView.getContext().getResources().getDimension(R.dimen.thumb_item_width);
		final double aspectRatio = width / widthBitmap;
		double height = aspectRatio * heightBitmap;
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
		relativeLayout.requestLayout();
		textView.setText(page.getPgnum());
		itemView.setOnClickListener(onClickListener);
		// This tag is what the click listener unpacks, so it is refreshed on every bind to match
		// the current page and position.
		itemView.setTag(new Object[]{page, position});
	}

	public void recycleView() {
		// Stops any image load still pending for this cell when the view is recycled.
		Picasso.with(imageView.getContext()).cancelRequest(imageView);
	}
}
