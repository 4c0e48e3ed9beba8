package com.dravelor.recorder.ui.image;

/**
 * A collage template, as MagazineCollageRelativeLayout.setTemplet takes it.
 */
public class Templet {
}
