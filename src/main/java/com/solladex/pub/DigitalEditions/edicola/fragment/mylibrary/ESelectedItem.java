/*
 * The three contents the My Library list can show beneath its header.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary;

public enum ESelectedItem {

	MYLIBRARY, BOOKMARKS, NEWS;

}
