/*
 * Grid cell for one screenshot that shows whether the screenshot is selected by swapping the check
 * icon's drawable. Its child views are looked up in onFinishInflate, so bind and setCheck only
 * work on an instance inflated from XML.
 */
package com.dravelor.recorder.ui.main.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.ScreenShotsInfo;

public class PhotoItemView extends RelativeLayout {

    private ImageView checkView;

    private View filePhotoView;

    ScreenShotsInfo screenShotsInfo;

    public PhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkView = (ImageView) findViewById(R.id.check);
        filePhotoView = findViewById(R.id.file_photo);
    }

    /**
     * Stores the info and shows the check state taken from it.
     */
    public void bind(ScreenShotsInfo screenShotsInfo, boolean select) {
        this.screenShotsInfo = screenShotsInfo;
        boolean isSelect = screenShotsInfo.isCheck();
        setCheck(isSelect);

    }

    /**
     * Can also be called on its own to switch the icon without rebinding.
     */
    public void setCheck(boolean isSelect) {
        if (isSelect) {
            checkView.setImageResource(R.drawable.shape_screenshot_item_selected);
        } else {
            checkView.setImageResource(R.drawable.shape_screenshot_item_unselect);
        }
    }
}
