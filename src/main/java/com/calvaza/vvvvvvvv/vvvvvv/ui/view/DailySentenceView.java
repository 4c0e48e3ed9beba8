/*
 * Shows a random daily sentence in an inflated layout. Once its children are inflated, it looks up
 * the icon child and the ad_daily_sentence child. It fills the second with a random string from a
 * string array if that child is a TextView, or with a random bundled image if it is an ImageView.
 * setHeightByDp later resizes the icon child and relies on that lookup having run.
 */
package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.utils.DensityUtil;
import com.vvvvvvvvvvv.vvvvvvvv.vvvvvv.R;

public class DailySentenceView extends RelativeLayout {
    /**
     * Choices used when the sentence child is an ImageView; an index is picked uniformly over
     * these seven entries.
     */
    private static final int[] sentenceImages = {
            R.drawable.daily_sentence_bad,
            R.drawable.daily_sentence_i,
            R.drawable.daily_sentence_journey,
            R.drawable.daily_sentence_living,
            R.drawable.daily_sentence_the,
            R.drawable.daily_sentence_those,
            R.drawable.daily_sentence_youth,
    };

    protected ImageView iconView;
    protected View adView;

    public DailySentenceView(Context context) {
        super(context);
    }

    public DailySentenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailySentenceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DailySentenceView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.icon_daily_sentence);
        adView = findViewById(R.id.ad_daily_sentence);

        if (adView != null) {
            if (adView instanceof TextView) {
                String[] sentences = getResources().getStringArray(R.array.dayly);
                // Math.random() returns a value in [0, 1), so the truncated product runs from 0 to
                // length - 1; with 5 sentences, 0.99 gives index 4.
                int index = (int) (Math.random() * sentences.length);
                ((TextView) adView).setText(sentences[index]);

            } else if (adView instanceof ImageView) {
                int index = (int) (Math.random() * sentenceImages.length);
                ((ImageView) adView).setImageResource(sentenceImages[index]);
            }
        }
    }

    /**
     * Takes a value in dp, converts it to pixels and changes only the icon's height in its
     * existing layout params. iconView must have been found in onFinishInflate first.
     */
    public void setHeightByDp(int height) {
        int h = DensityUtil.dpToPx(height);
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.height = h;
        iconView.setLayoutParams(layoutParams);
    }
}
