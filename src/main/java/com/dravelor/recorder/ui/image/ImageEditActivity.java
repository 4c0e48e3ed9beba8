/*
 * Loads one image from the launching intent, decodes it off the main thread and lets the user
 * crop, doodle on or erase parts of it one tool at a time before saving a JPEG copy. The current
 * image is held in cameraDrawable, and every tool view reads from it. confirmEdit swaps in the
 * tool's output, while cancelEdit drops it. selectTool opens a tool by hiding the top bar, sliding
 * in the inside bar and the tool's own bar, and setViewsForTool decides which of the crop, doodle,
 * eraser and GPU views is visible. Saving runs a background task and finishes the activity once
 * the media scan reports back; exit and back ask first when edits exist.
 */
package com.dravelor.recorder.ui.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;

import com.jaeger.library.StatusBarUtil;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImage;
import com.ox.graffiti.GraffitoView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.interstitial.FullScreenAdHelper;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.EditDoneEvent;
import com.dravelor.recorder.event.FileDeletedEvent2;
import com.dravelor.recorder.floatmenu.brush.BrushMenuController;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.image.model.BitmapBean;
import com.dravelor.recorder.image.util.ImageQuery;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.tracker.DelayedAction;
import com.dravelor.recorder.ui.ScreenShotsFragment;
import com.dravelor.recorder.ui.image.eraser.EraserBgView;
import com.dravelor.recorder.ui.image.eraser.ImageEraserView;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.MediaScanner;
import com.dravelor.recorder.utils.SerialExecutor;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.container.emoji.OnStickerActionListener;
import com.dravelor.recorder.video.container.emoji.StickerManager;
import com.dravelor.recorder.video.container.emoji.StickerState;
import com.dravelor.recorder.video.container.emoji.ui.LoadingView;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Single click handler for exit, save, the inside bar's cancel and confirm, and tool buttons; any
 * id not matched is treated as a tool id and passed to selectTool.
 */
public class ImageEditActivity extends MediaEditBaseActivity implements View.OnClickListener, CanvasEditEmojiView.StickerEditListener, MagazineCallback  {
    /**
     * Read from app resources when the class loads, so AppContext must already be set up by then;
     * it is the distance animateCover slides coverLayout up or down.
     */
    public static final float selectBarHeight = AppContext.getAppContext().getResources().getDimension(R.dimen.image_eidt_select_bar_height);
    /**
     * Replaced with a new animator on every animateCover call; only the latest one is referenced.
     */
    ObjectAnimator animator;
    private View coverLayout;
    private ImageView backgroundImage;

    private AnimationCropImageView cropImageView;

    private GraffitoView graffitiView;

    private LoadingView loadingView;

    private ViewGroup bottomOperationView;

    private LinearLayout bottomLayout;

    private ViewGroup editOperationView;

    /**
     * First decoded bitmap, set in the background task and never replaced by confirmEdit, so the
     * reset tool can always rebuild the image from it.
     */
    private Bitmap originalBitmap;

    /**
     * 操作按钮栏
     */
    private BottomInsideBarView bottomInsideBar;
    /**
     * Shows the current image while no tool is active; fitImageToScreen and fitCropImage size it
     * so it lines up with coverImage and the eraser view.
     */
    private AdjustGPUImageView gpuImageView;
    private Bitmap previewBitmap;
    /**
     * Shown in place of imageContent while coverLayout slides; animateCover and the delayed step
     * in onCreate swap the visibility of the two.
     */
    private ImageView coverImage;

    private Animation topOutAnimation;

    private Animation topInAnimation;

    private ProgressBar loadingProgress;

    private EraserBgView eraserBgView;

    private EraserBarView eraserBar;
    private CropBarView cropBar;

    private TextView progressText;

    private RelativeLayout contentLayout;

    private Handler handler;

    private ImageView saveButton,exitButton;

    /**
     * Set only when an eraser confirm produced a bitmap different from the current one.
     */
    private boolean eraserApplied;

    /**
     * Each flag is set only when that tool's confirm actually replaced the current bitmap, unlike
     * edited, which any confirm sets.
     */
    private boolean cropEdited, doodleEdited;


    private StickerSettingTopView settingTopView;


    private ImageEraserView eraserView;
    private BitmapBean bitmapBean;
    private Bitmap tempBitmap;
    private CameraDrawable cameraDrawable;

    private DoodleBarView doodleBar;

       /** 判断是否为外部请求编辑图片 */
    private boolean fromExternal = false;

    /**
     * 当前激活的工具
     */
    private int currentTool = -1;

    private boolean saveRequested = false;

    private boolean directFinish = false;

    /** 保存前是否压缩图片 */
    private boolean compressOnSave = false;

    private String callerPackage, imagePath;


    /**
     * Result of ZoomableView.checkFormat on the resolved path, stored once in onCreate.
     */
    private boolean isSupportedFormat;

    private int selectedPosition = -1;
    private int previousPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ImageLoader is set up before anything below that may load images.
        super.onCreate(savedInstanceState);
        ImageLoader.init();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // ACTION_SEND carries the image in EXTRA_STREAM; every other action, and a SEND
            // without that extra, falls back to the intent data.
            Uri uri = null;
            String action = intent.getAction();
            if (action != null && Intent.ACTION_SEND.equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                    uri = extras.getParcelable(Intent.EXTRA_STREAM);
                }
            }
            if (uri == null) {
                uri = intent.getData();
            }
            // Without a URI there is nothing to edit, so the activity closes before any layout is
            // inflated.
            if (uri == null) {
                finish();
                return;
            }
           
            // Only SEND and EDIT count as external. The action set by launch() is neither, so
            // in-app launches keep fromExternal false.
            if(action != null){
                if(action.equals(Intent.ACTION_SEND)){
                    fromExternal = true;
                } else if (action.equals(Intent.ACTION_EDIT)) {
                    fromExternal = true;
                }
            }
            try {
                if (fromExternal) {
                	// Both branches query the bean the same way; only the in-app path then copies
                	// the "degree" extra, which defaults to 0 when absent.
                	this.bitmapBean = ImageQuery.queryBean(this, uri);
                } else {
                	this.bitmapBean = ImageQuery.queryBean(this, uri);
                    if (bitmapBean != null){
                    	this.bitmapBean.degree = intent.getIntExtra("degree", 0);
                    }
                }

                // A null bean or one with type 4 closes the activity without inflating the layout.
                if (bitmapBean != null && bitmapBean.type != 4) {
                	this.imagePath = bitmapBean.path;
                	this.isSupportedFormat = ZoomableView.checkFormat(imagePath);
                	// The layout has to be set before initViews, because initViews looks up every
                	// view by id.
                	setContentView(R.layout.activity_image_edit);
                	initViews();

                    // Decoding can be slow for large images, so it runs off the main thread while
                    // the loading view covers the screen.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // getLoadingView also makes the mask view consume all touches.
                            getLoadingView().show();
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            // cameraDrawable and originalBitmap start out sharing the same bitmap;
                            // later confirms replace cameraDrawable but leave originalBitmap for
                            // reset.
                            cameraDrawable = new CameraDrawable(getResources(),
                                    ImageQuery.decode(bitmapBean));
                            originalBitmap = cameraDrawable.getBitmap();

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void param) {
                           super.onPostExecute(param);
                           getLoadingView().hide();
                            // A failed decode or a missing crop view shows a toast and closes the
                            // editor, and nothing after this runs.
                            if (cameraDrawable == null || cameraDrawable.getBitmap() == null
                                    || cropImageView == null) {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.image_edit_image_load_failed_tips),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                                                                                
                            } else {
                                // The activity can be destroyed while decoding, so UI work stops
                                // here in that case.
                                if (isDestroyed()) {
                                    return;
                                }
                                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                                // Sizes the GPU view, cover and eraser view to the image's aspect
                                // ratio before any of them receive the bitmap.
                                fitImageToScreen();
                                // Posting lets the new layout params take effect before the three
                                // views are given the bitmap.
                                gpuImageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        cropImageView.setImageDrawable(cameraDrawable);
                                        gpuImageView.setImage(cameraDrawable.getBitmap());
                                        coverImage.setImageBitmap(cameraDrawable.getBitmap());
                                        // Click handlers are attached only once the image is in
                                        // place; onClick also returns early while cameraDrawable
                                        // has no usable bitmap.
                                        setListeners();
                                        // After 120 ms the live content is hidden and coverImage
                                        // is shown, which is the idle state that animateCover
                                        // later flips when a tool opens.
                                        ThreadPool.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isDestroyed()) {
                                                    return;
                                                }
                                                // imageContent can be null if initViews never ran,
                                                // for example when the bean check above finished the
                                                // activity.
                                                if (imageContent == null) {
                                                    return;
                                                }

                                                imageContent.setVisibility(View.INVISIBLE);
                                                coverImage.setVisibility(View.VISIBLE);
                                                backgroundImage.setImageBitmap(previewBitmap);
                                            }
                                        }, 120L);
                                    }
                                });

                               
                            }
                        }
                    }.execute();
                } else {
                    finish();
                }
            } catch (Throwable e) {
                // Any failure while querying or inflating is printed, and the activity stays in
                // whatever state it had reached.
                e.printStackTrace();
            }
        }

        // Runs even when finish() was called above, since finish only schedules the close.
        pathList = new ArrayList<String>();

        //初始化广告
        System.gc();

        // The full-screen ad is loaded only when in-app ads are enabled; exitEditor checks the
        // same flag before showing it.
        if (FrequencyManager.getInstance().isInappAdEnabled()) {
            interstitialAd = new FullScreenAdHelper("recordSuccess");
            interstitialAd.load(this);
        }
        StatisticsReporter.reportGrowing("photoeditshow");
    }

    private List<String> pathList;


    private void initViews() {
        // Resets the active tool and binds every view; called once from onCreate, right after
        // setContentView.
        currentTool = -1;
        coverLayout = findViewById(R.id.layout_cover);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        topLayout = findViewById(R.id.rl_top_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        bottomTab = findViewById(R.id.bottom_tab);
        imageContent = findViewById(R.id.image_content);
        editOperationView = (ViewGroup) findViewById(R.id.edit_operation_view);
        bottomOperationView = (ViewGroup) findViewById(R.id.bottom_operation_view);
        cropImageView = (AnimationCropImageView) findViewById(R.id.imageview);
        graffitiView = (GraffitoView) findViewById(R.id.graffitoview);
        gpuImageView = (AdjustGPUImageView) findViewById(R.id.gpuimageview);
        // A transparent background lets backgroundImage show around the fitted image.
        gpuImageView.setBackgroundColor(Color.TRANSPARENT);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_outside);
        exitButton = (ImageView) findViewById(R.id.exit);
        saveButton = (ImageView) findViewById(R.id.save);
        otherBar = (OtherBarView) findViewById(R.id.other_layout);
        otherBar.setOnClickListener(this);
        progressLayout = findViewById(R.id.progress_layout);

        progressText = (TextView) findViewById(R.id.progress_tv);

        TypefaceHelper.applyBold(((TextView) findViewById(R.id.edit_title)));

        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

        eraserView = (ImageEraserView) findViewById(R.id.eraser_view);
        eraserBgView = (EraserBgView) findViewById(R.id.eraser_bg_view);
        // The eraser draws against its paired background view, so the two must be linked before
        // the eraser is used.
        eraserView.setEraserBgView(eraserBgView);

        //初始化贴纸管理器
        StickerState.state = 1;
        // The global StickerState.state is set before the sticker manager is built.
        emojiManager = new StickerManager(this);
        emojiManager.setOnStickerActionListener(new OnStickerActionListener() {
            @Override
            public void onStickerAction() {
            }
        });
        
        handler = new Handler();
        // Needs progressLayout and progressText bound above, because setStatusBarStyle null-checks
        // and tints them.
        setStatusBarStyle();
    }


    private void setListeners() {
        exitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Returning false leaves every touch on the GPU view to its parent and other listeners.
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        onLayoutReady();

    }

    private void onLayoutReady() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action) && (action.equals("com.photolab.camera.action.PICK_TO_ADD_STICKER_EDIT"))) {
                callerPackage = intent.getStringExtra("com.photolab.camera.extra.PACKAGE_NAME");
                TextUtils.isEmpty(callerPackage);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("bean", bitmapBean);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	try {
    		super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
		}

        bitmapBean = savedInstanceState.getParcelable("bean");

        if (bitmapBean == null || bitmapBean.type == 4) {
            finish();
            return;
        }

        // An OutOfMemoryError leaves cameraDrawable as it was, so a fresh instance with nothing
        // decoded falls through to finish() below.
        try {
            cameraDrawable = new CameraDrawable(getResources(), ImageQuery.decode(bitmapBean));
        } catch (OutOfMemoryError e) {
        }

        if (cameraDrawable != null && cameraDrawable.getBitmap() != null) {
            cropImageView.setImageDrawable(cameraDrawable);
            setConfirmEnabled(true);
            refreshPreview();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores every click until a live, unrecycled bitmap is loaded, which also covers the
        // window while the background decode is still running.
        if (cameraDrawable == null || cameraDrawable.getBitmap() == null || cameraDrawable.getBitmap().isRecycled()) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.exit) {
            // Unsaved edits get the discard/save dialog first; otherwise the editor exits straight
            // away, which may show an ad.
            if (edited) {
                showExitDialog();
            } else {
                exitEditor();
            }

        } else if (id == R.id.save) {
            if (edited || compressOnSave) {
                if(cameraDrawable != null){
                    StatisticsReporter.reportGrowing("editsaveclick", "entrance", "photo");
                    // Disabling the button first keeps a second tap from starting another save
                    // task.
                    saveButton.setEnabled(false);
                    // Asks the screenshot list to reload when it next resumes, so the saved file
                    // shows up.
                    ScreenShotsFragment.shouldRefreshOnResume = true;
                    String savePath = RecordPaths.getSaveDir();
                    String fileName;
                    if (compressOnSave || saveRequested) {
                    } else {
                    }
                    // Together with the outer check this reduces to edited alone: with edited
                    // false and compressOnSave true the outer test passes but this one fails, so
                    // no task starts.
                    if(edited || !compressOnSave){
                        // US locale keeps the timestamp digits ASCII on every device; the result
                        // is the date, an underscore, the time, then "_edited.jpg".
                        fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_edited.jpg";
                        saveTask = createSaveTask();
                        saveTask.execute(savePath, fileName);
                    }
                }            
            }
        } else if (id == R.id.cancel) {
            this.cancelEdit();
        } else if (id == R.id.confirm) {
            this.confirmEdit();
        } else {
            this.selectTool(id);
        }
    }

    /**
     * 取消编辑操作
     */
    private void cancelEdit() {
        // Crop changes nothing until it is confirmed; a rotate or flip in the crop view is undone
        // by showing the current image again.
        if(currentTool == R.id.crop){
            cropImageView.setImageDrawable(cameraDrawable);
        }else{
            // The doodle and eraser views hold unconfirmed strokes, so they are cleared here to
            // start empty next time.
            if(currentTool == R.id.doodle){
                graffitiView.reset();
            }else if(currentTool == R.id.op_eraser){
                eraserView.reset();
                getEraserBar().resetState();
            }
        }
        // The tool is cleared before setViewsForTool so the idle layout comes back, with the crop
        // and GPU views visible.
        currentTool = -1;
        showTopBar();
        hideOperationBar();
        setViewsForTool(currentTool);
        // The save button follows edited, so cancelling after an earlier confirm keeps saving
        // available.
        if(edited){
            setSaveEnabled(true);
        }else{
            setSaveEnabled(false);
        }

    }

    private void confirmEdit() {
        // Each branch takes the tool's output. If it is non-null and differs from the current
        // bitmap, it becomes a new CameraDrawable; otherwise the current drawable is shown again.
        if(this.currentTool == R.id.crop) {
            // The resize is posted and runs only after this method has set the new drawable, so it
            // measures the cropped image.
            fitCropImage();
            Bitmap cropped = cropImageView.getCroppedImage();
            if (cropped != null && cropped != cameraDrawable.getBitmap()) {
                // The cropped bitmap is copied before wrapping, and that copy is what the editor
                // keeps.
                Bitmap bitmap = ImageQuery.copy(cropped);
                CameraDrawable dr = new CameraDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(dr);
                if (this.cameraDrawable != null) {
                }
                this.cameraDrawable = dr;
                this.cropEdited = true;
            }else {
                cropImageView.setImageDrawable(cameraDrawable);
            }
            // Set even when the crop returned the same bitmap, so confirming alone turns on save
            // and the exit dialog.
            edited = true;
            
             StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "photo_edit_1012");
        }else if(currentTool == R.id.doodle) {

            // The doodle view returns the image with its strokes drawn in; a null result keeps the
            // current image.
            Bitmap scrawlBm = graffitiView.getContentBitmap();

            {
                if(scrawlBm != null && scrawlBm !=cameraDrawable.getBitmap()){
                    CameraDrawable dr = new CameraDrawable(getResources(), scrawlBm);
                    cropImageView.setImageDrawable(dr);
                    if(cameraDrawable != null){
                    }
                    cameraDrawable = dr;
                    this.doodleEdited = true;
                }else {
                    cropImageView.setImageDrawable(cameraDrawable);
                }
                // Cleared after every confirm so the next doodle session starts from the new
                // current bitmap.
                graffitiView.reset();
            }
            edited = true;
            
           
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "photo_edit_1022");
        }else if(currentTool == R.id.op_eraser) {
            // The eraser's result bitmap becomes the current image when it differs from it.
            Bitmap eraserDestBitmap = eraserView.getDestBitmap();
            if(eraserDestBitmap != null && eraserDestBitmap !=cameraDrawable.getBitmap()){
                CameraDrawable dr = new CameraDrawable(getResources(), eraserDestBitmap);
                cropImageView.setImageDrawable(dr);
                cameraDrawable = dr;
                eraserApplied = true;
            }else {
                cropImageView.setImageDrawable(cameraDrawable);
            }
            // Both the eraser view and its bar are reset so reopening the tool shows no leftover
            // state.
            eraserView.reset();
            getEraserBar().resetState();
            edited = true;
            
        }
        // Clearing the tool before refreshPreview sends it down the GPU branch, so the GPU view is
        // reloaded with the confirmed bitmap.
        currentTool = -1;
        setViewsForTool(currentTool);
        refreshPreview();
        showTopBar();
        hideOperationBar();
        currentTool = -1;

        // edited is true after any tool confirm, so save ends up enabled whenever one of the three
        // tools was active.
        if (edited) {
            setSaveEnabled(true);
        } else {
            setSaveEnabled(false);
        }

    }


    /**
     * 绑定所有不同按钮所对应的编辑依附栏
     */
    private void selectTool(int toolId) {

        // Tapping the tool that is already open does nothing, which also keeps its bars from
        // animating twice.
        if (currentTool == toolId) {
            return;
        }
        this.currentTool = toolId;
        if(currentTool == R.id.crop){
            // Shows the inside bar with the crop title; the crop title takes -1 as its second
            // argument, as every caller here does.
            this.updateEraserSize(R.string.image_edit_crop,
                    -1);
            // Turning confirm off and then on leaves it enabled, so crop can be confirmed at once.
            setConfirmEnabled(false);
            setConfirmEnabled(true);
            
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "photo_edit_1011");
        }else if(currentTool == R.id.doodle){
            this.updateEraserSize(R.string.image_edit_doodle, -1);
            // Confirm stays disabled until the doodle bar's state listener reports a change
            // through setConfirmEnabled.
            setConfirmEnabled(false);
            
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "photo_edit_1021");
        }else if(currentTool == R.id.reset){
            // 恢复为原图
            cameraDrawable = new CameraDrawable(getResources(), originalBitmap);
            // Reset rebuilds the current image from originalBitmap in the crop, GPU and cover
            // views in one step, with no tool UI opened.
            cropImageView.setImageDrawable(cameraDrawable);
            // The GPU view's old image is cleared before it is given the original bitmap.
            gpuImageView.getGPUImage().deleteImage();
            if(cameraDrawable != null && cameraDrawable.getBitmap() != null && !cameraDrawable.getBitmap().isRecycled()) {
                gpuImageView.setImage(cameraDrawable.getBitmap());
            }
            coverImage.setImageDrawable(cameraDrawable);
            setSaveEnabled(false);
        }else if(currentTool == R.id.op_eraser){
            this.updateEraserSize(R.string.image_edit_eraser, -1);
            // Eraser confirm starts disabled like doodle; the eraser bar is told about this
            // activity in getEraserBar.
            setConfirmEnabled(false);
        }

        if(currentTool != R.id.reset){
            // currentTool is already set, so refreshPreview loads the current bitmap into this
            // tool's own view.
            showToolBar(this.currentTool);
            refreshPreview();
            hideTopBar();
            showOperationBar();
        } else {
            // Reset is done at once; clearing the tool lets the next reset tap run again.
            currentTool = -1;
        }

        
    }

    private void fitCropImage(){
        // Posted so it runs after the crop view has laid out its new drawable; otherwise the
        // display size could still reflect the old image.
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                float[] size = getDisplaySize(cropImageView);
                // A zero width or height means the crop view has not measured its drawable yet, so
                // sizing falls back to the aspect-ratio fit.
                if(size[0] == 0 || size[1] == 0){
                    fitImageToScreen();
                }else{
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)gpuImageView.getLayoutParams();
                    // Uses the crop view's on-screen size, for example 2000x1000 bounds at scale
                    // 0.5 gives 1000x500, so the GPU view, cover and eraser match the cropped
                    // image.
                    lp.width = (int)size[0];
                    lp.height = (int)size[1];
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    gpuImageView.setLayoutParams(lp);
                    setCoverSize((int)size[0],(int)size[1]);
                    eraserView.setDisplaySize((int)size[0], (int)size[1]);
                }
            }
        });
    }

    /**
     * Fits the image inside the area left after margins and bars while keeping its aspect ratio,
     * and applies that size to the three overlapping views.
     */
    private void fitImageToScreen() {
        Resources res = getResources();
        int imageWidth = cameraDrawable.getBitmap().getWidth();
        int imageHeight = cameraDrawable.getBitmap().getHeight();
        // The available area is the screen width minus both side margins, and the screen height
        // minus both top margins and the two bottom bar heights.
        int showWidth = ImageQuery.screenWidth - res.getDimensionPixelSize(R.dimen.image_edit_margin_left) * 2;
        int showHeight = ImageQuery.screenHeight - res.getDimensionPixelSize(R.dimen.image_edit_margin_top) * 2 -
                res.getDimensionPixelSize(R.dimen.image_edit_bottom_bar_height) - res.getDimensionPixelSize(R.dimen.image_eidt_bottom_height);
        float imageRatio = imageWidth * 1.0f / imageHeight;
        float showRatio = showWidth * 1.0f / showHeight;
        // With 1000x1500 available (ratio 0.667) and a 2000x1000 image (ratio 2.0), width is the
        // limit: height = 1000/2000*1000 + 0.5 = 500. A 1000x3000 image (0.333) is height-limited,
        // so width = 1500/3000*1000 = 500.
        if (imageRatio >= showRatio) {
            showHeight = (int) (showWidth * 1.0f / imageWidth * imageHeight + 0.5f);
        } else {
            showWidth = (int) (showHeight * 1.0f / imageHeight * imageWidth + 0.5f);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)gpuImageView.getLayoutParams();
        lp.width = showWidth;
        lp.height =  showHeight;
        // -1 is RelativeLayout.TRUE, so the view stays centred in its parent at the new size.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        gpuImageView.setLayoutParams(lp);
        // The cover and eraser view get the same size, so the cover lines up with the GPU view
        // during animations and erasing maps onto the same pixels.
        setCoverSize(showWidth, showHeight);
        eraserView.setDisplaySize(showWidth, showHeight);
    }

    private void setCoverSize(int width, int height){
        // Keeps coverImage centred and the same size as the GPU view, so swapping the two shows no
        // jump.
        RelativeLayout.LayoutParams coverLp = (RelativeLayout.LayoutParams)coverImage.getLayoutParams();
        coverLp.width = width;
        coverLp.height = height;
        coverLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        coverImage.setLayoutParams(coverLp);
    }

    private void setSaveEnabled(boolean enable){
        // The icon is swapped along with the enabled state so the button looks disabled when it
        // is.
        if(enable){
            saveButton.setEnabled(true);
            saveButton.setImageResource(R.drawable.edit_icon_save_on);
        }else{
            saveButton.setEnabled(false);
            saveButton.setImageResource(R.drawable.edit_icon_save_off);
        }
    }

    /**
     * 设置确认按钮是否可用
     * */
    public void setConfirmEnabled(boolean enable) {
        // Does nothing until the inside bar has been inflated.
        if (bottomInsideBar != null) {
            bottomInsideBar.setConfirmEnable(enable);
        }
    }

    /**
     * 切换编辑栏
     */
    public void switchBottomBar(final boolean showEdit, int type) {
        // showEdit true brings back the main bottom layout; false shows the inside bar with the
        // given type. Each case animates only when its target is hidden; otherwise only the type
        // is updated.
        if (bottomInsideBar == null) {
            initBottomInsideBar();
        }

        if (showEdit && bottomLayout.getVisibility() == View.GONE) {
        	// 切换为编辑主界面,需要隐藏底部操作栏
            bottomLayout.setVisibility(View.VISIBLE);
            bottomInsideBar.setVisibility(View.GONE);
            bottomLayout.startAnimation(getBottomInAnimation());
            bottomInsideBar.startAnimation(getTopOutAnimation());
        } else if (!showEdit && bottomInsideBar.getVisibility() == View.GONE) {
        	// 切换为操作主界面,需要隐藏编辑栏界面
            bottomInsideBar.setType(type);
            bottomInsideBar.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            bottomLayout.startAnimation(getBottomOutAnimation());
            bottomInsideBar.startAnimation(getTopInAnimation());
        }else if(!showEdit) {
            bottomInsideBar.setType(type);
        }
    }


    /**
     * 设置操作栏类型
     */
    public void updateEraserSize(int current, int total){
        // Sets the inside bar's title from the string resource and total, switches it to type 1,
        // then shows it through switchBottomBar.
        if (bottomInsideBar == null) {
            initBottomInsideBar();
        }
        bottomInsideBar.setTitle(current, total);
        bottomInsideBar.setType(1);
        switchBottomBar(false, 1);
    }

    private void initBottomInsideBar() {
        // A ViewStub can be inflated only once; every caller checks bottomInsideBar for null
        // first, so this runs a single time.
        ViewStub bottomInsideBarStub = (ViewStub)findViewById(R.id.bottom_layout_inside_stub);
        bottomInsideBar = (BottomInsideBarView)bottomInsideBarStub.inflate();
        // Cancel and confirm clicks on the inside bar reach onClick and are dispatched by id.
        bottomInsideBar.setOnClickListener(this);
    }

    private Animation bottomInAnimation;
    private Animation bottomOutAnimation;
    /**
     * Each animation is loaded once and cached; calling reset on later calls makes a reused
     * animation start again from the beginning.
     */
    public Animation getBottomInAnimation() {
        if (bottomInAnimation == null) {
            bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        } else {
            bottomInAnimation.reset();
        }
        return bottomInAnimation;
    }

    public Animation getBottomOutAnimation() {
        if (bottomOutAnimation == null) {
            bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        } else {
            bottomOutAnimation.reset();
        }
        return bottomOutAnimation;
    }

    public Animation getTopInAnimation() {
        if (topInAnimation == null) {
            topInAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
        } else {
            topInAnimation.reset();
        }
        return topInAnimation;
    }

    public Animation getTopOutAnimation() {
        if (topOutAnimation == null) {
            topOutAnimation = AnimationUtils.loadAnimation(this, R.anim.top_out);
        } else {
            topOutAnimation.reset();
        }
        return topOutAnimation;
    }

    public float[] getDisplaySize(AnimationCropImageView imageView){
        // Multiplies the drawable's bounds by the image matrix scale to get its on-screen size;
        // without a drawable both values stay 0, which fitCropImage treats as "not measured".
        float[] sizes = {0.0f,0.0f};
        Drawable mDrawable = imageView.getDrawable();
        if (mDrawable != null) {
            Rect mRect = mDrawable.getBounds();
            int mWidth = mRect.width();
            int mHeight = mRect.height();
            Matrix mMatrix = imageView.getImageMatrix();
            float[] mValues = new float[10];
            mMatrix.getValues(mValues);
            sizes[0] = mWidth * mValues[Matrix.MSCALE_X];
            sizes[1] = mHeight * mValues[Matrix.MSCALE_Y];
        }
        return sizes;
    }


    /**
     * Set by confirmEdit and read by onClick and onKeyUp to decide whether to save and whether to
     * ask before leaving.
     */
    private boolean edited = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed here; other keys get the superclass result.
        boolean finish = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the doodle tool open, back first closes a visible brush popup, then a visible
            // eraser popup, before asking about leaving.
            if(currentTool == R.id.doodle && doodleBar != null){
                View brushPopup = doodleBar.getBrushesPopupView();
                View erasePopup = doodleBar.getEraserPopupView();
                if(brushPopup != null && brushPopup.getVisibility() == View.VISIBLE){
                    doodleBar.setBrushesPopupView(View.GONE);
                    return true;
                }else if(erasePopup != null && erasePopup.getVisibility() == View.VISIBLE){
                    doodleBar.setEraserPopupView(View.GONE);
                    return true;
                }
            }
            if (edited) {
                showExitDialog();
            } else {
                exitEditor();
            }
        } else {
            finish = super.onKeyUp(keyCode, event);
        }

        return finish;
    }

    @Override
    protected void onDestroy() {
        // Cancels the save task, recycles the bitmaps this activity holds, and cancels every job
        // on the SerialExecutor instance returned by getInstance().
        super.onDestroy();
        imagePath = null;
        if (emojiManager != null) {
            // Releases the sticker manager built in initViews.
            emojiManager.destroy();//退出界面的时候将资源释放
        }
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        // cancelAll acts on the instance returned by getInstance(), not on a per-activity
        // executor.
        SerialExecutor serialExecutor = SerialExecutor.getInstance();
        serialExecutor.cancelAll();
        if (interstitialAd != null) {
            interstitialAd.release();
        }
    }



    private AlertDialog exitDialog;
    private boolean allowBack = true;
    private FullScreenAdHelper interstitialAd;
    private ProgressDialog progressDialog;

    private OtherBarView otherBar;
    private View progressLayout;
    private View topLayout;
    private View bottomTab;
    private boolean showTips = true;
    private View imageContent;
    private AsyncTask<String, Integer, Boolean> saveTask;

    private void showExitDialog() {

        // The dialog is built and styled once, then shown again on later calls.
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.image_edit_exit_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // "Discard" leaves without saving; back on the dialog still just closes it.
                    exitEditor();
                }
            });
            builder.setPositiveButton(R.string.image_edit_exit_dialog_save, new DialogInterface.OnClickListener()  {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (saveRequested) {
                    }
                    // Saving goes through the same onClick path as the save button, with the same
                    // guards and the same save task.
                    ImageEditActivity.this.onClick(saveButton);
                }
            });

            builder.setTitle(R.string.image_edit_exit_dialog_title);
            builder.setMessage(R.string.image_edit_exit_dialog_message);
            exitDialog = builder.create();
            // Back closes the dialog, but a touch outside it does not.
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
            // AlertDialog creates its buttons only when it is shown, so they are coloured after
            // show().
            exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    getResources().getColor(R.color.delete_dialog_text_color));
            exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    getResources().getColor(R.color.delete_dialog_text_color));
            TypefaceHelper.applyDefaultToDialog(exitDialog);
        } else {
            exitDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The floating brush menu is hidden while the editor is in front and shown again in
        // onStop.
        if(BrushMenuController.isShowing()) {
            BrushMenuController.getInstance().hide();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(BrushMenuController.isShowing()) {
            BrushMenuController.getInstance().showView();
        }
    }

    private AsyncTask<String,Integer, Boolean> createSaveTask() {
        return new AsyncTask<String, Integer, Boolean>() {


            @Override
            protected void onPreExecute() {
                // The first save creates the progress dialog through the helper; later saves show
                // the existing one again.
                if (progressDialog == null) {
                    progressDialog = ProgressDialogHelper.createProgressDialog(ImageEditActivity.this);
                } else {
                    progressDialog.show();
                }
                getLoadingView().show();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean success = false;
                // params must be the save directory and the file name, in that order; any other
                // count reports failure.
                if (params != null && params.length == 2) {
                    // The current bitmap is read on the worker thread when the task starts, so
                    // edits made after that are not part of this save.
                    Bitmap source = cameraDrawable.getBitmap();
                    int quality = 100;
                    // Compression swaps in a compressed bitmap and drops JPEG quality from 100 to
                    // 90.
                    if (compressOnSave) {
                        source = ImageCompressor.compress(source);
                        quality = 90;
                    }

                    // The scan listener drives the rest of a successful save: postSaveResult
                    // dismisses the progress dialog and finishes the activity.
                    success = ImageQuery.save(ImageEditActivity.this, source, quality, params[0], params[1], new MediaScanner.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri, int scanStatus) {
                            postSaveResult(uri, path);
                        }
                    });
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                getLoadingView().hide();
                // On success only the loading view is hidden here; the progress dialog stays up
                // until the scan callback runs.
                if (success) {
                    EventBus.getDefault().post(new EditDoneEvent());

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show();
                                        
                } else {

                    // A failed save dismisses the dialog itself, unless the activity is already
                    // finishing, then shows a toast and closes the editor.
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_fail), Toast.LENGTH_SHORT).show();
                                        finish();
                }
            }
        };
    }

    private boolean saveInProgress = false;
    private boolean isDestroyed = false;

    private boolean finishOnSave = false;

    private void postSaveResult(final Uri uri, final String path) {
        // The result is wrapped in a DelayedAction with MODE_MAIN and executed through runTask.
        runTask(new DelayedAction(DelayedAction.MODE_MAIN) {
            @Override
            public void run() {

                // The try also covers a null progressDialog, so a failure here still reaches
                // finish below.
                try {
                    progressDialog.dismiss();
                    // Posts FileDeletedEvent2 with the saved path and false.
                    EventBus.getDefault().post(new FileDeletedEvent2(path, false));
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Both branches call finish, so the editor closes after every completed scan
                // whatever these flags hold.
                if (!fromExternal && !directFinish && !finishOnSave) {
                    finish();
                } else {
                    finish();
                }
            }
        });

    }
    
   

    /**
     * Only one editing surface is visible per tool; with no tool active, the crop and GPU views
     * are shown together.
     */
    private void setViewsForTool(int toolId) {
        if (toolId == R.id.doodle) {
            cropImageView.setVisibility(View.GONE);
            graffitiView.setVisibility(View.VISIBLE);
            gpuImageView.setVisibility(View.GONE);
            eraserView.setVisibility(View.GONE);
        } else if (currentTool == R.id.op_eraser) {
            cropImageView.setVisibility(View.GONE);
            graffitiView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            eraserView.setVisibility(View.VISIBLE);
        } else if (toolId == R.id.crop) {
            cropImageView.setVisibility(View.VISIBLE);
            graffitiView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            eraserView.setVisibility(View.GONE);
        } else {
            cropImageView.setVisibility(View.VISIBLE);
            graffitiView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            eraserView.setVisibility(View.GONE);
        }

        // The crop overlay is shown only while cropping, so it never sits over the doodle, eraser
        // or idle views.
        if(toolId == R.id.crop){
            cropImageView.setCropOverlayViewVisibility(View.VISIBLE);
        }else{
            cropImageView.setCropOverlayViewVisibility(View.GONE);
        }
    }
    private void refreshPreview() {
        // Loads the current bitmap into whichever view the active tool uses; with no tool the GPU
        // view is refreshed.
        if (currentTool == R.id.doodle) {
            graffitiView.setBitmap(cameraDrawable.getBitmap(), true);

            if(doodleBar != null) {
                // The mosaic type is copied from the doodle bar only once that bar has been
                // inflated.
                graffitiView.setMosaicType(doodleBar.getMosaicType());
            }
        }else if (currentTool == R.id.op_eraser) {
            eraserView.setSrcBitmap(cameraDrawable.getBitmap());
        } else {
            {
                // The GPU view's old image is cleared first, and a new one is set only if the
                // bitmap is live.
                gpuImageView.getGPUImage().deleteImage();
                if (cameraDrawable != null && cameraDrawable.getBitmap() != null && !cameraDrawable.getBitmap().isRecycled()) {
                    gpuImageView.setImage(cameraDrawable.getBitmap());
                }
            }
        }
    }

    /**
     * 显示toolBar
     *
     * @param toolId
     */
    private void showToolBar(int toolId) {
        // Every tool bar is hidden first; with currentTool at -1, as in the hideOperationBar
        // callback, nothing is shown again.
        int count = ((ViewGroup) editOperationView).getChildCount();
        for (int i = 0; i < count; i++) {
            ((ViewGroup) editOperationView).getChildAt(i).setVisibility(View.GONE);
        }
        // The keyboard is kept hidden and the window does not resize for it while a tool bar is
        // shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (toolId == R.id.crop) {
            // Bars are inflated on first use through their getters, so the stubs stay uninflated
            // until a tool opens.
            getCropBar().setVisibility(View.VISIBLE);
            cropImageView.setCropOverlayViewVisibility(View.VISIBLE);
        } else if (toolId == R.id.doodle) {
            getDoodleBar().setVisibility(View.VISIBLE);
        } else if (currentTool == R.id.op_eraser) {
            getEraserBar().setVisibility(View.VISIBLE);
        }
    }

    private DoodleBarView getDoodleBar(){
        // Inflated once; the graffiti view is attached before init, and state changes from the bar
        // enable or disable confirm.
        if(doodleBar == null){
            ViewStub viewStub = (ViewStub)findViewById(R.id.doodle_bar_stub);
            doodleBar = (DoodleBarView) viewStub.inflate();
            doodleBar.setGraffitoView(graffitiView);
            doodleBar.setDoodleBarViewListener(new DoodleBarView.OnGraffitoStateListener() {
                @Override
                public void onStateChanged(boolean state) {
                    setConfirmEnabled(state);
                }
            });
            doodleBar.init();
        }

        return doodleBar;
    }

    private void createCropBar(){
        // The crop bar is handed the crop view before init so its controls can act on that view.
        ViewStub viewStub = (ViewStub)findViewById(R.id.crop_bar_stub);
        cropBar = (CropBarView) viewStub.inflate();
        cropBar.setAnimationCropImageView(cropImageView);
        cropBar.init();
    }

    private View getCropBar(){
        // Creates the crop bar on first request and returns the same instance afterwards.
        if(cropBar == null){
            createCropBar();
        }
        return cropBar;
    }

    private EraserBarView getEraserBar(){
        // Inflated once and wired to the eraser view and this activity. The setting top view is
        // passed again on every call and is created lazily by getSettingTopView.
        if(eraserBar == null){
            ViewStub viewStub = (ViewStub)findViewById(R.id.eraser_bar_stub);
            eraserBar = (EraserBarView) viewStub.inflate();
            eraserBar.init();
            eraserBar.setEraserView(eraserView);
            eraserBar.setActivity(this);
        }
        eraserBar.setSettingTopView(getSettingTopView());
        return eraserBar;
    }

    /**
     * The editor callbacks below return without acting, so these events leave the image, bars and
     * tool state unchanged.
     */
    @Override
    public void onSelect(ImageEditor editor) {

    }

    @Override
    public void onMoveChild(ImageEditor editor,
                            MagazineChildRectfView selectedView, float offsetX, float offsetY) {
        
    }

    @Override
    public void onResizeChild(ImageEditor editor,
                              MagazineChildRectfView selectedView, float offsetX, float offsetY,
                              float distance, float degree) {
    }

    @Override
    public void onChildSelected(MagazineChildRectfView childView) {
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onUpdate() {
    }
    @Override
    public void onReset() {
      
    }


    @Override
    public void onMove(float x, float y) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onEditRequested() {
    }


    public void showTopBar() {
        // Runs only when the top bar is hidden, and then slides the cover back down.
        if(topLayout.getVisibility() != View.VISIBLE){
            topLayout.setVisibility(View.VISIBLE);
            topLayout.startAnimation(getTopInAnimation());
            animateCover(false);
        }
    }

    public void hideTopBar() {
        // Runs only when the top bar is visible; the cover slides up, and at the end of that slide
        // the tool's views are shown.
        if(topLayout.getVisibility() == View.VISIBLE){
            topLayout.startAnimation(getTopOutAnimation());
            topLayout.setVisibility(View.GONE);
            animateCover(true);
        }

    }

    public void setStatusBarStyle() {
        // Sets the status bar colour, then restyles the progress layout and tints the progress
        // text background with the accent colour.
        int statusBarColor = Color.parseColor("#ff141416") ;
        StatusBarUtil.setColor(this, statusBarColor);
        int colorBackground = getResources().getColor(R.color.windowBackgroundColor);
        int accentColor = getResources().getColor(R.color.accent_color);
        if(progressLayout != null) {
            progressLayout.setBackgroundResource(R.drawable.image_edit_sencond_bg);
        }
        if(progressText != null) {
            setProgressTint(accentColor);
        }
    }

    private void setProgressTint(int color) {
        // SRC_IN keeps the background's shape and alpha but replaces its colour with the given
        // one.
        Drawable progressDrawable = progressText.getBackground();
        progressDrawable.clearColorFilter();
        progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressText.setBackgroundDrawable(progressDrawable);
    }

    private void animateCover(final boolean up){
        // Moving up slides coverLayout by selectBarHeight over 250 ms, then swaps to the live
        // content and shows the tool's views. Moving down shows the current bitmap on the cover
        // first.
        if(up) {
            animator = ObjectAnimator.ofFloat(coverLayout, "translationY", 0, -(selectBarHeight));
            animator.setInterpolator(new LinearInterpolator());
        }else {
            // The cover gets the current bitmap before the live content is hidden, so the
            // confirmed image is what slides back down.
            coverImage.setImageBitmap(cameraDrawable.getBitmap());
            imageContent.setVisibility(View.INVISIBLE);
            coverImage.setVisibility(View.VISIBLE);

            animator = ObjectAnimator.ofFloat(coverLayout, "translationY", -(selectBarHeight), 0);
            animator.setInterpolator(new LinearInterpolator());
        }

        animator.setDuration(250);
        animator.start();
        // The listener is added after start, which still catches the end because a 250 ms
        // animation cannot finish within this call.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(up) {
                    imageContent.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.INVISIBLE);
                    // Tool views are switched only once the slide has ended, so the swap happens
                    // while the cover is out of the way.
                    setViewsForTool(currentTool);
                }

            }
        });
    }

    public StickerSettingTopView getSettingTopView() {
        // Created once and added to the content layout, full width and aligned to the top.
        if (settingTopView == null) {
            settingTopView = new StickerSettingTopView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentLayout.addView(settingTopView, lp);
        }
        return settingTopView;
    }


    /**
     * Created in initViews and destroyed in onDestroy.
     */
    public StickerManager emojiManager;

    private String tempPath = null;
    private String outputPath = null;

  
    private LoadingView getLoadingView() {
        if (loadingView == null) {
            loadingView = (LoadingView) findViewById(R.id.loading_view);
            (findViewById(R.id.mask_view)).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        return loadingView;
    }


    public void showOperationBar(){
        // Does nothing until initBottomInsideBar has run; the three tools inflate the inside bar
        // through updateEraserSize before this is called.
        if(bottomInsideBar != null){
            bottomInsideBar.setVisibility(View.VISIBLE);
            bottomOperationView.setVisibility(View.VISIBLE);
            bottomOperationView.startAnimation(getBottomInAnimation());
            bottomLayout.startAnimation(getBottomOutAnimation());
            bottomLayout.setVisibility(View.GONE);
        }
    }
    
    Animation bottomOutBarAnimation;

    public void hideOperationBar(){
        // The listener is attached once. When the slide ends, both operation bars are hidden and
        // showToolBar runs with the current tool, which hides every tool bar when no tool is
        // active.
        if(bottomOutBarAnimation == null) {
            bottomOutBarAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            bottomOutBarAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomOperationView.setVisibility(View.GONE);
                    bottomInsideBar.setVisibility(View.GONE);
                    showToolBar(currentTool);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        bottomOperationView.startAnimation(bottomOutBarAnimation);
        // The main bottom layout is shown at once and animates in while the operation bar animates
        // out.
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.startAnimation(getBottomInAnimation());
    }


    private void exitEditor() {
        // When ads are enabled and loaded, finishing is handed to the ad helper as a task, and the
        // ad is reported only when show returns true.
        if (interstitialAd != null
                && FrequencyManager.getInstance().isInappAdEnabled()) {
            DelayedAction task = new DelayedAction(DelayedAction.MODE_MAIN) {
                @Override
                public void run() {
                    finish();
                                        
                }
            };
            if (interstitialAd.show(task)) {
                StatisticsReporter.reportGrowing("ad_show", "entrance", "editback");
            }
        } else {
            // Without an ad, the editor closes at once.
            finish();
        }
        
    }


    private void runTask(DelayedAction task) {
        // A null task is ignored.
        if (task != null) {
            task.execute();
        }
    }

  

  

    public static void launch(Context context, Uri uri, int degree, int resultCode) {
        // The custom action keeps fromExternal false, so onCreate applies this degree to the bean.
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.setAction("com.photolab.camera.action.PICK_TO_EDIT");

        // An Activity caller receives a result with resultCode as the request code; any other
        // Context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, resultCode);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
