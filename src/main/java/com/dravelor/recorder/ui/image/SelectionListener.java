/*
 * Callback for a changed Marker, with an optional canReDraw flag.
 */
package com.dravelor.recorder.ui.image;

public interface SelectionListener {

    public void onItemChanged(Marker layout);
    
    public void onItemChanged(Marker layout, boolean canReDraw);
}
