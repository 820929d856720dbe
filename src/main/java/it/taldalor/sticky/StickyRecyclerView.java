package it.taldalor.sticky;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a copy of the current section header as an extra view in the parent ViewGroup while the
 * list scrolls. The adapter must extend StickyRecyclerViewAdapter and the layout manager must be a
 * LinearLayoutManager, or no header ever appears.
 */
public class StickyRecyclerView extends RecyclerView {
    private static final String TAG = "StickyRecyclerView";

    private RecyclerView.ViewHolder currentHeader;

    private int currentHeaderPosition = 0;
    private ViewGroup parent;

    private Handler handler;

    public StickyRecyclerView(Context context) {
        super(context);
        handler = new Handler();
    }

    public StickyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
    }

    public StickyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // getStickyAdapter casts the adapter, so any adapter that does not extend
        // StickyRecyclerViewAdapter fails here with a ClassCastException. A null adapter (the list
        // released) has nothing to notify.
        if (adapter != null)
            getStickyAdapter().notifyDataSetChanged();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        if(isInEditMode())
            return;

        firstVisibleItem = getFirstVisiblePosition();

        // The search starts one item above the first fully visible row, so a header that is only
        // partly visible still counts as current. For example, if row 5 is the first fully visible
        // row, the search runs from 4 down to 0. A first position of -1 gives a start of -2, which
        // yields -1 (no header).
        int newPosition = getStickyAdapter().getCurrentHeaderPosition(firstVisibleItem - 1);

        // The overlay is rebuilt only when the section changes, not on every scroll event.
        if(newPosition != currentHeaderPosition){
            setCurrentHeaderPosition(newPosition);
            invalidateHeader();
        }
    }

    private int firstVisibleItem = -1;

    /**
     * While a header position is set, this reposts itself every 250 ms to refresh that row in the
     * list. The chain stops on a -1 position or when the view detaches.
     */
    private void invalidateHeader(){
        if(currentHeaderPosition != -1){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStickyAdapter().notifyItemChanged(currentHeaderPosition);
                    invalidateHeader();
                }
            },250);
        }else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * -1 removes the overlay; any other value rebuilds it from the adapter.
     */
    public void setCurrentHeaderPosition(int currentHeaderPosition) {
        this.currentHeaderPosition = currentHeaderPosition;

        if(currentHeaderPosition == -1){
            removeCurrentHeader();
        }else {
            headerChanged();
        }
    }

    public StickyRecyclerViewAdapter getStickyAdapter() {
        return (StickyRecyclerViewAdapter) getAdapter();
    }

    /**
     * Returns true only when an attached header view is removed from the parent (just after).
     */
    private boolean removeCurrentHeader(){
        if(parent == null || currentHeader == null || currentHeader.itemView == null){
            currentHeader = null;
            return false;
        }else{
            // onScrolled arriva anche dal layout, mentre il parent dispone i figli: lo tolgo subito dopo
            final ViewGroup headerParent = parent;
            final View header = currentHeader.itemView;
            post(new Runnable() {
                @Override
                public void run() {
                    headerParent.removeView(header);
                }
            });
            return true;
        }
    }

    private boolean headerChanged(){

        //Have we changed Window?
        if(parent == null){
            // The parent is cached here and cleared in onDetachedFromWindow, so it is looked up
            // again after the view is reattached.
            parent = (ViewGroup) getParent();
        }

        //Removes the previous Header
        removeCurrentHeader();

        int actionBarSize = 0;

        //Is there an action bar?
        if (getContext() instanceof AppCompatActivity && ((AppCompatActivity) getContext()).getSupportActionBar() != null) {
            // Pushes the header below the support action bar by the theme's actionBarSize.
            TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            actionBarSize = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
        }

        // A fresh holder is bound to the header position, so the overlay never takes a recycled
        // row from the list.
        ViewHolder viewHolder = getStickyAdapter().createViewHolder(this, getStickyAdapter().getItemViewType(currentHeaderPosition));
        getStickyAdapter().bindViewHolder(viewHolder,currentHeaderPosition);

        // The overlay copies the list's layout params and uses the list's padding as its margins,
        // so it lines up with the list content; its height is its own, that of one row.
        MarginLayoutParams layoutParams = new MarginLayoutParams(getLayoutParams());
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        //Set header margin
        layoutParams.setMargins(
                getPaddingLeft(),
                getPaddingTop() + actionBarSize,
                getPaddingRight(),
                getPaddingBottom()
        );

        viewHolder.itemView.setLayoutParams(layoutParams);

        //Add new Header
        parent.addView(viewHolder.itemView);

        currentHeader = viewHolder;

        return true;
    }

    private int getFirstVisiblePosition(){
        LayoutManager layoutManager = getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager){
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }

        // Any other layout manager gives -1, which disables sticky headers.
        return -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The overlay is removed (a new one comes with the next scroll once attached again), then
        // references are dropped and pending refreshes cancelled so nothing runs against a
        // detached parent.
        setCurrentHeaderPosition(-1);
        currentHeader = null;
        parent = null;
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
