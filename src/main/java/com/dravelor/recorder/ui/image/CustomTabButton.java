/*
 * Checkable tab that inflates an image and a label into a ripple layout and swaps the image and
 * text colour with its checked state. A click handler installed on the superclass toggles the
 * state. The public setOnClickListener only stores a listener that runs after a toggle. setChecked
 * refreshes the look, then notifies a public listener and a package-private widget listener,
 * unless notifications are off or already running.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.ui.widget.ripple.RippleRelativeLayout;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.TypefaceHelper;

/**
 * Checkable tab with an image and a label.
 */
public class CustomTabButton extends RippleRelativeLayout implements Checkable {
	private boolean checked = false;
	/**
	 * True while listeners run; a setChecked call made from inside a listener changes the state
	 * and look but triggers no nested callbacks.
	 */
	private boolean notifying;
	private ImageView imageView;
	private TextView textView;
	/**
	 * -1 means no image resource and a colour of 0 means no colour; updateAppearance leaves views
	 * alone for these values.
	 */
	private int imageRes;
	private int checkedImageRes;
	private int uncheckedTextColor = 0;
	private int checkedTextColor = 0;
	/**
	 * When false, clicking a checked tab does nothing, so it can only be unchecked in code.
	 */
	private boolean allowUncheck = true;
	private boolean notifyOnChange = true;
	private OnClickListener clickListener;
	private OnCheckedChangeListener checkedChangeListener;
	private OnCheckedChangeListener checkedChangeWidgetListener;

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CustomTabButton optionsButton, boolean checked);
	}

	public CustomTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupClick(context);
		readAttributes(attrs);
	}

	/**
	 * No attributes are read here, so imageRes and checkedImageRes stay 0 rather than -1, and
	 * updateAppearance passes 0 to setImageResource until setImageResources is called.
	 */
	public CustomTabButton(Context context) {
		super(context);

		setupClick(context);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_radio_tab_button_layout, this, true);

		imageView = ((ImageView) findViewById(R.id.image));
		textView = ((TextView) findViewById(R.id.text));

		TypefaceHelper.applyDefault(textView);
	}

	private void setupClick(Context context) {
		setGravity(Gravity.CENTER);

		super.setOnClickListener(new OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The extra click listener runs only when a toggle happened.
				if (!isChecked() || allowUncheck) {
					toggle();

					if (null != clickListener) {
						clickListener.onClick(v);
					}
				}
			}
		});
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CustomRaidoTabButton);

		// index 0: layout to inflate
		int layoutRawId = a.getResourceId(0,
				R.layout.custom_radio_tab_button_layout);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutRawId, this, true);

		imageView = ((ImageView) findViewById(R.id.image));
		textView = ((TextView) findViewById(R.id.text));
		TypefaceHelper.applyDefault(textView);

		imageRes = a.getResourceId(2, -1);
		checkedImageRes = a.getResourceId(3, -1);

		if (imageRes != -1) {
			imageView.setImageResource(imageRes);
		}

		String text = a.getString(4);
		if (text != null) {
			textView.setText(text);
		}

		uncheckedTextColor = a.getColor(5, 0);
		checkedTextColor = a.getColor(6, 0);

		// checked is still false here, so the unchecked colour is applied first; if index 8 is
		// true, setChecked below switches to the checked image and colour, and if it is false,
		// setChecked is a no-op.
		if (!checked) {
			if (uncheckedTextColor != 0) {
				textView.setTextColor(uncheckedTextColor);
			}
		} else {
			if (checkedTextColor != 0) {
				textView.setTextColor(checkedTextColor);
			}
		}

		setChecked(a.getBoolean(8, false));
		setEffectEnabled(a.getBoolean(11, true));
		// Read after setChecked, so the initial check always runs with notifyOnChange true; no
		// listener is set yet during construction, so none is called.
		allowUncheck = a.getBoolean(9, true);
		notifyOnChange = a.getBoolean(10, true);

		a.recycle();
	}

	@SuppressWarnings("unused")
	private void setImage(int imageRes) {
		this.imageRes = imageRes;
	}

	@SuppressWarnings("unused")
	private void setCheckedImage(int checkedImageRes) {
		this.checkedImageRes = checkedImageRes;
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	public void setImageResources(int imageRes, int checkedImageRes) {
		this.imageRes = imageRes;
		this.checkedImageRes = checkedImageRes;
		updateAppearance();
	}

	/**
	 * A zero argument leaves that stored colour unchanged; only the unchecked colour is applied at
	 * once, whatever the current state.
	 */
	public void setTextColors(int textColor, int checkedTextColor) {
		if (textColor != 0) {
			this.uncheckedTextColor = textColor;
			textView.setTextColor(textColor);
		}

		if (checkedTextColor != 0) {
			this.checkedTextColor = checkedTextColor;
		}
	}

	private void updateAppearance() {
		if (isChecked()) {
			if (checkedImageRes != -1) {
				imageView.setImageResource(checkedImageRes);
			}

			if (checkedTextColor != 0) {
				textView.setTextColor(checkedTextColor);
			}
		} else {
			if (imageRes != -1) {
				imageView.setImageResource(imageRes);
			}

			if (uncheckedTextColor != 0) {
				textView.setTextColor(uncheckedTextColor);
			}
		}

		invalidate();
	}

	/**
	 * Changes only the text colour; the checked flag and the image stay as they are.
	 */
	public void setTextColorStatus(boolean isChecked) {
		if (isChecked && checkedTextColor != 0) {
			textView.setTextColor(checkedTextColor);
		} else if (!isChecked && uncheckedTextColor != 0) {
			textView.setTextColor(uncheckedTextColor);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}

	/**
	 * Overloads View.setAlpha(float) rather than overriding it, and takes 0 to 255. The text keeps
	 * the RGB of its default colour with the new alpha, so white with 128 becomes argb(128, 255,
	 * 255, 255). The stored checked and unchecked colours are not changed.
	 */
	public void setAlpha(int alpha) {
		imageView.setAlpha(alpha);
		int color = textView.getTextColors().getDefaultColor();
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		textView.setTextColor(Color.argb(alpha, r, g, b));
	}

	@Override
	public void setChecked(boolean checked) {
		// When the state is unchanged, neither the appearance nor the listeners are touched.
		if (this.checked != checked) {
			this.checked = checked;
			updateAppearance();

			if (!notifying && notifyOnChange) {
				notifying = true;

				if (null != checkedChangeListener) {
					checkedChangeListener.onCheckedChanged(this, this.checked);
				}

				if (null != checkedChangeWidgetListener) {
					checkedChangeWidgetListener.onCheckedChanged(this, this.checked);
				}

				notifying = false;
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		checkedChangeListener = l;
	}

	/**
	 * Second listener slot, visible within the package, called after the public listener.
	 */
	void setOnCheckedChangeWidgetListener(OnCheckedChangeListener l) {
		checkedChangeWidgetListener = l;
	}

}
