/*
 * Receives the header holder as the overscroll target once that holder is created.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary;

public interface IOverscrollEvents {
	void setOvescroll(RecyclerViewOverscroll.IOverscroll overscroll);
}
