/*
 * Callbacks fired when a list mode or the profile is picked.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary;

public interface ISelectionEvents {
	void selectedItem(ESelectedItem item);
	void selectedProfile();
}
