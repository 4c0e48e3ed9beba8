/*
 * Edits one timed text sticker in an overlay panel. bindTextItem copies the sticker's text, color,
 * background style and font into an EditText, a color radio group, a four-state style button and a
 * horizontal font list, then shows the panel and keyboard. Color and style changes only restyle
 * the EditText until confirmEdit writes color, style and trimmed text back with applyStyle, but a
 * font tap is written to the sticker at once. Cancel and confirmEdit both clear the current
 * sticker, hide panel and keyboard, and report onEditClosing then onEditClosed. initViews must run
 * before bindTextItem, because every view field stays null until it does.
 */
package com.dravelor.recorder.video.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.ui.widget.ripple.RippleImageView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.font.FontHelper;
import com.dravelor.recorder.download.DownloadManager;
import com.dravelor.recorder.base.ItemClickHelper;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.ui.font.FontListAdapter;
import com.dravelor.recorder.utils.KeyboardUtils;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.widget.AnimatedRadioGroup;
import com.dravelor.recorder.widget.ColorRadioButton;
import com.dravelor.recorder.widget.HRecyclerView;
import com.dravelor.recorder.widget.MultiToggleImageButton;
import com.dravelor.recorder.utils.DensityUtil;

import java.lang.reflect.Field;
import java.util.List;

public class TextEditView extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ItemClickHelper.ItemClickListener {


    private EditText editText;
    private AnimatedRadioGroup colorRadioGroup;
    private MultiToggleImageButton styleButton;
    private Drawable styleDrawable;
    private RippleImageView finishButton;
    private RelativeLayout topLine;

    /**
     * Color chosen for the text; in style 1 it becomes the background tint instead, and the text
     * is drawn black or white.
     */
    private int textColor;
    /**
     * Background style index from 0 to 3, matching the four images given to styleButton; the style
     * click advances it modulo 4.
     */
    private int textStyle;

    /**
     * Sticker being edited, or null while the panel is closed; null also sends font clicks down
     * the download branch.
     */
    private TimedTextSticker textItem;
    private TextEditListener listener;

    private boolean editingVisible = false;
    private boolean hasChanges = false;

    private HRecyclerView fontListView;
    private FontListAdapter fontAdapter;
    /**
     * Package name of the selected font; it is matched against StoreOnlineBean.getPkgName to find
     * the list row.
     */
    private String fontPackageName;


    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textStyle = 0;
    }

    public TextEditView(Context context) {
        this(context, null);
    }

    private final String[] colorPalette = new String[]{
            "#bb0000", "#e93f2d", "#ff6e3f", "#ffb939", "#fdff2b",
            "#c4ff30", "#77e118", "#00b300", "#00d47f", "#00f3d4",
            "#00b2f4", "#0078f2", "#0035c3", "#00238c", "#4c4eff",
            "#965aff", "#d181ff", "#ff9eff", "#ff6c97", "#e73f57",
            "#60608c", "#000000", "#3c3c3c", "#999999", "#ffffff", "#feff9d"
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Looks up every child view and builds the font list; onFinishInflate does none of this, so
     * this must be called once before bindTextItem.
     */
    public void initViews() {
        editText = findViewById(R.id.et_text);

        finishButton = findViewById(R.id.riv_text_finish);
        finishButton.setOnClickListener(this);

        findViewById(R.id.riv_text_cancel).setOnClickListener(this);

        colorRadioGroup = findViewById(R.id.stash_text_colors_gp);
        colorRadioGroup.setOnCheckedChangeListener(this);

        topLine = findViewById(R.id.rl_top_line);

        styleButton = findViewById(R.id.text_style);
        styleButton.setImageResources(new int[]{
                R.drawable.white_hold_review_icon_normal,
                R.drawable.white_hold_review_icon_whitebg,
                R.drawable.hold_review_icon_graybg,
                R.drawable.hold_review_icon_black

        });
        styleButton.setOnClickListener(this);
        setOnClickListener(this);
        // One drawable shared by styles 1 to 3; each style changes its color filter in place
        // before setting it as the background.
        styleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.add_text_style_1);
        setUpFontList();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The hint shows only while the field is empty and is cleared as soon as any text
                // is typed.
                if (TextUtils.isEmpty(s.toString())) {
                    editText.setHint(R.string.subtitle_hint);
                } else {
                    editText.setHint("");
                }
            }
        });

    }

    /**
     * Loads a sticker into the editor. Text and color are set first, then the matching color
     * button is checked, then the sticker's style is applied, and finally the font row is
     * selected.
     */
    public void bindTextItem(TimedTextSticker item) {
        KeyboardUtils.showKeyboard(AppContext.getAppContext(), editText);
        setVisibility(View.VISIBLE);
        editText.requestFocus();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setText(item.getText());
        // Puts the cursor after the last character instead of at the start.
        editText.setSelection(editText.getText().length());
        textColor = item.getColor();
        editText.setTextColor(textColor);
        // Finds the first color button whose color equals the sticker's color; if none matches,
        // the previous check stays.
        for (int i = 0; i < colorRadioGroup.getChildCount(); i++) {
            ColorRadioButton item1 = (ColorRadioButton) colorRadioGroup.getChildAt(i);
            if (item1.getColor() == textColor) {
                colorRadioGroup.check(colorRadioGroup.getChildAt(i).getId());
                // Scrolls the color strip so the matched button sits 8dp in from its left edge;
                // with the button at 400 px and 8dp as 24 px at 3x density, scrollX becomes 376.
                findViewById(R.id.stash_text_colors).setScrollX((int) colorRadioGroup.getChildAt(i).getLeft() - DensityUtil.dpToPx(8.0F));
                break;
            }
        }
        editingVisible = true;
        // Sets a bold default typeface; updateFontListView below replaces it with the sticker's
        // font.
        updateTextTypeface();
        hasChanges = false;
        initChangeContentActionBar();
        // The style is applied after the color check, so it overrides whatever onCheckedChanged
        // did using the previous style value.
        textStyle = item.getStyleMode();
        textStyleStateChanged();
        updateUndoRedoButtonsState();
        textItem = item;
        if (listener != null) {
            listener.onEditOpened();
        }
        fontPackageName = item.getFontName();
        updateFontListView();
    }

    /**
     * Style 0 has no background and uses textColor for text. Style 1 tints the background with
     * textColor and uses contrasting black or white text. Styles 2 and 3 tint the background gray
     * or black and keep textColor. Other values change nothing except the button state.
     */
    private void textStyleStateChanged() {

        if (styleButton != null) {
            styleButton.setState(textStyle);

            switch (textStyle) {

                case 0:
                    editText.setBackground(null);
                    editText.setTextColor(textColor);
                    setCursorTint(editText, textColor);
                    break;

                case 1:
                    styleDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    editText.setBackground(styleDrawable);
                    // White background gets black text with a half-transparent black hint; any
                    // other color gets white text and a half-transparent white hint.
                    if (textColor == Color.WHITE) {
                        editText.setHintTextColor(Color.parseColor("#80000000"));
                        editText.setTextColor(Color.BLACK);
                        setCursorTint(editText, Color.BLACK);
                    } else {
                        editText.setHintTextColor(Color.parseColor("#80ffffff"));
                        editText.setTextColor(Color.WHITE);
                        setCursorTint(editText, Color.WHITE);
                    }
                    break;

                case 2:
                    styleDrawable.setColorFilter(getResources().getColor(R.color.text_bg_color_gray), PorterDuff.Mode.SRC_IN);
                    editText.setBackground(styleDrawable);
                    editText.setTextColor(textColor);
                    setCursorTint(editText, textColor);
                    break;

                case 3:
                    styleDrawable.setColorFilter(getResources().getColor(R.color.text_bg_color_black), PorterDuff.Mode.SRC_IN);
                    editText.setBackground(styleDrawable);
                    editText.setTextColor(textColor);
                    setCursorTint(editText, textColor);
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Bold default typeface, used until a font from the list is applied.
     */
    private void updateTextTypeface() {
        editText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void initChangeContentActionBar() {
    }

    /**
     * Resets the finish icon and sets the same four style images as initViews again.
     */
    private void updateUndoRedoButtonsState() {
        finishButton.setImageResource(R.drawable.ic_manage_done);
        styleButton.setImageResources(new int[]{
                R.drawable.white_hold_review_icon_normal,
                R.drawable.white_hold_review_icon_whitebg,
                R.drawable.hold_review_icon_graybg,
                R.drawable.hold_review_icon_black

        });
    }

    /**
     * Selects the row whose package name equals fontPackageName; an empty name or no match falls
     * back to row 0. That row's typeface is applied to the EditText.
     */
    private void updateFontListView() {
        List<StoreOnlineBean> list = fontAdapter.getData();
        int position = 0;
        if (!TextUtils.isEmpty(fontPackageName)) {
            for (int i = 0; i < list.size(); i++) {
                StoreOnlineBean item = list.get(i);
                if (fontPackageName.equals(item.getPkgName())) {
                    position = i;
                    break;
                }
            }
        }
        Typeface typeface = FontHelper.loadTypeface(list.get(position));
        editText.setTypeface(typeface);
        fontListView.setSelectionNoAni(position);
        fontAdapter.selectItem(position, null);
    }

    /**
     * Trims the text, e.g. "  Hi " becomes "Hi", and writes color, style and text into the sticker
     * before the listener's onEditClosing, so the listener sees the updated item.
     */
    public void confirmEdit() {
        final String text = editText.getText().toString().trim();

        if (textItem != null) {
            textItem.applyStyle(textColor, textStyle, text);
        }

        if (listener != null) {
            listener.onEditClosing(textItem);
        }

        // Cleared before hiding, so later font clicks no longer touch this sticker.
        textItem = null;

        setVisibility(GONE);
        KeyboardUtils.hideKeyboard(AppContext.getAppContext(), editText);
        if (listener != null) {
            listener.onEditClosed();
        }
    }

    /**
     * Dispatches the three button clicks by view id; any other id is ignored.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The finish button only hides the keyboard; writing values back happens in confirmEdit.
        if (v.getId() == R.id.riv_text_finish) {
            KeyboardUtils.hideKeyboard(AppContext.getAppContext(), editText);
        } else if (v.getId() == R.id.text_style) {
            // Cycles through the styles, e.g. 3 becomes 4 and then 0 after the modulo.
            textStyle++;
            textStyle %= 4;
            textStyleStateChanged();
        } else if (v.getId() == R.id.riv_text_cancel) {
            if (listener != null) {
                listener.onEditClosing(textItem);
            }

            textItem = null;
            setVisibility(GONE);
            KeyboardUtils.hideKeyboard(AppContext.getAppContext(), editText);
            if (listener != null) {
                listener.onEditClosed();
            }
        }
    }


    /**
     * Recolors the text for the newly checked button. The cursor is tinted first. In style 1 the
     * background takes the new color and the text switches to black or white. Other styles only
     * change the text color.
     */
    @Override
    @Instrumented
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        VdsAgent.onCheckedChanged(this, group, checkedId);
        // Returns null when no matching button exists, for example when the check is cleared, and
        // then nothing changes.
        ColorRadioButton button = colorRadioGroup.findViewById(checkedId);
        if (button != null) {
            textColor = button.getColor();
            setCursorTint(editText, textColor);

            if (textStyle == 1) {
                styleDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                editText.setBackground(styleDrawable);
                if (textColor == Color.WHITE) {
                    editText.setTextColor(Color.BLACK);
                    setCursorTint(editText, Color.BLACK);
                } else {
                    editText.setTextColor(Color.WHITE);
                    setCursorTint(editText, Color.WHITE);
                }

            } else {
                editText.setTextColor(textColor);
            }
        }
    }

    /**
     * Tints the cursor by reading TextView's private cursor resource and Editor's cursor array
     * through reflection. It sets the same tinted drawable into both slots of that array.
     */
    public static void setCursorTint(EditText editText, int color) {
        // Any exception, such as a missing field, is swallowed, and the cursor keeps its current
        // look.
        try {
            Field cursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableResField.setAccessible(true);
            int mCursorDrawableRes = cursorDrawableResField.getInt(editText);

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            Drawable wrappedDrawable = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            wrappedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {wrappedDrawable, wrappedDrawable};

            Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);
            cursorDrawableField.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }


    public void setTextViewListener(final TextEditListener l) {
        listener = l;
    }

    /**
     * Called in this order: onEditOpened when a sticker is bound, onEditClosing with the sticker
     * when closing, then onEditClosed.
     */
    public interface TextEditListener {
        void onEditOpened();

        void onEditClosing(TimedTextSticker item);

        void onEditClosed();
    }

    /**
     * Fills the font list from FontHelper and routes row clicks through ItemClickHelper back to
     * onItemClick.
     */
    private void setUpFontList() {
        fontListView = findViewById(R.id.fontlistview);
        fontAdapter = new FontListAdapter();
        fontAdapter.setScaleSelected(true);
        fontAdapter.setData(FontHelper.getInstance().getFontList());
        fontListView.setAdapter(fontAdapter);
        ItemClickHelper itemClickHelper = new ItemClickHelper(fontListView, fontAdapter);
        itemClickHelper.setOnItemClickListener(this);
        fontAdapter.setItemClickHelper(itemClickHelper);
    }


    /**
     * Applies a tapped font when it is available and a sticker is being edited. Otherwise it
     * starts a download with code 4008, unless the download status is 2 or 3.
     */
    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        StoreOnlineBean item = fontAdapter.getData().get(position);
        if (item != null) {
            if (FontHelper.isAvailable(item) && textItem != null) {
                Typeface typeface = FontHelper.loadTypeface(item);
                editText.setTypeface(typeface);
                fontPackageName = item.getPkgName();
                fontAdapter.selectItem(position, view);
                // The font goes straight into the sticker here, not in confirmEdit.
                textItem.setFont(typeface, fontPackageName);
                new AnimatedRadioGroup.ScaleAnimator(view, 1.1F).start();
            } else {
                boolean unLocked = isFontUnlocked(item);
                if (!unLocked) {
                    DownloadManager.getInstance().startDownload(item, 4008);
                }
            }
        }
    }

    /**
     * Returns true only for download status 2 or 3; every other status returns false.
     */
    public static boolean isFontUnlocked(StoreOnlineBean item) {
        int state =
                DownloadManager.getInstance().getStatus(item.getPkgName());
        switch (state) {
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

}
