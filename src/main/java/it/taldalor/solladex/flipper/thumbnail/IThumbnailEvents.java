/*
 * Callback for a tap on a page thumbnail, carrying the page and its list position.
 */
package it.taldalor.solladex.flipper.thumbnail;

import it.taldalor.solladex.models.flipper.Page;

public interface IThumbnailEvents {
	void onThumbnailClick(Page page, int position);
}
