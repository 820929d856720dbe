package it.taldalor.flipper.pager;

/**
 * Tap callbacks that a page surface passes up through the adapter.
 */
public interface ClickEvents {
    public void onDoubleTap();
    public void onSingleTapUp();
    /** A jump area was tapped: page is the 1-based page it goes to. */
    public void onJumpToPage(int page);
}
