package com.dravelor.recorder.ui.image;

/**
 * A collage template, as MagazineCollageRelativeLayout.setTemplate takes it.
 */
public class Template {
}
