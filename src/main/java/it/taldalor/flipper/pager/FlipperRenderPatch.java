package it.taldalor.flipper.pager;

/**
 * Asks the surface for a new high-resolution patch shortly after a zoom or a pan ends, once
 * onDraw has refreshed the visible rects that the patch is cut from.
 */
public class FlipperRenderPatch implements Runnable {

	private FlipperSurface flipperSurface;

	public FlipperRenderPatch(FlipperSurface fs) {
		this.flipperSurface = fs;
		fs.postDelayed(this, 100);
	}

	@Override
	public void run() {
		flipperSurface.renderPatch();
	}
}
