/*
 * Holds listener interfaces only; nothing here keeps state or runs code.
 */
package com.dravelor.recorder.ui.image;

/**
 * The listeners a collage layout (MagazineCollageRelativeLayout) reports to.
 */
public final class CollageRelativeLayout {

    /**
     * The private constructor stops anyone from creating an instance; only the nested types are
     * used.
     */
    private CollageRelativeLayout() {
    }

    /**
     * Told true while a touch is on a cell that can be operated on, and false when it leaves it
     * or the touch ends, so the host can enable its operation buttons.
     */
    public interface OnOperationListener {
        void setOperationEnabled(boolean enabled);
    }

    /**
     * Told after two cells traded their pictures, with the cells' indices among the cells (the
     * overlays not counted).
     */
    public interface OnBitmapExchangeListener {
        void onBitmapExchange(int fromIndex, int toIndex);
    }
}
