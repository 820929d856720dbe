/*
 * Draws one page or a two-page spread of a Timone: bitmaps are fitted and centred in the view,
 * then drawn under a zoom about the spread's centre and a pan, with patch bitmaps for the zoomed
 * area laid on top. Loading is handed to a FlipperThreadBitmap made in checkImageBitmap, and
 * patches to FlipperRenderPatch and FlipperThreadPatch objects; public setters take their bitmaps
 * in. resizeImages then places pages, link geometries and enrichments on screen. A local broadcast
 * per page number restarts loading when a render of one of its pages completes. Taps and jumps go
 * to the ClickEvents listener, and destroy stops the threads.
 */
package it.taldalor.flipper.pager;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.solladex.models.flipper.enrichments.Enrichment;
import it.taldalor.solladex.models.flipper.geometry.Geometry;
import it.taldalor.solladex.models.flipper.geometry.GeometryJump;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.WebChild;

import java.util.LinkedList;
import java.util.Vector;

public class FlipperSurface extends RelativeLayout implements ClickEvents{

    private Timone timone;

    private Page page1;
    private Page page2;

    protected static final boolean DEBUG = false;
    /**
     * Shared by every surface; filtering smooths bitmaps drawn at sizes other than their own, as
     * fitting and zooming cause.
     */
    private static Paint bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static Paint debug_points = new Paint();
    /**
     * Translucent green, handed to FlipperSurfaceEnrichment.draw on every frame.
     */
    private static Paint debug_patch = null;

    static { // static block
        debug_points.setColor(Color.BLUE);
        debug_patch = new Paint();
        debug_patch.setColor(Color.GREEN);
        debug_patch.setAlpha(50);
    }
    private static final String TAG = "FlipperSurface";

    private Bitmap page_bitmap1 = null;
    private Bitmap page_bitmap2 = null;

    private Rect page_rect1 = null;
    private Rect page_rect2 = null;

    /**
     * Box around the whole page or spread in view coordinates. The zoom scales about its centre,
     * and its top-left corner equals page_rect1's.
     */
    private Rect page_rect_total = null;
    /**
     * Link areas per page; their real coordinates are recomputed from relative ones by
     * resizeGeometries.
     */
    private LinkedList<Geometry> geometries1 = null;
    private LinkedList<Geometry> geometries2 = null;

    public static final float MIN_ZOOM = 1.0f;
    public static final float MAX_ZOOM = 5.0f;

    private Vector<Enrichment> enrichmentsPage1;
    private Vector<Enrichment> enrichmentsPage2;

    private int position;

    private FlipperSurfaceListener flipperGestureListener;
    private ScaleGestureDetector detector;
    private GestureDetector doubleTapDetector;

    private boolean animate;
    private boolean hasBookmark;
    private int realPosition;
    private boolean singlePage;

    /**
     * View bounds from the last layout that changed them. It is null until the first layout, so no
     * page rects exist before then.
     */
    private Rect surface_rect;

    /**
     * Reused on every draw. After the transform it holds the on-screen area in page coordinates.
     */
    private Rect canvas_clipbounds = new Rect();

    /**
     * The part of each page that is on screen, in page coordinates, updated by onDraw. It is empty
     * when the page is out of view.
     */
    private Rect visible_rect1 = new Rect();
    private Rect visible_rect2 = new Rect();

    /**
     * Pan in unscaled page units: onDraw translates after scaling, so an offset of 10 at scale 2
     * moves the page 20 pixels.
     */
    private float offSetX = 0;
    private float offSetY = 0;
    private float scale = MIN_ZOOM;

    /**
     * Overlays for the zoomed area. A patch is drawn only when both its bitmap and its rect are
     * set.
     */
    private Bitmap patch_bitmap1;
    private Bitmap patch_bitmap2;

    private Rect patch_rect1;
    private Rect patch_rect2;

    private FlipperThreadBitmap flipperThreadBitmap;
    private FlipperThreadPatch flipperThreadPatch;

    /**
     * True once resizeImages has rects for every bitmap this surface needs; until then onDraw
     * draws no page.
     */
    private boolean loadingCompleted;
    private ClickEvents clickEvents;

    /**
     * When a render completes for one of this surface's pages, a new loader reads the files: one
     * still running may have checked them before the render ended.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The page extra is only logged. The reset is posted so it runs on the UI thread,
            // alongside onDraw, which also calls checkImageBitmap.
            String page = intent.getStringExtra("page");
            DSLog.e(TAG, "Received SEND BOARDCAST Page: " + page);
            post(new Runnable() {
                @Override
                public void run() {
                    flipperThreadBitmap = null;
                    checkImageBitmap();
                }
            });
        }
    };

    public FlipperSurface(Context context) {
        super(context);
    }

    public FlipperSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipperSurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Quick scale exists only from API 19, hence the version check; with it off, a double tap goes
     * to the GestureDetector rather than into a zoom. Pages are fetched by 0-based realposition,
     * while geometries and enrichments take numbers one higher, hence the +1 and +2. For a single
     * page, page2, geometries2 and enrichmentsPage2 stay null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public FlipperSurface(Context context, Timone timone, int position, int realposition, boolean singlePage) {
        super(context);

        flipperGestureListener = new FlipperSurfaceListener(this);
        detector = new ScaleGestureDetector(context, flipperGestureListener);
        doubleTapDetector = new GestureDetector(context, flipperGestureListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            detector.setQuickScaleEnabled(false);
        }
        this.timone = timone;
        this.realPosition = realposition;
        this.singlePage = singlePage;
        this.position = position;

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        this.page1 = timone.getPage(realposition);
        if(!isSinglePage()) {
            page2 = timone.getPage(realposition+1);
        }

        IntentFilter intentFilter = new IntentFilter();
        // Each page listens for its own action: the completed-render action suffixed with its page
        // number.
        intentFilter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED+"_"+page1.getPgnum());
        if(!isSinglePage()) {
            intentFilter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page2.getPgnum());
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);

        setBackgroundColor(Color.TRANSPARENT);
        checkImageBitmap();

        geometries1 = timone.getGeometries(realposition+1);
        if(!isSinglePage()) {
            geometries2 = timone.getGeometries(realposition+2);
        }

        enrichmentsPage1 = timone.getPageEnrichments(realposition+1);
        if(!isSinglePage()) {
            enrichmentsPage2 = timone.getPageEnrichments(realposition+2);
        }

    }

    public void setClickEvents(ClickEvents clickEvents) {
        this.clickEvents = clickEvents;
    }

    /**
     * Returns to the unzoomed, unpanned state. Patches are recycled because they match only the
     * old view. postInvalidate lets this be called off the UI thread.
     */
    public void resetSurface(){
        this.offSetX = 0;
        this.offSetY = 0;
        this.scale = MIN_ZOOM;

        if(patch_bitmap1!=null){
            patch_bitmap1.recycle();
            patch_bitmap1 = null;
        }

        if(patch_bitmap2!=null){
            patch_bitmap2.recycle();
            patch_bitmap2 = null;
        }

        patch_rect1 = null;
        patch_rect2 = null;
        postInvalidate();
    }

    /**
     * Drops the current patches but keeps zoom and pan, then requests a fresh patch for the
     * current view.
     */
    public void restartPatch() {
        if(patch_bitmap1!=null){
            patch_bitmap1.recycle();
            patch_bitmap1 = null;
        }

        if(patch_bitmap2!=null){
            patch_bitmap2.recycle();
            patch_bitmap2 = null;
        }
        patch_rect1 = null;
        patch_rect2 = null;
        new FlipperRenderPatch(this);
        postInvalidate();
    }

    public boolean isSinglePage() {
        return singlePage;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if(!isAnimate()) {
            detector.onTouchEvent(event);
            doubleTapDetector.onTouchEvent(event);
            int action = event.getAction();
            handled = true;
            if (action == MotionEvent.ACTION_UP) {

                // A pinch or pan has just ended, so the flags are cleared for the next gesture and
                // a patch is requested for the new view. A plain tap requests nothing.
                boolean dragging = (flipperGestureListener.isScaling() || flipperGestureListener.isScrolling());
                if (dragging) {
                    flipperGestureListener.setScaling(false);
                    flipperGestureListener.setScrolling(false);
                    new FlipperRenderPatch(this);
                }
            }
        }
        else{
            handled = false;
        }
        return handled;
    }

    /**
     * A patch is made only above scale 1.1, so between 1.05 and 1.1 the pager no longer swipes but
     * no patch is made. A patch thread still held is interrupted and replaced by a new one.
     */
    public void renderPatch(){
        if(scale > 1.1){
            if(flipperThreadPatch!=null){
                flipperThreadPatch.interrupt();
                flipperThreadPatch = null;
            }
            flipperThreadPatch = new FlipperThreadPatch(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The matrix is saved so that zoom and pan last only until restore; debugDraw afterwards
        // works in plain view coordinates.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        if(loadingCompleted) {

            // Scale about the spread's centre, then pan. For example, with scale 2, centre (500,
            // 400) and no offset, point (600, 400) lands at x 700.
            canvas.scale(scale, scale, page_rect_total.centerX(), page_rect_total.centerY());
            canvas.translate(offSetX, offSetY);
            // Read after the transform, the clip bounds are the screen area in page coordinates;
            // the visible rects below are cut from them.
            canvas.getClipBounds(canvas_clipbounds);

            if ((page_bitmap1 != null && !page_bitmap1.isRecycled())) {
                canvas.drawBitmap(page_bitmap1, null, page_rect1, bitmap_paint);
                if ((!singlePage && page_bitmap2 != null && !page_bitmap2.isRecycled())) {
                    canvas.drawBitmap(page_bitmap2, null, page_rect2, bitmap_paint);
                }
            } else {
                // The first bitmap is gone or recycled. State is reset and loading is requested
                // again, and no page is drawn until resizeImages sets loadingCompleted once more.
                page_bitmap1 = null;
                page_bitmap2 = null;
                loadingCompleted  = false;
                checkImageBitmap();
            }

            if (patch_bitmap1 != null && patch_rect1 != null) {
                canvas.drawBitmap(patch_bitmap1, null, patch_rect1, bitmap_paint);
            }

            if (patch_bitmap2 != null && patch_rect2 != null) {
                canvas.drawBitmap(patch_bitmap2, null, patch_rect2, bitmap_paint);
            }

            // The bookmark ribbon and the enrichments are drawn over pages and patches.
            FlipperSurfaceBookmark.draw(this, canvas);
            FlipperSurfaceEnrichment.draw(this, canvas, debug_patch);

        }

        // setIntersect leaves the rect unchanged when there is no overlap, so an empty rect
        // replaces it; otherwise a page panned out of view would keep its old visible area.
        if ((visible_rect1 != null && canvas_clipbounds != null && page_rect1 != null && !visible_rect1.setIntersect(canvas_clipbounds, page_rect1))) {
            visible_rect1 = new Rect();
        }

        // Page 2 is skipped for a single page.
        if ((visible_rect2 != null && canvas_clipbounds != null && page_rect2 != null && !isSinglePage() && !visible_rect2.setIntersect(canvas_clipbounds, page_rect2))) {
            visible_rect2 = new Rect();
        }
        flipperGestureListener.debugDrawScaled(canvas);
        super.onDraw(canvas);
        canvas.restore();

        flipperGestureListener.debugDraw(canvas);
    }

    public boolean isHasBookmark() {
        return hasBookmark;
    }

    public void setScale(float scale){
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public float getOffSetX() {
        return offSetX;
    }

    public float getOffSetY() {
        return offSetY;
    }

    public void setOffSetX(float offSetX) {
        this.offSetX = offSetX;
    }

    public void setOffSetY(float offSetY) {
        this.offSetY = offSetY;
    }

    /**
     * The ribbon shows when the bookmark is on one of this surface's pages.
     */
    public void updateBookmark(Bookmark bookmark) {
        // getPagina is compared with the 0-based realPosition. For a spread at 3, a bookmark on 3
        // or 4 shows the ribbon.
        hasBookmark = bookmark != null && (bookmark.getPagina() == realPosition || (!singlePage && bookmark.getPagina() == realPosition + 1));
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rects depend on the view size, so they are recomputed only when the bounds change.
        if(changed) {
            surface_rect = new Rect(l, t, r, b);
            resizeImages();
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the receiver registered in the constructor, so a detached surface no longer
        // reacts to renders.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDetachedFromWindow();
    }

    public Timone getTimone() {
        return timone;
    }

    private void checkImageBitmap() {
        // A loader that has completed or failed is dropped so that a new one can be made; one
        // still running is kept.
        if (flipperThreadBitmap!=null && (flipperThreadBitmap.isErrorCompleted() || flipperThreadBitmap.isCompleted())) {
            flipperThreadBitmap = null;
        }
        // At most one bitmap loader runs at a time. A loader that has ended is replaced.
        if (flipperThreadBitmap == null) {
            flipperThreadBitmap = new FlipperThreadBitmap(this);
        }
    }

    public void resizeImages(){
        // A single page needs only page_bitmap1 and a spread needs both, and the view must have
        // been laid out. Geometries and enrichments are resized either way, using whatever rects
        // exist.
        if (surface_rect != null) {
            if (page_bitmap1 != null && isSinglePage()) {
                page_rect1 = (Rect) getRect(page_bitmap1, null, surface_rect);
                page_rect_total = page_rect1;
                loadingCompleted  = true;

            } else if (page_bitmap1 != null && page_bitmap2 != null && !isSinglePage()) {
                Rect []rects = (Rect []) getRect(page_bitmap1, page_bitmap2, surface_rect);
                this.page_rect_total = rects[0];
                this.page_rect1 = rects[1];
                this.page_rect2 = rects[2];
                loadingCompleted  = true;

            }
        }
        resizeGeometries();
        FlipperSurfaceEnrichment.resizeEnrichment(this);
    }

    public Vector<Enrichment> getEnrichmentsPage2() {
        return enrichmentsPage2;
    }

    public Vector<Enrichment> getEnrichmentsPage1() {
        return enrichmentsPage1;
    }

    private void resizeGeometries() {
        // Geometry values are multiplied by the page size, so they are fractions of the page. For
        // example, x 0.5 on page 2 with rect (500, 66, 1000, 732) gives real x 750. Page 1 adds
        // page_rect_total's corner, which equals page_rect1's.
        if (page_rect_total != null) {
            if (geometries1 != null && page_rect1 != null) {
                for (Geometry geometry : geometries1) {
                    geometry.setReal_height((int) (geometry.getHeight() * page_rect1.height()));
                    geometry.setReal_width((int) (geometry.getWidth() * page_rect1.width()));
                    geometry.setReal_x((int) (geometry.getX() * page_rect1.width()) + page_rect_total.left);
                    geometry.setReal_y((int) (geometry.getY() * page_rect1.height()) + page_rect_total.top);
                }
            }

            if (geometries2 != null && page_rect2 != null && page_rect1 != null) {
                for (Geometry geometry : geometries2) {
                    geometry.setReal_height((int) (geometry.getHeight() * page_rect2.height()));
                    geometry.setReal_width((int) (geometry.getWidth() * page_rect2.width()));
                    geometry.setReal_x((int) (geometry.getX() * page_rect2.width()) + page_rect2.left);
                    geometry.setReal_y((int) (geometry.getY() * page_rect2.height()) + page_rect2.top);
                }
            }
        }
    }

    /**
     * Fits one bitmap, or two side by side, into the view keeping the aspect ratio, and centres
     * it. It returns a Rect, or for two bitmaps an array of total, left and right. Width is fitted
     * first, and height takes over on overflow. A 1000x800 view and a 600x800 bitmap give 1333
     * high, which is too tall, so the result is 600 by 800 at (200, 0, 800, 800). Two such
     * bitmaps, 1200 wide, give (0, 66, 1000, 732), split at x 500.
     */
    private Object getRect(Bitmap bitmap1, Bitmap bitmap2, Rect surface_rect) {
        double new_bitmapWidth;
        double new_bitmapHeight;
        double surfaceWidth = surface_rect.width();
        double surfaceHeight = surface_rect.height();
        double bitmapHeight = bitmap1.getHeight();
        double bitmapWidth = bitmap1.getWidth();

        if(bitmap2!=null){
            bitmapWidth += bitmap2.getWidth();
        }

        new_bitmapWidth = surfaceWidth;
        new_bitmapHeight = ((surfaceWidth / bitmapWidth) * bitmapHeight);

        if (new_bitmapHeight > surfaceHeight) {
            new_bitmapHeight = (surfaceHeight);
            new_bitmapWidth = ((surfaceHeight / bitmapHeight) * (bitmapWidth));
        }

        double top_bitmap = (surfaceHeight - new_bitmapHeight) / 2;
        double left_bitmap = (surfaceWidth - new_bitmapWidth) / 2;

        DSLog.d(TAG, "PAGE: " + page1.getPgnum() + " SURFACE - WIDTH: " + (int) surfaceWidth + " HEIGHT: " + (int) surfaceHeight
                + " NEW - WIDTH: " + (int) new_bitmapWidth + " HEIGHT: " + (int) new_bitmapHeight + " OLD - WIDTH: " + (int) (bitmapWidth) + " HEIGHT: " + (int) (bitmapHeight));

        Rect rectTotal = new Rect((int) left_bitmap, (int) top_bitmap, (int) left_bitmap + (int) new_bitmapWidth, (int) top_bitmap + (int) new_bitmapHeight);

        Object object;
        if(bitmap2!=null){
            // The halves are equal whatever each bitmap's width, and the height comes from bitmap1
            // alone.
            int singleBitmapWidth  = (int) (rectTotal.width()/2.0);
            object = new Rect[]{rectTotal,
                    new Rect((int)left_bitmap, (int)top_bitmap, (int)left_bitmap+singleBitmapWidth, (int)top_bitmap+rectTotal.height()),
                    new Rect((int)left_bitmap+singleBitmapWidth, (int)top_bitmap, (int)left_bitmap+(singleBitmapWidth*2), (int)top_bitmap+rectTotal.height())};

        }
        else{
            object = rectTotal;
        }
        return object;
    }

    /**
     * Decodes the file from getPathLow only when page_bitmap is null and page is not; otherwise it
     * returns null. On running out of memory, it posts a redraw and throws a new OutOfMemoryError
     * to the caller.
     */
    public Bitmap getBitmap(Page page,  Bitmap page_bitmap) throws OutOfMemoryError {
        Bitmap temp_bitmap = null;
        if (page_bitmap == null && page!=null) {
            String path_temp = page.getPathLow(timone.getPathFolderVersion(getContext()));
            DSLog.e(TAG, "PATH TEMP: " + path_temp + " PAGE: " + page.getPgnum());
            try {
                temp_bitmap = BitmapFactory.decodeFile(path_temp);
            }
            catch (OutOfMemoryError e){
                postInvalidate();
                throw new OutOfMemoryError();
            }
            DSLog.e(TAG, "PAGE BITMAP: " + page_bitmap + " PATH: " + path_temp + " PAGE: " + page.getPgnum());
        }
        return temp_bitmap;
    }

    public int getPosition() {
        return position;
    }

    public int getRealPosition() {
        return realPosition;
    }

    public Rect getPage_rect_total() {
        return page_rect_total;
    }

    public Rect getVisible_rect1() {
        return visible_rect1;
    }

    public Rect getVisible_rect2() {
        return visible_rect2;
    }

    public Rect getPage_rect1() {
        return page_rect1;
    }

    public Rect getPage_rect2() {
        return page_rect2;
    }

    public Page getPage1() {
        return page1;
    }

    public Page getPage2() {
        return page2;
    }

    public String getPathPDF1(){
        return page1.getPathPDF(timone.getPathFolderVersion(getContext()));
    }

    /**
     * page2 is set only for spreads.
     */
    public String getPathPDF2(){
        return page2.getPathPDF(timone.getPathFolderVersion(getContext()));
    }

    public void setPatch_bitmap1(Bitmap patch_bitmap1) {
        this.patch_bitmap1 = patch_bitmap1;
    }

    public void setPatch_bitmap2(Bitmap patch_bitmap2) {
        this.patch_bitmap2 = patch_bitmap2;
    }

    /**
     * A null bitmap is ignored, keeping the earlier patch and its rect. The one-argument setters
     * change the bitmap alone.
     */
    public void setPatch_bitmap1(Bitmap patchBitmap1, Rect patch_rect1) {
        if(patchBitmap1!=null) {
            this.patch_bitmap1 = patchBitmap1;
            this.patch_rect1 = patch_rect1;
        }
    }

    public void setPatch_bitmap2(Bitmap patchBitmap2, Rect patch_rect2) {
        if(patchBitmap2!=null) {
            this.patch_bitmap2 = patchBitmap2;
            this.patch_rect2 = patch_rect2;
        }

    }

    public Rect getCanvas_clipbounds() {
        return canvas_clipbounds;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public LinkedList<Geometry> getGeometries2() {
        return geometries2;
    }

    public LinkedList<Geometry> getGeometries1() {
        return geometries1;
    }

    /**
     * A link opens its page, a video or a gallery its first item.
     */
    public void openEnrichment(Enrichment enrichment) {
        // A non-link enrichment with no items also falls back to its original URL.
        String url = (enrichment.getType_id() == Enrichment.LINK || enrichment.getItemCount() == 0) ? enrichment.getOriginal_url() : enrichment.getItem(0).getUrl();
        getContext().startActivity(WebChild.getIntent(getContext(), url, enrichment.getTitle()));
    }

    public void openGeometry(Geometry geometry) {
        // Only jump geometries act. Their target page goes through onJumpToPage to the listener.
        if(geometry.isJump()){
            onJumpToPage(((GeometryJump) geometry).getTo_page());
        }
    }

    public static Paint getBitmap_paint() {
        return bitmap_paint;
    }

    public Bitmap getPage_bitmap2() {
        return page_bitmap2;
    }

    public Bitmap getPage_bitmap1() {
        return page_bitmap1;
    }

    public void setPage_bitmap1(Bitmap page_bitmap1) {
        this.page_bitmap1 = page_bitmap1;
    }

    public void setPage_bitmap2(Bitmap page_bitmap2) {
        this.page_bitmap2 = page_bitmap2;
    }

    public Bitmap getPatch_bitmap2() {
        return patch_bitmap2;
    }

    public Bitmap getPatch_bitmap1() {
        return patch_bitmap1;
    }

    /**
     * Called by the adapter before the view is removed. The broadcast receiver stays registered
     * until detach.
     */
    public void destroy(){
        if(flipperThreadBitmap!=null){
            flipperThreadBitmap.interrupt();
            flipperThreadBitmap = null;
        }
        if(flipperThreadPatch!=null){
            flipperThreadPatch.interrupt();
            flipperThreadPatch = null;
        }
    }

    /**
     * Tap and jump events are forwarded only when a listener is set; otherwise they are dropped.
     */
    @Override
    public void onDoubleTap() {
        if(clickEvents!=null){
            clickEvents.onDoubleTap();
        }
    }

    @Override
    public void onSingleTapUp() {
        if(clickEvents!=null){
            clickEvents.onSingleTapUp();
        }
    }

    @Override
    public void onJumpToPage(int page) {
        if(clickEvents!=null){
            clickEvents.onJumpToPage(page);
        }
    }
}
