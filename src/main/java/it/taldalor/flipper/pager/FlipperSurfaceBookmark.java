/*
 * Draws a bookmark image at the top-left of the page area whenever the surface reports a bookmark
 * and already has a total page rectangle. The bitmap is decoded once into a static cache that
 * every surface shares. The target rectangle is rebuilt from dimension resources on each draw.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import it.taldalor.sfogliatore.R;

public class FlipperSurfaceBookmark {

	private Rect bookmark_rect;
	/**
	 * Static cache that stays null until the first draw. It is decoded from the resources of
	 * whichever surface asks first.
	 */
	private static  Bitmap bookmark_bitmap;
	
	private static Rect getBookmark_rect(FlipperSurface flipperSurface, Rect total_page){
		int bookmark_height = (int) flipperSurface.getResources().getDimension(R.dimen.bookmark_height);
		int bookmark_width =  (int) flipperSurface.getResources().getDimension(R.dimen.bookmark_width);
		int bookmark_margin = (int) flipperSurface.getResources().getDimension(R.dimen.bookmark_margin);
		// The bookmark hangs from the page's top edge, shifted right by the margin. For example,
		// with page left 100, top 50, margin 8, width 30 and height 40, the result is Rect(108,
		// 50, 138, 90).
		return new Rect(total_page.left+bookmark_margin, total_page.top, total_page.left+bookmark_width+bookmark_margin,total_page.top+bookmark_height);
	}
	
	private static Bitmap getBookmarkBitmap(FlipperSurface flipperSurface){
		if (bookmark_bitmap==null) bookmark_bitmap = BitmapFactory.decodeResource(flipperSurface.getResources(), R.drawable.bookmark_pg);
		return bookmark_bitmap;
	}
	
	public static void draw(FlipperSurface flipperSurface, Canvas canvas){
		if (flipperSurface.isHasBookmark() && flipperSurface.getPage_rect_total()!=null){
			Rect total = flipperSurface.getPage_rect_total();
			// Passing a null source rectangle scales the whole bitmap into the destination
			// rectangle.
			canvas.drawBitmap(getBookmarkBitmap(flipperSurface),null,getBookmark_rect(flipperSurface, total),FlipperSurface.getBitmap_paint());
		}
	}
	
	
}
