/*
 * Declares a single callback that receives the index of a selected item.
 */
package com.dravelor.recorder.ui.image;

public interface SelectionListener2 {

	public void onSelect(int index);
}
