/*
 * Crop aspect ratios as parallel arrays indexed by RATIO ordinal: icons, ratios and labels each
 * hold nine entries in enum order.
 */
package com.dravelor.recorder.ui.image;

import com.dravelor.recorder.R;

public class Ratio {
    public static enum RATIO {RATIO_1_1, RATIO_4_5, RATIO_4_3, RATIO_2_1, RATIO_2_3, RATIO_COVER, RATIO_16_9, RATIO_9_16, RATIO_3_4};

    public static final int[] icons = {
            R.drawable.crop_icon_ig_1_1, R.drawable.crop_icon_ig_4_5, R.drawable.crop_icon_fb_4_3,
            R.drawable.crop_icon_twi_2_1, R.drawable.crop_icon_pin_2_3, R.drawable.crop_icon_fb_820_312_cover
            , R.drawable.crop_icon_youtobe_16_9, R.drawable.crop_icon_9_16, R.drawable.crop_icon_3_4};
    /**
     * Width divided by height, e.g. 0.8 for 4:5 and 820/312 for Cover.
     */
    public static final float[] ratios = {1f, 0.8f, 4f/3, 2f, 2f/3, 820f/312, 16f/9, 9f/16, 3f/4};
    public static final String[] labels = {"1:1", "4:5", "4:3", "2:1", "2:3", "Cover", "16:9", "9:16", "3:4"};
}
