/*
 * Lets the user build a custom recording watermark from text and photo stickers laid over a
 * preview background, with separate sticker lists for portrait and landscape. Background tasks
 * load the saved layouts from settings JSON, rebuild the other orientation's list when the rotate
 * button flips orientation, and on back press write both lists to files and JSON and generate the
 * watermark images before finishing. portraitBeans and landBeans are shared between the UI thread
 * and these tasks, while the container view holds the stickers shown for the current orientation.
 * A list is refreshed from the container only at rotate or back press, and stickers in the two
 * lists are paired by their getTag value.
 */
package com.dravelor.recorder.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.barlibrary.ImmersionBar;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.font.FontHelper;
import com.dravelor.recorder.download.DownloadManager;
import com.dravelor.recorder.base.ItemClickHelper;
import com.dravelor.recorder.image.TextInputDialog;
import com.dravelor.recorder.image.model.ImageWatermarkBean;
import com.dravelor.recorder.image.model.TextSticker;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.image.model.WatermarkStorage;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.ui.font.FontListAdapter;
import com.dravelor.recorder.ui.gallery.GalleryActivity;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.BitmapUtils;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.utils.ViewUtils;
import com.dravelor.recorder.video.container.module.Sticker;
import com.dravelor.recorder.widget.ColorView;
import com.dravelor.recorder.widget.HRecyclerView;
import com.dravelor.recorder.widget.WatermarkContainerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the enable switch, font list clicks, the text input dialog, the opacity
 * seekbar, the color picker and the sticker container, so the one activity routes every editor
 * event.
 */
public class WatermarkSettingActivity extends XActivity implements CompoundButton.OnCheckedChangeListener,
        ItemClickHelper.ItemClickListener, TextInputDialog.TextInputCallback,
        ShakeSensitivitySeekbar.OnValueChangeListener, ColorView.OnColorPickListener,
        WatermarkContainerView.ContainerListener {
    /**
     * Log tag passed to GatedLogger by the background tasks.
     */
    private final String TAG = WatermarkSettingActivity.class.getSimpleName();

    /**
     * PORTRAIT and LANDSCAPE are also passed as the type argument to AppSettings storage,
     * saveBeans, loadBeans and BitmapUtils.generateWatermark, so each orientation has its own
     * saved slot.
     */
    private final int PORTRAIT = 0;
    private final int LANDSCAPE = 1;
    /**
     * Selects which sticker list mirrors the container; the rotate handler flips it before
     * ScreenChangeTask runs.
     */
    private int orientation = PORTRAIT;

    @BindView(R.id.switch_btn)
    Switch mSwitchButton;
    @BindView(R.id.body_layout)
    LinearLayout mBodyLayout;
    @BindView(R.id.image_layout)
    RelativeLayout mImageLayout;
    @BindView(R.id.watermark_container)
    WatermarkContainerView mContainerView;
    @BindView(R.id.mark)
    View mMark;
    @BindView(R.id.font_list)
    HRecyclerView mFontList;
    @BindView(R.id.color_picker)
    ColorView mColorPicker;
    @BindView(R.id.tv_opacity_value)
    TextView mOpacityTv;
    @BindView(R.id.seekbar)
    ShakeSensitivitySeekbar mSeekbar;
    @BindView(R.id.loading_cover)
    View mLoadingCoverView;
    @BindView(R.id.animator_view)
    LottieAnimationView mAnimatorView;
    @BindView(R.id.image_background)
    ImageView mBackground;
    /**
     * Background bitmaps are decoded once and reused: portrait in initViews, landscape on the
     * first rotate.
     */
    private Bitmap landBackground;
    private Bitmap portraitBackground;

    /**
     * Bounds of mBackground for each orientation, measured once, when first needed, by a task or
     * its done handler, then handed to the container and used to re-lay stickers.
     */
    private RectF landBound;
    private RectF portraitBound;

    /**
     * Makes startWatermarkInit run the init task at most once per activity instance, even if the
     * switch is toggled several times.
     */
    private boolean watermarkStarted = false;
    /**
     * Stickers stored for each orientation; the one matching the current orientation goes stale
     * while the user edits in the container, until rotate or back press copies the container's
     * stickers back in.
     */
    private List<Sticker> portraitBeans = new ArrayList<>();
    private List<Sticker> landBeans = new ArrayList<>();
    private AsyncTask initTask;
    /**
     * Stays non-null once created, so onBackPressed ignores further presses after a save has
     * started.
     */
    private AsyncTask saveTask;
    private AsyncTask screenChangeTask;
    private AsyncTask thumbnailTask;

    private TextInputDialog textDialog;
    private FontListAdapter fontAdapter;

    /**
     * Views must be bound before initViews uses them, and initViews must set up fontAdapter before
     * the init task calls loadBeans, which reads the adapter's font list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark_setting);
        ButterKnife.bind(this);

        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();

        initViews();
        startWatermarkInit();
    }

    /**
     * Wires the font list, color picker, seekbar and container to this activity, shows the
     * portrait background, and reflects the stored enable flag.
     */
    private void initViews() {
        fontAdapter = new FontListAdapter();
        fontAdapter.setData(FontHelper.getInstance().getFontList());
        mFontList.setAdapter(fontAdapter);
        ItemClickHelper helper = new ItemClickHelper(mFontList, fontAdapter);
        helper.setOnItemClickListener(this);
        fontAdapter.setItemClickHelper(helper);
        mColorPicker.setShowCursor(true);
        mColorPicker.setOnColorPickListener(this);
        mSeekbar.setOnSeekbarValueChangeListener(this);
        mSeekbar.setCanDrag(true);
        mContainerView.setContainerListener(this);

        portraitBackground = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_vertical);
        mBackground.setImageBitmap(portraitBackground);

        // The listener is attached only after setChecked, so restoring the stored state does not
        // call onCheckedChanged and write the setting back.
        boolean isOpen = AppSettings.isSelfDefineWatermarkEnabled();
        mBodyLayout.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
        mSwitchButton.setChecked(isOpen);
        mSwitchButton.setOnCheckedChangeListener(this);
    }

    /**
     * Starts loading saved stickers only when the watermark is enabled. The watermarkStarted flag
     * is set before execution, so a later call does nothing even after the switch is turned off
     * and on again.
     */
    private void startWatermarkInit() {
        if (AppSettings.isSelfDefineWatermarkEnabled() && !watermarkStarted) {
            watermarkStarted = true;
            if (initTask == null) {
                initTask = new InitWatermarkTask();
            }
            initTask.executeOnExecutor(AsyncTask.EXECUTOR);
        }
    }

    /**
     * Convenience launcher: starts this activity from any Context with a plain intent.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, WatermarkSettingActivity.class);
        context.startActivity(starter);
    }

    /**
     * An available font is applied to the container's selected text and highlighted in the list.
     * An unavailable font starts a download only when isPurchased is false for it.
     */
    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position, long id) {
        StoreOnlineBean item = fontAdapter.getData().get(position);
        if (item != null) {
            if (FontHelper.isFontAvailable(item)) {
                Typeface typeface = FontHelper.getTypeface(item);
                mContainerView.applyFont(typeface, item.getPkgName());
                fontAdapter.selectItem(position, itemView);
            } else {
                if (!isPurchased(item)) {
                    DownloadManager.getInstance().startDownload(item, 4008);
                }
            }
        }
    }

    /**
     * Hides the body with INVISIBLE, so the layout keeps its space, and persists the flag. Turning
     * it on starts the one-time init, while turning it off leaves the loaded stickers in place.
     */
    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        mBodyLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        AppSettings.setSelfDefineWatermarkEnabled(isChecked);
        if (isChecked) {
            startWatermarkInit();
        }
    }

    /**
     * Only the final pick event (isLast) recolors the selected sticker, so intermediate picks do
     * not reach the container.
     */
    @Override
    public void onColorPick(int color, boolean isLast) {
        if (isLast) {
            mContainerView.updateSelectedColor(color, 0, -1, 0);
        }
    }

    /**
     * Same rule as onColorPick: the color is applied only when isLast is true.
     */
    @Override
    public void onColorPickEnd(int color, boolean isLast) {
        if (isLast) {
            mContainerView.updateSelectedColor(color, 0, -1, 0);
        }
    }

    @OnClick({
            R.id.iv_back,
            R.id.btn_add_texture,
            R.id.btn_add_photo,
            R.id.image_rotate,
    })
    public void addWatermark(View v) {
        // One handler serves the back, add-text, add-photo and rotate buttons, dispatching on the
        // clicked view's id.
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.btn_add_texture) {
            mContainerView.addText(true, true);
        } else if (id == R.id.btn_add_photo) {
            // photo gallery
            GalleryActivity.startForResult(this);
        } else if (id == R.id.image_rotate){
            // Rotating stores the container's stickers in the list for the orientation being left,
            // clears the container, and sets the new background first, so ScreenChangeTask
            // measures bounds against the new image.
            if (orientation == PORTRAIT) {
                orientation = LANDSCAPE;
                if (landBackground == null) {
                    landBackground = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_horizontal);
                }
                mBackground.setImageBitmap(landBackground);
                // 将portrait data暂存入portraitBeans，清除container中的数据
                portraitBeans.clear();
                // The stored list holds the same Sticker objects the container returned, not
                // copies.
                portraitBeans.addAll(mContainerView.getBeans());
                mContainerView.clearBeans();

                // A fresh task is created on every rotate, and the field keeps only the latest
                // one.
                screenChangeTask = new ScreenChangeTask();
                screenChangeTask.executeOnExecutor(AsyncTask.EXECUTOR);

            } else if (orientation == LANDSCAPE) {
                orientation = PORTRAIT;
                if (portraitBackground == null) {
                    portraitBackground = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_vertical);
                }
                mBackground.setImageBitmap(portraitBackground);
                // 将land的数据暂存入landBeans，清除container中的数据
                landBeans.clear();
                landBeans.addAll(mContainerView.getBeans());
                mContainerView.clearBeans();

                screenChangeTask = new ScreenChangeTask();
                screenChangeTask.executeOnExecutor(AsyncTask.EXECUTOR);
            }
        }
    }

    /**
     * Both the live and the final seekbar values go through updateOpacity; the float is truncated,
     * so 42.7 becomes 42.
     */
    @Override
    public void onValueChanged(float value) {
        updateOpacity((int) value);
    }

    @Override
    public void onValueChangeEnd(float value) {
        updateOpacity((int) value);
    }

    /**
     * Does nothing when no sticker is selected, so the percentage label then keeps its old text.
     * Otherwise it sets opacity through the method that matches the sticker's class and shows the
     * value, for example "42%".
     */
    private void updateOpacity(int value) {
        Sticker bean = mContainerView.getCurrentBean();
        if (bean != null) {
            if (bean instanceof ImageWatermarkBean) {
                mContainerView.setImageOpacity(value);
            } else if (bean instanceof TextSticker) {
                mContainerView.setTextOpacity(value);
            }
            mOpacityTv.setText(String.valueOf(value) + "%");
        }
    }

    // type 2: text layer, type 6: photo layer
    @Override
    public void onBeanSelectionChanged(Sticker selectedBean, boolean continueDrag) {
        // A text sticker with continueDrag opens the input dialog. If the text still equals the
        // default string, the dialog opens empty so the placeholder need not be deleted;
        // onTextInput maps empty input back to the default string.
        if (selectedBean.getType() == 2 && continueDrag) {
            // add or click the exist one, need to edit
            mMark.setVisibility(View.INVISIBLE);
            String content = ((TextSticker) selectedBean).getPlainText();
            if (textDialog == null) {
                textDialog = new TextInputDialog(this, this);
            }
            textDialog.show(getResources().getString(R.string.default_string).equals(content) ? "" : content);
        } else if (selectedBean.getType() == 2 && !continueDrag) {
            // the text layer is released : data restore
            mMark.setVisibility(View.INVISIBLE);
            // Loads the text sticker's color and alpha into the picker and seekbar, so the
            // controls show the selected sticker.
            int color = ((TextSticker) selectedBean).getOpaqueColor();
            int alpha = ((TextSticker) selectedBean).getAlpha();

            mColorPicker.setColor(color);
            mSeekbar.setProgress(alpha);

            List<StoreOnlineBean> data = fontAdapter.getData();
            if (data != null && !data.isEmpty()) {
                String font = ((TextSticker) selectedBean).getFontName();
                // Finds the adapter position of the sticker's font by package name. With fonts [A,
                // B, C], font B gives index 1, while an unknown font runs index up to 3, which
                // equals the size and selects item 0.
                int index = 0;
                for (StoreOnlineBean bean : data) {
                    if (bean != null && !TextUtils.isEmpty(bean.getPkgName())
                            && bean.getPkgName().equals(font)) {
                        break;
                    }
                    index++;
                }
                if (index == data.size()) {
                    fontAdapter.selectItem(0, null);
                } else {
                    fontAdapter.selectItem(index, null);
                }
            }
        } else if (selectedBean.getType() == 6) {
            // mMark is shown only while a photo sticker is selected and hidden for text stickers.
            mMark.setVisibility(View.VISIBLE);
            int alpha = ((ImageWatermarkBean) selectedBean).getOpacity();
            mSeekbar.setProgress(alpha);
        }
    }

    /**
     * These container events need no response in this screen.
     */
    @Override
    public void onEmptyAreaTouched() {

    }

    @Override
    public void onBeanTouched(Sticker sticker) {

    }

    @Override
    public void onDragStarted() {

    }

    @Override
    public void onDragEnded() {

    }


    @Override
    public void onBeanReleased(Sticker sticker) {
        // Restores the color picker and seekbar from a released text sticker like
        // onBeanSelectionChanged does. The font list is always reset to item 0 here rather than
        // matched to the sticker's font.
        if (sticker.getType() == 2) {
            // the text layer is released : data restore
            mMark.setVisibility(View.INVISIBLE);
            int color = ((TextSticker) sticker).getOpaqueColor();
            int alpha = ((TextSticker) sticker).getAlpha();

            mColorPicker.setColor(color);
            mSeekbar.setProgress(alpha);

            // for init selector
            fontAdapter.selectItem(0, null);
        } else if (sticker.getType() == 6) {
            // the photo layer is released: data restore
            mMark.setVisibility(View.VISIBLE);
            int alpha = ((ImageWatermarkBean) sticker).getOpacity();
            mSeekbar.setProgress(alpha);
        }
    }

    @Override
    public void onBeanMoved(int position, Sticker sticker) {

    }

    // text layer content update
    @Override
    public void onTextInput(String text) {
        // Empty input is stored as the default string, so a text sticker never ends up with empty
        // content through this path.
        String content = text;
        if (TextUtils.isEmpty(text)) {
            content = getString(R.string.default_string);
        }
        mContainerView.updateText(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 101 with non-null data is handled. The thumbnail extra is decoded off
        // the UI thread by ThumbnailTask.
        if (requestCode == 101 && data != null) {
            ThumbnailBean bean = data.getParcelableExtra("EXTRAL_THUMBNAIL");
            thumbnailTask = new ThumbnailTask();
            thumbnailTask.executeOnExecutor(AsyncTask.EXECUTOR, bean);
        }
    }

    /**
     * Carries the decoded bitmap and its source path from the background thread to
     * onThumbnailReady.
     */
    class ThumbnailResult {
        public Bitmap bitmap;
        public String path;
    }

    /**
     * Shows the loading cover, decodes the picked photo in the background, then adds it to the
     * container as a photo sticker.
     */
    class ThumbnailTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return createThumbnail(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onThumbnailReady((ThumbnailResult) o);
        }

        protected ThumbnailResult createThumbnail(Object... params) {
            // A missing extra gives a null result, and onThumbnailReady then only hides the
            // loading cover.
            ThumbnailBean bean = (ThumbnailBean) params[0];
            if (bean == null) {
                return null;
            } else {
                ThumbnailResult result = new ThumbnailResult();
                result.path = bean.getPath();

                RectF rectF = mContainerView.getValidRect();
                // The target size is a third of the container's valid rect; for a 900x1200 rect,
                // the photo is decoded sampled toward 300x400.
                int width = (int) (rectF.width() / 3);
                int height = (int) (rectF.height() / 3);
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(bean.getPath(), width, height);
                result.bitmap = bitmap;
                return result;
            }
        }

        protected void onThumbnailReady(ThumbnailResult result) {
            hideLoading();
            if (result != null) {
                mContainerView.addImage(result.bitmap, result.path);
            }
        }
    }

    /**
     * Every task calls showLoading in onPreExecute and hideLoading when done, covering the editor
     * while shared lists are changed.
     */
    public void showLoading() {
        mLoadingCoverView.setVisibility(View.VISIBLE);
        mAnimatorView.setVisibility(View.VISIBLE);
        mAnimatorView.playAnimation();
    }

    public void hideLoading() {
        mLoadingCoverView.setVisibility(View.GONE);
        mAnimatorView.cancelAnimation();
        mAnimatorView.setVisibility(View.GONE);
    }


    /**
     * save watermark
     */

    class SaveBeansTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveBeans(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveFinished((Boolean) o);
        }

        protected Boolean saveBeans(Object... params) {
            // With nothing in either list it returns false without writing anything;
            // onSaveFinished still finishes the activity.
            if (portraitBeans.isEmpty() && landBeans.isEmpty()) {
                // 两个list都为空，直接返回
                return false;
            }

            // When only one list is filled, copies of its stickers fill the other, so both
            // orientations are saved with the same stickers.
            if (portraitBeans.isEmpty()) {
                // land list不为空，将数据copy到portrait list，再生成bitmap等数据
                GatedLogger.info(TAG, "task------ SaveBeansTask ------ portrait is null, copy data from land to portrait");
                copyBeans(landBeans, portraitBeans);
                // 存数据
                WatermarkSettingActivity.this.saveBeans(PORTRAIT, portraitBeans);
                WatermarkSettingActivity.this.saveBeans(LANDSCAPE, landBeans);
                BitmapUtils.generateWatermark(PORTRAIT);
                BitmapUtils.generateWatermark(LANDSCAPE);

            } else if (landBeans.isEmpty()) {
                // portrait list不为空，将数据copy到land list，再生成bitmap等数据
                GatedLogger.info(TAG, "task------ SaveBeansTask ------ land is null, copy data from portrait to land");
                copyBeans(portraitBeans, landBeans);

                WatermarkSettingActivity.this.saveBeans(PORTRAIT, portraitBeans);
                WatermarkSettingActivity.this.saveBeans(LANDSCAPE, landBeans);
                BitmapUtils.generateWatermark(PORTRAIT);
                BitmapUtils.generateWatermark(LANDSCAPE);

            } else {
                // copy portrait data to land data and compare land data with portrait data
                // generate bitmap and save data
                GatedLogger.info(TAG, "task------ SaveBeansTask ------ compare data");
                // When both lists are filled, the list for the current orientation, just refreshed
                // from the container by onBackPressed, is the source. Stickers missing from the
                // other list are copied in, and stickers whose tag is absent from the source are
                // removed.
                if (orientation == PORTRAIT) {
                    copyBeans(portraitBeans, landBeans);
                    removeMissingBeans(portraitBeans, landBeans);
                } else {
                    copyBeans(landBeans, portraitBeans);
                    removeMissingBeans(landBeans, portraitBeans);
                }

                GatedLogger.info(TAG, "task------ SaveBeansTask ------ save data");
                // 存数据
                WatermarkSettingActivity.this.saveBeans(PORTRAIT, portraitBeans);
                WatermarkSettingActivity.this.saveBeans(LANDSCAPE, landBeans);

                GatedLogger.info(TAG, "task------ SaveBeansTask ------ save watermark photo");
                // 生成bitmap, 保存图片
                BitmapUtils.generateWatermark(PORTRAIT);
                BitmapUtils.generateWatermark(LANDSCAPE);
            }

            // Bitmaps are recycled only after both lists have been written and the watermark
            // images generated.
            applyBeanResources(portraitBeans);
            applyBeanResources(landBeans);
            return true;
        }

        /**
         * Hides the loading cover and finishes the activity whatever the save returned.
         */
        protected void onSaveFinished(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            WatermarkSettingActivity.this.finish();
        }
    }


    @Override
    public void onBackPressed() {
        // Only the first press does anything. It refreshes the current orientation's list from the
        // container, and a press made during a running save is ignored.
        if (saveTask == null) {
            saveTask = new SaveBeansTask();
            if (orientation == PORTRAIT) {
                portraitBeans.clear();
                portraitBeans.addAll(mContainerView.getBeans());
                // An empty layout in the current orientation writes an empty string to both
                // orientations' stored values and leaves at once, even if the other orientation's
                // list holds stickers.
                if (portraitBeans.isEmpty()) {
                    AppSettings.setWatermarkStorage("", PORTRAIT);
                    AppSettings.setWatermarkStorage("", LANDSCAPE);
                    super.onBackPressed();
                    return;
                }
            } else {
                landBeans.clear();
                landBeans.addAll(mContainerView.getBeans());
                if (landBeans.isEmpty()) {
                    AppSettings.setWatermarkStorage("", PORTRAIT);
                    AppSettings.setWatermarkStorage("", LANDSCAPE);
                    super.onBackPressed();
                    return;
                }
            }

            if (portraitBeans.isEmpty() && landBeans.isEmpty()) {
                AppSettings.setWatermarkStorage("", PORTRAIT);
                AppSettings.setWatermarkStorage("", LANDSCAPE);
                super.onBackPressed();
            } else {
                // The activity is finished by onSaveFinished after saving, not through
                // super.onBackPressed.
                saveTask.executeOnExecutor(AsyncTask.EXECUTOR);
            }
        }

    }

    /**
     * Recycles the bitmap held by each text or photo sticker; other Sticker classes are skipped,
     * and a null or empty list does nothing.
     */
    private void applyBeanResources(List<Sticker> beans) {
        if (beans == null || beans.isEmpty()) {
            return;
        }

        for (Sticker bean : beans) {
            if (bean instanceof TextSticker) {
                ((TextSticker) bean).recycleCurrentBitmap();
            } else if (bean instanceof ImageWatermarkBean) {
                ((ImageWatermarkBean) bean).recycleBitmap();
            }
        }
    }

    /**
     * Removes from target every sticker whose tag matches no sticker in source. An empty source
     * clears target; for example, source tags {a, b} and target tags {a, c} leave target with {a}.
     */
    private void removeMissingBeans(List<Sticker> source, List<Sticker> target) {
        if (source.isEmpty()) {
            target.clear();
            return;
        }

        if (target.isEmpty()) {
            return;
        }

        // Removals are collected first and applied after the loop, so target is not modified while
        // it is being iterated.
        List<Sticker> deletedList = new ArrayList<>();
        for (Sticker sticker : target) {
            boolean contains = false;
            for (Sticker sticker2 : source) {
                if (sticker.getTag().equals(sticker2.getTag())) {
                    contains = true;
                    break;
                }

            }
            if (!contains) {
                deletedList.add(sticker);
            }
        }

        if (!deletedList.isEmpty()) {
            target.removeAll(deletedList);
        }
    }

    /**
     * Adds to target a copy of each source text or photo sticker whose tag is not already in
     * target. Existing target stickers are left unchanged; for example, source {a, b} and target
     * {a} add only a copy of b.
     */
    private void copyBeans(List<Sticker> source, List<Sticker> target) {
        if (target.isEmpty()) {
            // An empty target skips the tag checks and receives a copy of every text and photo
            // sticker.
            for (Sticker sticker : source) {
                if (sticker instanceof TextSticker) {
                    TextSticker newSticker2 = ((TextSticker) sticker).copy();
                    target.add(newSticker2);
                } else if (sticker instanceof ImageWatermarkBean) {
                    ImageWatermarkBean newSticker1 = ((ImageWatermarkBean) sticker).copy();
                    target.add(newSticker1);
                }
            }
        } else {
            for (Sticker sticker : source) {
                boolean contains = false;
                for (Sticker sticker2 : target) {
                    if (sticker.getTag().equals(sticker2.getTag())) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    if (sticker instanceof TextSticker) {
                        TextSticker newSticker2 = ((TextSticker) sticker).copy();
                        target.add(newSticker2);
                    } else if (sticker instanceof ImageWatermarkBean) {
                        ImageWatermarkBean newSticker1 = ((ImageWatermarkBean) sticker).copy();
                        target.add(newSticker1);
                    }
                }
            }
        }
    }

    /**
     * Clears the orientation's watermark directory, saves each sticker to a file named by its list
     * index (parentDir/0, parentDir/1, ...), records it as a TextBean or PhotoBean with that path,
     * then stores the whole set as JSON under the orientation.
     */
    private void saveBeans(int type, List<Sticker> beans) {
        WatermarkStorage storage = new WatermarkStorage();
        // initData is called before the text and photo bean lists are appended to.
        storage.initData();

        String parentDir;
        if (type == PORTRAIT){
            parentDir = RecordPaths.getPortraitWatermarkDir();
        } else {
            parentDir = RecordPaths.getLandWatermarkDir();
        }
        // Clearing first removes files left by an earlier save that had more stickers.
        FileUtils.clearDirectory(parentDir);

        int index = 0;
        for (Sticker sticker : beans) {
            String filePath = parentDir + "/" + String.valueOf(index);
            BitmapUtils.saveWatermark(sticker, filePath);

            if (sticker instanceof TextSticker) {
                WatermarkStorage.TextBean bean = WatermarkStorage.TextBean.fromSticker((TextSticker)sticker, type);
                bean.setPath(filePath);
                storage.getTextBeans().add(bean);
            } else if (sticker instanceof ImageWatermarkBean) {
                WatermarkStorage.PhotoBean bean = WatermarkStorage.PhotoBean.fromSticker((ImageWatermarkBean)sticker, type);
                bean.setPath(filePath);
                storage.getPhotoBeans().add(bean);
            }

            index++;
        }

        // Replaces the stored JSON for this orientation only; the other orientation is written by
        // its own call.
        AppSettings.setWatermarkStorage(new Gson().toJson(storage), type);
    }

    /**
     * load data
     */
    private void loadBeans(int type, List<Sticker> beans, boolean needAddAutoData) {
        // 读取保存的json
        String str = AppSettings.getWatermarkStorage(type);
        // 将json 转为object
        WatermarkStorage storage = new Gson().fromJson(str, WatermarkStorage.class);
        // Bounds are measured from mBackground at call time, so they match whichever background
        // image is currently set.
        RectF boundRect = ViewUtils.getViewBounds(mBackground);
        // When Gson yields null, nothing is added and the list is left as it was; the method only
        // appends and never clears.
        if (storage != null) {
            List<WatermarkStorage.TextBean> textBeans = storage.getTextBeans();
            List<WatermarkStorage.PhotoBean> photoBeans = storage.getPhotoBeans();
            if (textBeans != null && !textBeans.isEmpty()) {
                for (WatermarkStorage.TextBean bean : textBeans) {
                    TextSticker textSticker = WatermarkStorage.TextBean.toTextSticker(bean, boundRect);
                    List<StoreOnlineBean> fLst = fontAdapter.getData();
                    if (fLst != null && !fLst.isEmpty()) {
                        String font = textSticker.getFontName();
                        // Same font lookup as onBeanSelectionChanged: an unknown package name
                        // falls back to the first font in the list.
                        int index = 0;
                        for (StoreOnlineBean bean2 : fLst) {
                            if (bean2 != null && !TextUtils.isEmpty(bean2.getPkgName())
                                    && bean2.getPkgName().equals(font)) {
                                break;
                            }
                            index++;
                        }

                        StoreOnlineBean storeBean;
                        if (index == fLst.size()) {
                            storeBean = fLst.get(0);
                        } else {
                            storeBean = fLst.get(index);
                        }

                        // The typeface is set only if that font is available; otherwise the
                        // sticker keeps whatever toTextSticker gave it.
                        if (storeBean != null && FontHelper.isFontAvailable(storeBean)) {
                            Typeface typeface = FontHelper.getTypeface(storeBean);
                            textSticker.setTypeface(typeface);
                        }
                    }
                    // With needAddAutoData, the sticker's style is reset against the current
                    // background bounds.
                    if (needAddAutoData) {
                        textSticker.resetStyle(boundRect);
                    }
                    beans.add(textSticker);
                }
            }

            // Photo stickers are appended after all text stickers, so a restored list puts texts
            // first whatever the saved order.
            if (photoBeans != null && !photoBeans.isEmpty()) {
                for (WatermarkStorage.PhotoBean bean : photoBeans) {
                    ImageWatermarkBean imageSticker = WatermarkStorage.PhotoBean.toImageWatermark(bean, boundRect, needAddAutoData);
                    if (needAddAutoData) {
                        imageSticker.setBounds(boundRect);
                    }
                    beans.add(imageSticker);
                }
            }
        }
    }

    // download state 2 or 3 counts as true
    public static boolean isPurchased(StoreOnlineBean bean) {
        boolean result = false;
        // The download state is looked up by the font's package name.
        switch (DownloadManager.getInstance().getDownloadState(bean.getPkgName())) {
            case 2:
            case 3:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Runs after the rotate handler has flipped orientation and stored the old layout. It rebuilds
     * the list for the new orientation from saved data and the other list, then shows it in the
     * container.
     */
    class ScreenChangeTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return rebuildForScreenChange(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onScreenChangeDone((List<Sticker>) o);
        }

        protected List<Sticker> rebuildForScreenChange(Object... params) {
            GatedLogger.info(TAG, "task------ ScreenChangeTask");
            try {
                Thread.sleep(500);
                // For the new orientation, bounds are measured once. An empty list is first filled
                // from saved data; then stickers from the other list are merged in and every
                // sticker is re-laid to the new bounds.
                if (orientation == PORTRAIT) {
                    // 切换到竖屏 ： 检测竖屏数据的存在，处理数据
                    if (portraitBound == null) {
                        // 第一次加载
                        portraitBound = ViewUtils.getViewBounds(mBackground);
                    }

                    if (portraitBeans.isEmpty()) {
                        loadBeans(PORTRAIT, portraitBeans, true);

                        // Copying happens whenever landscape has stickers, even after saved
                        // portrait data was loaded; copyBeans then adds only tags not already
                        // present.
                        if (!landBeans.isEmpty()) {
                            // 竖屏是空的，横屏不是空的，copy横屏数据到竖屏，再生成bitmap，再显示
                            GatedLogger.info(TAG, "task------ ScreenChangeTask ------ copy data from land to portrait");
                            copyBeans(landBeans, portraitBeans);

                            GatedLogger.info(TAG, "task------ ScreenChangeTask ------ after copy, portrait reInitData");
                            for (Sticker sticker : portraitBeans) {
                                if (sticker instanceof TextSticker) {
                                    ((TextSticker) sticker).resetStyle(portraitBound);

                                } else if (sticker instanceof ImageWatermarkBean) {
                                    ((ImageWatermarkBean)sticker).setBounds(portraitBound);
                                }
                            }
                        }
                    } else {
                        // portraitBeans 不为空
                        // 1. 需要比较land数据和portrait数据，如果land有portrait没有，将land数据copy到portrait；
                        // 2. 如果portrait有land没有，将portrait移除；
                        // 3. 再将源数据重置(包括bitmap操作)，最后显示
                        GatedLogger.info(TAG, "task------ ScreenChangeTask ------ compare land with portrait, copy if necessary");
                        // A non-empty portrait list is synced with the landscape list: missing
                        // stickers are copied in, and stickers absent from landscape are removed
                        // before everything is re-laid.
                        copyBeans(landBeans, portraitBeans);
                        GatedLogger.info(TAG, "task------ ScreenChangeTask ------ delete data not exist in land");
                        removeMissingBeans(landBeans, portraitBeans);
                        GatedLogger.info(TAG, "task------ ScreenChangeTask ------ portrait reInitData");
                        for (Sticker sticker : portraitBeans) {
                            if (sticker instanceof TextSticker) {
                                ((TextSticker) sticker).resetStyle(portraitBound);

                            } else if (sticker instanceof ImageWatermarkBean) {
                                ((ImageWatermarkBean)sticker).setBounds(portraitBound);
                            }
                        }
                    }

                    // A new list is returned, so the container and portraitBeans are separate list
                    // objects.
                    return new ArrayList<>(portraitBeans);

                } else {
                    // 切换到横屏： 检测横屏数据的存在，处理数据
                    if (landBound == null) {
                        // 第一次加载
                        landBound = ViewUtils.getViewBounds(mBackground);
                    }

                    if (landBeans.isEmpty()) {
                        // 将竖屏的数据copy过来，重新生成数据，并显示
                        // 尝试读取保存的数据
                        loadBeans(LANDSCAPE, landBeans, true);

                        // Unlike the portrait branch, portrait stickers are copied only when
                        // loading saved landscape data produced nothing.
                        if (landBeans.isEmpty() && !portraitBeans.isEmpty()) {
                            // 横屏是空的，竖屏不是空的，copy竖屏数据到横屏，再生成bitmap，再显示
                            GatedLogger.info(TAG, "task------ ScreenChangeTask ------ copy data from portrait to land");
                            copyBeans(portraitBeans, landBeans);

                            GatedLogger.info(TAG, "task------ ScreenChangeTask ------ after copy, land reInitData");
                            for (Sticker sticker : landBeans) {
                                if (sticker instanceof TextSticker) {
                                    ((TextSticker) sticker).resetStyle(landBound);

                                } else if (sticker instanceof ImageWatermarkBean) {
                                    ((ImageWatermarkBean)sticker).setBounds(landBound);
                                }
                            }

                        }
                    } else {
                        // landBeans 不为空
                        // 1. 需要比较portrait数据和land数据，如果portrait有land没有，将portrait数据copy到land；
                        // 2. 如果land有portrait没有，将land移除；
                        // 3. 再将源数据重置(包括bitmap操作)，最后显示
                        GatedLogger.info(TAG, "task------ ScreenChangeTask ------ compare portrait with land, copy if necessary");
                        // Same sync as the portrait branch, with portrait as the source: copy
                        // missing stickers, drop extras, then re-lay to the landscape bounds.
                        copyBeans(portraitBeans, landBeans);
                        GatedLogger.info(TAG, "task------ ScreenChangeTask ------ delete data not exist in portrait");
                        removeMissingBeans(portraitBeans, landBeans);
                        GatedLogger.info(TAG, "task------ ScreenChangeTask ------ land reInitData");
                        for (Sticker sticker : landBeans) {
                            if (sticker instanceof TextSticker) {
                                ((TextSticker) sticker).resetStyle(landBound);

                            } else if (sticker instanceof ImageWatermarkBean) {
                                ((ImageWatermarkBean)sticker).setBounds(landBound);
                            }
                        }
                    }

                    // A new list is returned, so the container and landBeans are separate list
                    // objects.
                    return new ArrayList<>(landBeans);
                }
            } catch (InterruptedException e) {
                // On interruption the task returns null, and onScreenChangeDone then only sets the
                // container bounds.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Sets the container's bound rect before its stickers, measuring it if the background task
         * did not. It then restores the controls from the selected sticker with continueDrag
         * false, so the text dialog is not opened.
         */
        protected void onScreenChangeDone(List<Sticker> beans) {
            hideLoading();

            if (orientation == PORTRAIT) {
                if (portraitBound == null) {
                    portraitBound = ViewUtils.getViewBounds(mBackground);
                }
                mContainerView.setBoundRect(portraitBound);

            } else {
                if (landBound == null) {
                    landBound = ViewUtils.getViewBounds(mBackground);
                }
                mContainerView.setBoundRect(landBound);
            }
            
            if (beans != null && !beans.isEmpty()) {
                mContainerView.setBeans(beans);

                Sticker sticker = mContainerView.getCurrentBean();
                onBeanSelectionChanged(sticker, false);
            }
        }
    }

    /**
     * First time enter watermark setting
     */
    class InitWatermarkTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadWatermarks(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onInitDone((List<Sticker>) o);
        }

        /**
         * Both lists are filled from settings, and the list for the current orientation is
         * returned for display.
         */
        protected List<Sticker> loadWatermarks(Object... params) {
            GatedLogger.info(TAG, "task------ InitWatermarkTask");
            try {
                Thread.sleep(500);
                loadBeans(PORTRAIT, portraitBeans, true);
                GatedLogger.info(TAG, "task------ InitWatermarkTask ------ portrait data " + (portraitBeans.isEmpty() ? "null" : "not null"));
                loadBeans(LANDSCAPE, landBeans, false);
                GatedLogger.info(TAG, "task------ InitWatermarkTask ------ land data " + (landBeans.isEmpty() ? "null" : "not null"));

                // A copy is handed to the container, so the container and this field hold
                // separate list objects.
                return new ArrayList<>((orientation == PORTRAIT) ? portraitBeans : landBeans);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Sets the container's bound rect for the current orientation before any stickers. With
         * stickers, it restores the controls from the selected one; with none, the picker defaults
         * to white.
         */
        protected void onInitDone(List<Sticker> beans) {
            hideLoading();

            if (orientation == PORTRAIT) {
                if (portraitBound == null) {
                    portraitBound = ViewUtils.getViewBounds(mBackground);
                }
                mContainerView.setBoundRect(portraitBound);

            } else {
                if (landBound == null) {
                    landBound = ViewUtils.getViewBounds(mBackground);
                }
                mContainerView.setBoundRect(landBound);
            }

            if (beans != null && !beans.isEmpty()) {
                mContainerView.setBeans(beans);

                Sticker sticker = mContainerView.getCurrentBean();
                onBeanSelectionChanged(sticker, false);

            } else {
                mColorPicker.setColor(Color.WHITE);
            }
        }
    }
}
