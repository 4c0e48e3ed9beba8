/*
 * Settings screen for the video watermark: it reads the enabled flag, size progress, style index
 * and text from AppSettings, fills a horizontal list of three typeface styles and a preview text
 * view, then registers on the default EventBus. Style picks, edited text and enable-state changes
 * arrive as main-thread events that update the preview and mark the settings as changed, while the
 * seek bar scales the preview font. onPause writes the preview's text, size and measured bounds
 * back to AppSettings and renders the watermark on a background thread, but only while the
 * watermark is enabled and something changed. onDestroy unregisters from the bus.
 */
package com.dravelor.recorder.video.watermark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.barlibrary.ImmersionBar;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.bean.WatermarkStyleBean;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.event.StyleSelectEvent;
import com.dravelor.recorder.event.WatermarkChangedEvent;
import com.dravelor.recorder.event.WatermarkContentEvent;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.ui.main.SettingActivity;
import com.dravelor.recorder.utils.TypefaceHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatermarkSettingActivity extends XActivity {
    /**
     * Loaded once from bundled font assets in the static block, shared by all instances, and
     * assigned to the style entries by index.
     */
    public static final Typeface myGirlTypeface;
    public static final Typeface sedgwickTypeface;
    public static final Typeface avenirBlackTypeface;
    /**
     * Preview font size at seek-bar progress 50; see the seek-bar listener for the scaling.
     */
    private final float baseTextSize=15.0F;
    /**
     * Starts the screen without TYPE_KEY, so openedFromSettings ends up false and back uses the
     * default behaviour.
     */
    public static void start(Context context){
        Intent intent=new Intent(context,WatermarkSettingActivity.class);
        context.startActivity(intent);
    }
    /**
     * Mirrors the seek bar's position and is saved to AppSettings in onPause; the nudge code
     * treats 100 as the top value.
     */
    private int progress;
    private ArrayList<WatermarkStyleBean> styleList;
    private boolean watermarkEnabled;
    /**
     * Set by any slider move, style pick or text edit; onPause persists and re-renders only when
     * this is true, then clears it.
     */
    private boolean settingsChanged;
    private WatermarkStyleAdapter styleAdapter;
    /**
     * Intent extra key; any value other than -1 marks the screen as opened from SettingActivity,
     * which changes back navigation.
     */
    public static String TYPE_KEY="TYPE_KEY";
    private boolean openedFromSettings;
    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @BindView(R.id.tv_style)
    TextView mStyleTv;

    @BindView(R.id.tv_size)
    TextView mSizeTv;

    @BindView(R.id.tv_text)
    TextView mTextTv;

    @BindView(R.id.tv_content)
    TextView mContentTv;

    @BindView(R.id.tv_preview)
    TextView mPreviewTv;

    @BindView(R.id.img_switch)
    ImageView mSwitchImg;

    @BindView(R.id.rv_style)
    RecyclerView mRecyclerView;

    @BindView(R.id.seekbar)
    SeekBar mSeekBar;

    @BindView(R.id.tv_example)
    TextView mExampleTv;

    @BindView(R.id.lly_content)
    LinearLayout mContentLayout;

    @BindView(R.id.view_empty)
    View mEmptyView;

    /**
     * Right-hand gap in pixels after each style card in the horizontal list.
     */
    private final int itemSpacing=DensityUtil.dpToPx(10.0f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark_setting_new);
        ButterKnife.bind(this);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // A missing extra yields the default -1, so only an explicit value counts as coming from
        // settings.
        openedFromSettings=this.getIntent().getIntExtra(TYPE_KEY,-1) != -1;
        setupViews();
        TypefaceHelper.applyBold(mTitleTv,mStyleTv
            ,mSizeTv,mTextTv,mContentTv,mPreviewTv);
        // Registered after setupViews, so no event arrives before styleList and styleAdapter
        // exist.
        EventBus.getDefault().register(this);
    }
    private void setupViews(){
        watermarkEnabled=AppSettings.isWatermarkOpen();
        this.progress=AppSettings.getWatermarkSizeProgress();
        // Applies the same disabled look as updateSwitchState(false): a dimmed content block at
        // 10% opacity and a visible empty view; when enabled, the views stay as inflated.
        if (!watermarkEnabled){
            mSwitchImg.setImageDrawable(getDrawable(R.drawable.icon_setting_button_off));
            mContentLayout.setAlpha(0.1f);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        styleAdapter=new WatermarkStyleAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right=itemSpacing;
            }
        });
        mRecyclerView.setAdapter(styleAdapter);
        // The stored index selects an entry in styleList by position, so it must be 0, 1 or 2; any
        // other value makes get throw.
        final int style=AppSettings.getWatermarkStyle();
        styleList=new ArrayList<>();
        WatermarkStyleBean styleOne=new WatermarkStyleBean(R.drawable.style1_preview,getString(R.string.style) +" 1",avenirBlackTypeface,false);
        styleList.add(styleOne);
        WatermarkStyleBean styleTwo=new WatermarkStyleBean(R.drawable.style2_preview,getString(R.string.style)+" 2",myGirlTypeface,false);
        styleList.add(styleTwo);
        WatermarkStyleBean styleThree=new WatermarkStyleBean(R.drawable.style3_preview,getString(R.string.style)+" 3",sedgwickTypeface,false);
        styleList.add(styleThree);
        // Exactly one entry is marked chosen before the list reaches the adapter.
        styleList.get(style).setIsChoose(true);
        styleAdapter.addData(styleList);
        mContentTv.setText(AppSettings.getWatermarkContent());
        mExampleTv.setText(mContentTv.getText().toString());
        mExampleTv.setTypeface(styleList.get(style).getTypeface());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                WatermarkSettingActivity.this.progress=progress;
                // Size scales linearly with progress: 0 gives 0.5 × 15 = 7.5, 50 gives 15 and 100
                // gives 22.5; every call also marks the settings changed, including calls from
                // setProgress in code.
                mExampleTv.setTextSize((progress+50)/100f * baseTextSize);
                settingsChanged=true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @Instrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only reports the stop to the GrowingIO analytics agent; no setting changes here.
                VdsAgent.onStopTrackingTouch(this, seekBar);
            }
        });
        // setProgress calls onProgressChanged only when the value differs from the current one, so
        // if the stored value matches, the preview size is not applied yet; the delayed nudge
        // below makes sure the listener runs.
        mSeekBar.setProgress(progress);
        // force update.
        WatermarkSettingActivity.this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // progress is the activity field, which the listener updates after each
                // setProgress. With stored 40 the calls set 41, then 41 - 1 = 40; with 100 they
                // set 99, then 99 + 1 = 100. Either way the bar ends where it began and the
                // listener has run twice, which also sets settingsChanged.
                if (progress + 1 <= 100){
                    mSeekBar.setProgress(progress + 1);
                    mSeekBar.setProgress(progress - 1);
                } else {
                    mSeekBar.setProgress(progress - 1);
                    mSeekBar.setProgress(progress + 1);
                }
            }
        },50);
    }
    @OnClick({R.id.tv_content,R.id.img_switch,R.id.img_close,R.id.view_empty})
    void onViewClick(View v){
        switch (v.getId()){
            case R.id.img_close:
                onBackPressed();
                break;
            case R.id.img_switch:
                // Enabling also records through SettingsStore that the watermark has been used;
                // disabling leaves that record untouched.
                if (!watermarkEnabled){
                    AppSettings.setWatermarkOpen(true);
                    this.watermarkEnabled=true;
                    updateSwitchState(true);
                    SettingsStore.setWatermarkUsed(true);
                }else {
                    AppSettings.setWatermarkOpen(false);
                    this.watermarkEnabled=false;
                    updateSwitchState(false);
                }
                break;
            case R.id.tv_content:
                // The popup gets the current text and is shown only while the activity is not
                // finishing; any failure while showing it is printed and swallowed so the screen
                // stays open.
                WatermarkTextPopup popup=new WatermarkTextPopup(this,mContentTv.getText().toString());
                if (!isFinishing()){
                    try {
                        popup.toggle(mContentLayout);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateSwitchState(boolean enabled){
        if (!enabled){
            mSwitchImg.setImageDrawable(getDrawable(R.drawable.icon_setting_button_off));
            mContentLayout.setAlpha(0.1f);
            mEmptyView.setVisibility(View.VISIBLE);
        }else {
            mSwitchImg.setImageDrawable(getDrawable(R.drawable.icon_setting_button_on));
            mContentLayout.setAlpha(1f);
            mEmptyView. setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
      public void onItemSelect(StyleSelectEvent event){
        // Clears every choice and then marks the event's position, so exactly one entry stays
        // chosen; the position must index styleList.
        for (WatermarkStyleBean bean:styleList){
            bean.setIsChoose(false);
        }
        styleList.get(event.getPosition()).setIsChoose(true);
        // The adapter's list is emptied and refilled with the same beans to carry the new chosen
        // flags.
        styleAdapter.getData().clear();
        styleAdapter.addData(styleList);
        mExampleTv.setTypeface(styleList.get(event.getPosition()).getTypeface());
        //force update.
        WatermarkSettingActivity.this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progress + 1 <= 100){
                    mSeekBar.setProgress(progress + 1);
                    mSeekBar.setProgress(progress - 1);
                } else {
                    mSeekBar.setProgress(progress - 1);
                    mSeekBar.setProgress(progress + 1);
                }
            }
        },20);
        // The style index is saved at once, while size and text wait for onPause.
        AppSettings.setWatermarkStyle(event.getPosition());
        settingsChanged=true;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWatermarkContentEdited(WatermarkContentEvent event){
        // Both views get the text; onPause saves the preview's copy.
        mContentTv.setText(event.getContent());
        mExampleTv.setText(event.getContent());
        settingsChanged=true;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWatermarkStatusChange(WatermarkChangedEvent event){
        // The flag is re-read from AppSettings rather than taken from the event; writing the same
        // value back leaves the setting as it was, so only the switch look and the used flag
        // follow it.
        watermarkEnabled=AppSettings.isWatermarkOpen();
        if (watermarkEnabled){
            AppSettings.setWatermarkOpen(true);
            updateSwitchState(true);
            SettingsStore.setWatermarkUsed(true);
        }else {
            AppSettings.setWatermarkOpen(false);
            updateSwitchState(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    static {
        // Runs at class load, so AppContext must already hold the application context; a missing
        // asset makes createFromAsset throw and the class fails to initialise.
        myGirlTypeface=Typeface.createFromAsset(AppContext.getAppContext().getAssets(),"fonts/MyGirlIsRetroDEMO.ttf");
        sedgwickTypeface=Typeface.createFromAsset(AppContext.getAppContext().getAssets(),"fonts/SedgwickAveDisplay-Regular.ttf");
        avenirBlackTypeface=Typeface.createFromAsset(AppContext.getAppContext().getAssets(),"fonts/Avenir-Black.otf");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While disabled, or with no change since the last save, a pause writes nothing.
        if (watermarkEnabled){
            if (this.settingsChanged){
                AppSettings.setWatermarkSizeProgress(this.progress);
                AppSettings.setWatermarkContent(mExampleTv.getText().toString());
                // Stores the pixel text size and the preview's width and height as laid out at
                // pause time.
                AppSettings.setWatermarkTextSize(mExampleTv.getTextSize());
                AppSettings.setWatermarkTextWidth(mExampleTv.getWidth());
                AppSettings.setWatermarkTextHeight(mExampleTv.getHeight());
                // The two renderWatermark calls differ only in the final flag and run on the pool,
                // off the main thread.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        WatermarkRenderer.renderWatermark(mExampleTv.getText().toString(),AppSettings.getWatermarkStyle(),mExampleTv.getTextSize()
                            ,true);
                        WatermarkRenderer.renderWatermark(mExampleTv.getText().toString(),AppSettings.getWatermarkStyle(),mExampleTv.getTextSize()
                            ,false);
                    }
                });
                // Cleared right after the work is queued, so a later pause with no new changes
                // skips it.
                settingsChanged=false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from settings, back starts SettingActivity again and finishes this screen
        // instead of popping the stack.
        if (openedFromSettings){
            SettingActivity.start(this);
            finish();
        }else {
            super.onBackPressed();
        }
    }
}
