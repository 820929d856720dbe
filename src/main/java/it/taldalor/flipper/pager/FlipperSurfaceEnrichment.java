/*
 * Draws a type icon for each enrichment on the two visible pages, and converts each enrichment's
 * page-relative size and position into pixel bounds. resizeEnrichment must run once the page
 * rectangles exist and before draw, because drawEnrichment only reads the icon bounds that
 * resizeEnrichment stores on each Enrichment. The three icon bitmaps are decoded lazily into
 * static fields, so all surfaces share them. An Enrichment whose type has no icon is skipped when
 * drawing.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import it.taldalor.solladex.models.flipper.enrichments.Enrichment;
import it.taldalor.sfogliatore.R;

public class FlipperSurfaceEnrichment {

	/**
	 * Each icon cache starts as null and is filled on its first request; it is never released
	 * here.
	 */
	private static Bitmap enrichment_link_bitmap=null;
	
	/*
	 * Carica la bitmap del link della pagina
	 */
	private static Bitmap getEnrichment_link_bitmap(FlipperSurface flipperSurface) {
		if (enrichment_link_bitmap == null)
			enrichment_link_bitmap = BitmapFactory.decodeResource(flipperSurface.getResources(), R.drawable.enrichment_link);
		return enrichment_link_bitmap;
	}

	private static Bitmap enrichment_gallery_bitmap = null;

	/*
	 * Carica la bitmap della gallery della pagina
	 */
	private static Bitmap getEnrichment_gallery_bitmap(FlipperSurface flipperSurface) {
		if (enrichment_gallery_bitmap == null)
			enrichment_gallery_bitmap = BitmapFactory.decodeResource(flipperSurface.getResources(), R.drawable.enrichment_photo);
		return enrichment_gallery_bitmap;
	}

	private static Bitmap enrichment_video_bitmap = null;

	/*
	 * Carica la bitmap del video della pagina
	 */
	private static Bitmap getEnrichment_video_bitmap(FlipperSurface flipperSurface) {
		if (enrichment_video_bitmap == null)
			enrichment_video_bitmap = BitmapFactory.decodeResource(flipperSurface.getResources(), R.drawable.enrichment_video);
		return enrichment_video_bitmap;
	}

	/* Ritorna il bitmap corrispondente all'enrichment in ingresso */
	public static Bitmap getBitmap(FlipperSurface flipperSurface, Enrichment current_Enrichment) {
		// Maps the type id to its icon: GALLERY to the photo bitmap, LINK to the link bitmap,
		// VIDEO to the video bitmap. Any other type yields null, so callers must handle a missing
		// icon.
		return ((current_Enrichment.getType_id() == Enrichment.GALLERY) ? getEnrichment_gallery_bitmap(flipperSurface) : 
				(current_Enrichment.getType_id() == Enrichment.LINK ? getEnrichment_link_bitmap(flipperSurface):				
						(current_Enrichment.getType_id()== Enrichment.VIDEO? getEnrichment_video_bitmap(flipperSurface): null)));
	}
	
	/*
	 * Disegno tutte le enricments sulla pagina
	 */
	public static void draw(FlipperSurface flipperSurface, Canvas canvas, Paint debug_patch){
		// Page 1 icons are drawn first, so any page 2 icon that overlaps one is painted on top of
		// it. A null list for either page is simply skipped.
		if (flipperSurface.getEnrichmentsPage1() != null)
			for (Enrichment enrichment_current : flipperSurface.getEnrichmentsPage1())
				drawEnrichment(canvas, enrichment_current, flipperSurface, debug_patch);

		if (flipperSurface.getEnrichmentsPage2() != null)
			for (Enrichment enrichment_current : flipperSurface.getEnrichmentsPage2())
				drawEnrichment(canvas, enrichment_current, flipperSurface, debug_patch);
	}

	/*
	 * Disegna una singola enrichment
	 */
	private static void drawEnrichment(Canvas canvas, Enrichment enrichment_current, FlipperSurface flipperSurface, Paint debug_patch){
			// The icon bounds are the ones stored by resizeEnrichment; nothing is recomputed here.
			Rect rect = new Rect(enrichment_current.getIcon_left(),enrichment_current.getIcon_top(),enrichment_current.getIcon_right(),enrichment_current.getIcon_bottom());
			Bitmap b = getBitmap(flipperSurface, enrichment_current);
			// Enrichments whose type has no icon draw nothing.
			if (b == null) return;
			
			canvas.drawBitmap(b, null, rect, FlipperSurface.getBitmap_paint());
	}
	

	/*
	 * Calcola le proporzioni e ridimensiona le enrichments
	 */
	public static void resizeEnrichment(FlipperSurface flipperSurface) {
		// Until the surface has a total page rectangle, no enrichment is resized and any
		// previously stored bounds are kept.
		if (flipperSurface.getPage_rect_total()!=null){
			// Both dimensions are read in pixels and truncated to int. The icon is square, with
			// this value as its side.
			int enrichment_width = (int) flipperSurface.getResources().getDimension(R.dimen.enrichment);
			int clickable_area = (int) flipperSurface.getResources().getDimension(R.dimen.enrichment_area);
	
			Rect page_rect1 = flipperSurface.getPage_rect1();
			Rect page_rect2 = flipperSurface.getPage_rect2();
			Rect page_rect_total = flipperSurface.getPage_rect_total();
	
			if (flipperSurface.getEnrichmentsPage1() != null && page_rect1 != null) {
				for (Enrichment enrichment_current : flipperSurface.getEnrichmentsPage1()) {
	
					// Calcolo della dimensione della Enrichment
					enrichment_current.setReal_height((int) (enrichment_current.getHeight() * page_rect1.height()));
					// The relative values are multiplied by the page size in pixels. For example,
					// a width of 0.2 on a page 500 px wide gives a real width of 100.
					enrichment_current.setReal_width((int) (enrichment_current.getWidth() * page_rect1.width()));
					// Calcolo della posizione della Enrichment
					enrichment_current.setReal_x((int) (enrichment_current.getX() * page_rect1.width()) + page_rect_total.left);
					// Page 1 positions are shifted by the origin of the total page rectangle,
					// while page 2 below uses the origin of page_rect2.
					enrichment_current.setReal_y((int) (enrichment_current.getY() * page_rect1.height()) + page_rect_total.top);
	
					// Centres the square icon inside the enrichment. For example, left 100, real
					// width 100 and icon 40 give 100 + 30 = 130, so the icon spans 130 to 170. Odd
					// differences are truncated by integer division, and an enrichment smaller
					// than the icon gives a negative shift, so the icon extends past it.
					int real_left_click = enrichment_current.getLeft() + (enrichment_current.getReal_width() - enrichment_width) / 2;
					int real_top_click = enrichment_current.getTop() + (enrichment_current.getReal_height() - enrichment_width) / 2;
	
					enrichment_current.setIcon_left(real_left_click);
					enrichment_current.setIcon_top(real_top_click);
					enrichment_current.setIcon_right(real_left_click + enrichment_width);
					enrichment_current.setIcon_bottom(real_top_click + enrichment_width);
	
					// Every enrichment gets the same clickable-area value from the resources.
					enrichment_current.setClickable_area(clickable_area);
				}
			}
	
			// Page 2 is resized only when page_rect1 is also present, even though its arithmetic
			// reads only page_rect2.
			if (flipperSurface.getEnrichmentsPage2() != null && page_rect2 != null && page_rect1 != null) {
				for (Enrichment enrichment_current : flipperSurface.getEnrichmentsPage2()) {
	
					// Calcolo della dimensione della Enrichment
					enrichment_current.setReal_height((int) (enrichment_current.getHeight() * page_rect2.height()));
					enrichment_current.setReal_width((int) (enrichment_current.getWidth() * page_rect2.width()));
					// Calcolo della posizione della Enrichment
					enrichment_current.setReal_x((int) (enrichment_current.getX() * page_rect2.width()) + page_rect2.left);
					enrichment_current.setReal_y((int) (enrichment_current.getY() * page_rect2.height()) + page_rect2.top);
	
					// Same centring rule as on page 1; for example, top 40, real height 20 and
					// icon 40 give 40 - 10 = 30.
					int real_left_click = enrichment_current.getLeft() + (enrichment_current.getReal_width() - enrichment_width) / 2;
					int real_top_click = enrichment_current.getTop() + (enrichment_current.getReal_height() - enrichment_width) / 2;

					enrichment_current.setIcon_left(real_left_click);
					enrichment_current.setIcon_top(real_top_click);
					enrichment_current.setIcon_right(real_left_click + enrichment_width);
					enrichment_current.setIcon_bottom(real_top_click + enrichment_width);
	
					enrichment_current.setClickable_area(clickable_area);
				}
			}
		}
	}
}
