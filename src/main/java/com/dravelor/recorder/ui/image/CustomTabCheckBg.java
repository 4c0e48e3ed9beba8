/*
 * Checked-state tile that inflates an image and a label and shows one of two background drawables
 * depending on its checked flag. The backgrounds, image, text and starting state come from XML
 * attributes, and setChecked swaps the background afterwards. It has no click handling or
 * listeners, so the caller drives the state.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ox.component.ui.widget.ripple.RippleRelativeLayout;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.TypefaceHelper;

/**
 * 该checkBox设置对应的icon 标题及背景，改变背景
 */
public class CustomTabCheckBg extends RippleRelativeLayout {
	private boolean checked = false;
	private ImageView imageView;
	private TextView textView;
	private Drawable checkedBackground;
	private Drawable uncheckedBackground;
	
	/**
	 * Without attributes no backgrounds exist, so setChecked only flips the flag.
	 */
	public CustomTabCheckBg(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_custom_tab_check_bg, this, true);
		imageView = ((ImageView) findViewById(R.id.image));
		textView = ((TextView) findViewById(R.id.text));
		TypefaceHelper.applyDefault(textView);
	}
	
	public CustomTabCheckBg(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}
	
	private void readAttributes(AttributeSet attrs) {
		// With null attrs nothing is inflated, and imageView and textView stay null.
		if (attrs != null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.layout_custom_tab_check_bg, this, true);
			imageView = ((ImageView) findViewById(R.id.image));
			textView = ((TextView) findViewById(R.id.text));
			TypefaceHelper.applyDefault(textView);
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTabCheckBg);
			int imageViewRawId = a.getResourceId(3, -1);
			if (imageViewRawId != -1) {
				this.imageView.setImageResource(imageViewRawId);
			}
			
			String text = a.getString(5);
			if (text != null) {
				textView.setText(text);
				// The text colour is set only when the text attribute is present.
				textView.setTextColor(getResources().getColor(R.color.text_color_edit_normal));
			}
			// index 0: unchecked background, index 1: checked background (drawable or color)
			int unCheckBg = a.getResourceId(0, -1);
			int checkedBg = a.getResourceId(1, -1);
			// getResourceId gives -1 when the attribute is a raw colour rather than a resource, so
			// it is read as a colour instead; a colour of 0 leaves that state with no background.
			if (unCheckBg == -1) {
				int color = a.getColor(0, 0);
				if (color != 0) {
					this.uncheckedBackground = new ColorDrawable(color);
				}
			}else{
				this.uncheckedBackground = getResources().getDrawable(unCheckBg);
			}
			if (checkedBg == -1) {
				int color = a.getColor(1, 0);
				if (color != 0) {
					this.checkedBackground = new ColorDrawable(color);
				}
			}else{
				this.checkedBackground = getResources().getDrawable(checkedBg);
			}
			
			// The starting state is assigned directly, not through setChecked, so the equality
			// check there cannot skip applying the first background.
			this.checked = a.getBoolean(2, false);
			if (checked) {
				if (checkedBackground != null) {
					this.setBackgroundDrawable(checkedBackground);
				}
			} else {
				if (uncheckedBackground != null) {
					this.setBackgroundDrawable(uncheckedBackground);
				}
			}
			a.recycle();
		}
	}
	
	/**
	 * 设置选中状态
	 *
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		// A state without a background keeps whatever background was shown before.
		if (this.checked == checked) return;
		this.checked = checked;
		if (checked) {
			if (this.checkedBackground != null) {
				this.setBackgroundDrawable(this.checkedBackground);
			}
		} else {
			if (this.uncheckedBackground != null) {
				this.setBackgroundDrawable(this.uncheckedBackground);
			}
		}
	}
	
	public void setText(String text) {
		this.textView.setText(text);
	}
	
	public void setImageView(int drawableId) {
		this.imageView.setImageResource(drawableId);
	}

}
