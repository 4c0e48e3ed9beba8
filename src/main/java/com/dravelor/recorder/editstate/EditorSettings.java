/*
 * Lazily created singleton that holds an editing-enabled flag, output and video sizes, and the
 * quad vertices for a given aspect ratio. Calling configureForActivity with the current screen
 * sets the flag. isReadyToEdit then combines the flag with the shared state in EditInfoHolder, so
 * editing counts as ready only once a canvas bitmap exists there. computeAspectVertices turns a
 * crop rectangle into a ratio and passes it to buildQuadVertices.
 */
package com.dravelor.recorder.editstate;

import android.graphics.RectF;

import com.dravelor.recorder.video.background.VideoBackgroundActivity;
import com.dravelor.recorder.video.crop.VideoCropActivity;
import com.dravelor.recorder.video.music.AddBGMusicActivity;
import com.dravelor.recorder.video.rotate.RotateVideoActivity;
import com.dravelor.recorder.video.speed.ChangeSpeedActivity;
import com.dravelor.recorder.video.subtitle.AddSubtitleActivity;
import com.dravelor.recorder.video.trim.TrimVideoActivity;

public class EditorSettings {
    private static EditorSettings instance;

    public static EditorSettings getInstance(){
        if (null == instance){
            instance = new EditorSettings();
        }

        return instance;
    }

    private boolean enabled = false;

    private EditorSettings(){
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    // 按当前编辑页面决定是否启用，其他页面保持原状态
    public void configureForActivity(Object activity){
        // Trim, crop and rotate screens switch editing off; music, subtitle, speed and background
        // screens switch it on; null matches no branch.
        if (activity instanceof TrimVideoActivity){
            setEnabled(false);
        } else if (activity instanceof AddBGMusicActivity) {
            setEnabled(true);
        }else if (activity instanceof AddSubtitleActivity){
            setEnabled(true);
        } else if (activity instanceof VideoCropActivity){
            setEnabled(false);
        }else if (activity instanceof ChangeSpeedActivity){
            setEnabled(true);
        }else if (activity instanceof RotateVideoActivity){
            setEnabled(false);
        }else if (activity instanceof VideoBackgroundActivity){
            setEnabled(true);
        }
    }
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns false whenever the shared state, its canvasInfo or that canvas bitmap is null; only
     * with all three present does the enabled flag decide.
     */
    public boolean isReadyToEdit() {
        VideoEditPlayerInfo info = EditInfoHolder.getEditInfo();
        if (null != info &&
                null != info.canvasInfo
                && null != info.canvasInfo.bitmap) {
            return enabled;
        } else {
            return false;
        }
    }

    /**
     * Plain stored values that stay 0 until their setters run; nothing here checks them against
     * each other.
     */
    private int outputWidth = 0;
    private int outputHeight = 0;

    private int videoWidth = 0;
    private int videoHeight = 0;

    public void setOutputSize(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * The ratio is the crop's width and height each scaled by the video's size, e.g. crop width
     * 0.5, height 1 on 1920x1080 gives 0.5*1920/(1*1080) ≈ 0.889.
     */
    public float[] computeAspectVertices(RectF crop, int originalVideoWidth, int originalVideoHeight) {
        float cr = (crop.right - crop.left) * originalVideoWidth / ((crop.bottom - crop.top) * originalVideoHeight);
        return buildQuadVertices(cr);
    }
    /**
     * Returns four x,y corners in the order (-p,-1), (p,-1), (-p,1), (p,1), always full height
     * with width p = cr/(16/9). For cr ≈ 0.889, p = 0.5; at exactly 16:9, p = 1 and the quad spans
     * -1..1 both ways.
     */
    public float[] buildQuadVertices(float cr) {
        float x = 16f / 9f;     // 参考宽高比 16:9
        float[] nf;

        if (cr > x) {
            // 比 16:9 更宽时不生成顶点
            float inverseRatio = 1f / cr;
            // Callers must handle null here, since any ratio above 16:9 yields no array.
            nf = null;
        } else {
            float proportion = cr / x;
            float height = 1f;
            nf = new float[]{-proportion, -height, proportion, -height, -proportion, height, proportion, height};
        }
        return nf;
    }
}
