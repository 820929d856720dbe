/*
 * Supplies the pager with FlipperSurface views: one page per item, or, in landscape with spreads
 * allowed, the cover alone followed by two-page spreads. getCount, getRealPosition and
 * isSinglePage must agree on that grouping. Surfaces report taps and jumps to this adapter, which
 * passes them to the listener from setClickEvents. The primary surface is kept so FlipperPager can
 * read its zoom. setTimone must be called before any count or item is requested, since getCount
 * reads timone without a null check.
 */
package it.taldalor.flipper.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.solladex.models.objects.Bookmark;

public class FlipperAdapter extends PagerAdapter implements ClickEvents{

    private Timone timone;
    private Context context;
    private Bookmark bookmark;
    private ClickEvents clickEvents;
    private int orientation;
    private FlipperSurface current_surface;

    public FlipperAdapter(Context context, int orientation){
        this.context = context;
        this.orientation = orientation;
    }

    public void setTimone(Timone timone){
        this.timone = timone;
    }

    public void setClickEvents(ClickEvents clickEvents){
        this.clickEvents = clickEvents;
    }


    public void setBookmark(Bookmark bookmark){
        this.bookmark  = bookmark;
    }

    /**
     * With spreads, item 0 is the cover and each further item holds two pages. For example, 5
     * pages give 5/2 = 2 in integer arithmetic, plus 1, so 3 items (pages 0, 1-2, 3-4). 6 pages
     * give 4 items, and the last one holds page 5 alone.
     */
    @Override
    public int getCount() {
        if(orientation == Configuration.ORIENTATION_LANDSCAPE && allowSpreads()){
            return (int) Math.ceil(timone.getPages().size()/2) + 1;
        }
        else {
            return timone.getPages().size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public boolean allowSpreads(){
        return !SettingsHandler.isSinglePage(context);
    }

    /**
     * Each surface gets this adapter as its tap listener and the current bookmark. The returned
     * view is also the key that isViewFromObject compares.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        int real_position = getRealPosition(position);
        FlipperSurface view_object = null;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE && allowSpreads()) {
            boolean single_page = isSinglePage(real_position,position);
            view_object = new FlipperSurface(container.getContext(), timone, position, real_position, single_page);
        }
        else {
            view_object = new FlipperSurface(container.getContext(), timone, position, real_position, true);
        }
        view_object.setClickEvents(this);
        view_object.updateBookmark(bookmark);
        container.addView(view_object);
        return view_object;
    }

    /**
     * ViewPager calls this with the item on screen. The surface kept here is the one FlipperPager
     * checks for zoom.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        FlipperSurface flipperSurface = (FlipperSurface)object;
        if(flipperSurface!=null){
            setCurrent_surface(flipperSurface);
        }
        super.setPrimaryItem(container, position, object);
    }

    public FlipperSurface getCurrent_surface() {
        return current_surface;
    }

    public void setCurrent_surface(FlipperSurface current_surface) {
        this.current_surface = current_surface;
    }

    /**
     * An item has one page when it starts on the last page (which has no partner), is the cover at
     * position 0, or spreads are off. The result is false whenever timone is null.
     */
    public boolean isSinglePage(int real_position, int position){
        return ((timone!=null) && (real_position == timone.getPages().size()-1 || position == 0 || !allowSpreads()));
    }

    /**
     * With spreads, item n starts at page 2n - 1 and item 0 at page 0, so item 2 shows pages 3 and
     * 4. Otherwise item and page index match.
     */
    public int getRealPosition(int position){
        int real_position = position;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE && allowSpreads()) {
            if(position==0){
                real_position = position * 2;
            }
            else{
                real_position = (position*2)-1;
            }
        }
        else{
            real_position = position;
        }
        return  real_position;
    }

    /**
     * Threads are stopped before the view leaves the container.
     */
    @Override
    public void destroyItem(ViewGroup collection, int position, Object object) {
        FlipperSurface view_object = (FlipperSurface)object;
        view_object.destroy();
        collection.removeView(view_object);
    }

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
