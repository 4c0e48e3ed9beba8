/*
 * Holds the whole edit state of a video as separate optional parts, each null when unset except
 * the canvas, which the constructor creates. copyFrom mirrors another instance part by part: a
 * null part in the source nulls the same part here, while a present part is copied into this
 * instance's existing part or a new one. Lists of speeds, music items and text stickers are
 * rebuilt element by element, so the copy's lists are separate, but bitmaps are shared by
 * reference. toString prints only the parts that are present.
 */
package com.dravelor.recorder.editstate;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dravelor.recorder.bean.SpeedBean;
import com.dravelor.recorder.video.container.module.TimedTextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频各方面的编辑状态：剪辑、去除中段、音乐、字幕容器、变速、背景、旋转、裁剪、水印、画布。
 */
public class VideoEditPlayerInfo {

    public RemoveMidInfo removeMidInfo;

    public MusicInfo musicInfo;
    public TrimInfo trimInfo;
    public ContainerInfo containerInfo;
    public SpeedInfo speedInfo;
    public BgImageInfo bgImageInfo;
    public CanvasInfo canvasInfo;
    public RotationInfo rotationInfo;
    public CropInfo cropInfo;
    public WaterMarkInfo waterMarkInfo;

    /**
     * Only the canvas is created up front, so a new instance already passes the canvasInfo null
     * check in isReadyToEdit and fails only on its missing bitmap.
     */
    public VideoEditPlayerInfo(){
        canvasInfo = new CanvasInfo();
    }

    public static class TrimInfo {
        public long startTime;
        public long endTime;

        public void copyFrom(TrimInfo info){
            startTime = info.startTime;
            endTime = info.endTime;
        }

        /**
         * A trim counts as set when either bound is nonzero; (0,0) means no trim, and an order
         * like start > end is not rejected. isValid applies this same rule.
         */
        public boolean hasRange(){
            return startTime != 0 || endTime != 0;
        }

        public boolean isValid(){
            return hasRange();
        }

        @Override
        public String toString() {
            return ">>TrimInfo: \n (" + startTime + "-" + endTime + ")";
        }
    }

    public static class SpeedInfo {
        public List<SpeedBean> speeds;

        /**
         * Builds a new list of cloneInstance results, so each speed entry is a separate object; a
         * null entry in the source list throws.
         */
        public void copyFrom(SpeedInfo info){
            if (null == info.speeds){
                speeds = null;
            }else{
                List<SpeedBean> nspeeds = new ArrayList<>();
                for (SpeedBean bean : info.speeds) {
                    nspeeds.add(bean.cloneInstance());
                }
                speeds = nspeeds;
            }
        }
    }

    public static class ContainerInfo {
        public List<TimedTextSticker> modules;

        /**
         * A null source list stays null; otherwise the new list holds what copy() returns
         * for each source module.
         */
        public void copyFrom(ContainerInfo info){
            if (null == info.modules){
                modules = null;
            }else{
                List<TimedTextSticker> nmodules = new ArrayList<>();
                for (TimedTextSticker module : info.modules) {
                    nmodules.add(module.copy());
                }
                modules = nmodules;
            }
        }

    }

    public static class BgImageInfo {
        public int type;
        public int resId;
        public String path;
        public Bitmap bitmap;

        /**
         * The bitmap is copied by reference, so both instances point at the same Bitmap and a
         * change to it shows in both.
         */
        public void copyFrom(BgImageInfo info){
            type = info.type;
            resId = info.resId;
            path = info.path;
            bitmap = info.bitmap;
        }

        @Override
        public String toString() {
            return ">>BgImageInfo " +
                    "\ntype:" + type + "<resId:" + resId + " path:" + path +
                    "> bitmap:" +bitmap;
        }
    }

    public static class MusicItem {

        public long id;
        public String musicPath;
        public String musicName;
        public long musicStartTime;
        public long musicEndTime;
        public long positionLeft;
        public long positionRight;
        public float musicVolume;
        public boolean looper;
        public float volumeFactor;

        /**
         * Copies all ten fields, including id and volumeFactor.
         */
        public void copyFrom(MusicItem item){
            this.id = item.id;
            this.musicPath = item.musicPath;
            this.musicName = item.musicName;
            this.musicStartTime = item.musicStartTime;
            this.musicEndTime = item.musicEndTime;
            this.positionLeft = item.positionLeft;
            this.positionRight = item.positionRight;
            this.musicVolume = item.musicVolume;
            this.looper = item.looper;
            this.volumeFactor = item.volumeFactor;
        }

        @Override
        public boolean equals(Object o) {
            // Equality covers path, name, start and end times, positions, volume and looper; id
            // and volumeFactor are ignored, so two items differing only there are equal.
            if (null == o || !(o instanceof MusicItem)) {
                return false;
            }
            MusicItem item = (MusicItem) o;
            return TextUtils.equals(musicPath, item.musicPath)
                    && TextUtils.equals(musicName, item.musicName)
                    && musicStartTime == item.musicStartTime
                    && musicEndTime == item.musicEndTime
                    && positionLeft == item.positionLeft
                    && positionRight == item.positionRight
                    && musicVolume == item.musicVolume
                    && looper == item.looper
                ;
        }

        @Override
        public String toString() {
            return "id:" + id +
                    "\nmusicPath:" + musicPath +
                    "\nmusicName:" + musicName +
                    "\nmusicStartTime:" + musicStartTime +
                    "\nmusicEndTime:" + musicEndTime +
                    "\npositionLeft:" + positionLeft +
                    "\npositionRight:" + positionRight +
                    "\nmusicVolume:" + musicVolume +
                    "\nlooper:" + looper +
                    "\n";
        }
    }

    public static class MusicInfo {
        public List<MusicItem> items;

        /**
         * Each item is copied into a new MusicItem, so the new list shares no item objects with
         * the source; a null item in the source list throws.
         */
        public void copyFrom(MusicInfo info){
            if (null == info.items){
                items = null;
            }else{
                List<MusicItem> nmks = new ArrayList<>();
                for (MusicItem mk : info.items) {
                    MusicItem nmk = new MusicItem();
                    nmk.copyFrom(mk);
                    nmks.add(nmk);
                }
                items = nmks;
            }
        }

        @Override
        public String toString() {
            // Appends each item's multi-line text followed by one more newline; a null list prints
            // only the header.
            StringBuilder sb = new StringBuilder(">>MusicInfo \n");
            if (null != items) {
                for (MusicItem item : items) {
                    sb.append(item).append("\n");
                }
            }

            return sb.toString();
        }
    }

    public static class RemoveMidInfo {
        public long start;
        public long end;

        public void copyFrom(RemoveMidInfo info){
            start = info.start;
            end = info.end;
        }

        /**
         * Same rule as TrimInfo: the removed span is set when start or end is nonzero, and (0,0)
         * means nothing is removed.
         */
        public boolean hasRange(){
            return start != 0 || end != 0;
        }

        public boolean isValid(){
            return hasRange();
        }

        @Override
        public String toString() {
            return ">>RemoveMidInfo: \n" + start + "/" + end;
        }
    }

    public static class CropInfo {
        public RectF cropRect;

        /**
         * An existing cropRect is overwritten in place with set(), so anyone holding that RectF
         * sees the new bounds; otherwise a new RectF is made, and the source's rect is never
         * shared.
         */
        public void copyFrom(CropInfo info){
            if (null == info.cropRect){
                cropRect = null;
            }else{
                if (cropRect == null){
                    cropRect = new RectF(info.cropRect);
                }else {
                    cropRect.set(info.cropRect);
                }
            }
        }

        @Override
        public String toString() {
            return ">>CropInfo" + "crop \n" + cropRect;
        }
    }

    public static class WaterMarkInfo {
        public boolean show;

        public void copyFrom(WaterMarkInfo info){
            show = info.show;
        }

        @Override
        public String toString() {
            return ">>WaterMarkInfo \n" +
                    "show:" + show +
                    "\n";
        }
    }

    public static class RotationInfo{
        public int rotation;

        public void copyFrom(RotationInfo info){
            rotation = info.rotation;
        }

        @Override
        public String toString() {
            return ">>RotationInfo: \n" +
                    " rotation:" + rotation + "\n";
        }
    }

    public static class CanvasInfo {
        public Bitmap bitmap;
        /**
         * Default 16/9 ≈ 1.778; copyFrom does not copy this value, so a copy keeps its own ratio.
         */
        public float aspectRatio = 16.0f / 9; // 默认16/9

        /**
         * A null source leaves this part unchanged; only the bitmap reference is taken over.
         */
        public void copyFrom(CanvasInfo info){
            if (null != info){
                bitmap = info.bitmap;
            }
        }
    }

    /**
     * A null source leaves every part as it is; otherwise each of the ten parts follows the same
     * rule of copy into an existing part, create then copy, or set to null.
     */
    void copyFrom(VideoEditPlayerInfo info){
         if (null == info){
             return;
         }

        if (null != info.trimInfo){
            if (null == trimInfo){
                trimInfo = new TrimInfo();
            }
            trimInfo.copyFrom(info.trimInfo);
        }else{
            trimInfo = null;
        }

        if (null != info.removeMidInfo){
            if (null == removeMidInfo){
                removeMidInfo = new RemoveMidInfo();
            }
            removeMidInfo.copyFrom(info.removeMidInfo);
        }else{
            removeMidInfo = null;
        }

        if (null != info.musicInfo){
            if (null == musicInfo){
                musicInfo = new MusicInfo();
            }
            musicInfo.copyFrom(info.musicInfo);
        }else{
            musicInfo = null;
        }

        if (null != info.containerInfo){
            if (null == containerInfo){
                containerInfo = new ContainerInfo();
            }
            containerInfo.copyFrom(info.containerInfo);
        }else{
            containerInfo = null;
        }

        if (null != info.speedInfo){
            if (null == speedInfo){
                speedInfo = new SpeedInfo();
            }
            speedInfo.copyFrom(info.speedInfo);
        }else{
            speedInfo = null;
        }

        if (null != info.bgImageInfo){
            if (null == bgImageInfo){
                bgImageInfo = new BgImageInfo();
            }
            bgImageInfo.copyFrom(info.bgImageInfo);
        }else{
            bgImageInfo = null;
        }

        if (null != info.rotationInfo){
            if (null == rotationInfo){
                rotationInfo = new RotationInfo();
            }
            rotationInfo.copyFrom(info.rotationInfo);
        }else{
            rotationInfo = null;
        }

        if (null != info.cropInfo){
            if (null == cropInfo){
                cropInfo = new CropInfo();
            }
            cropInfo.copyFrom(info.cropInfo);
        }else{
            cropInfo = null;
        }

        if (null != info.waterMarkInfo){
            if (null == waterMarkInfo){
                waterMarkInfo = new WaterMarkInfo();
            }
            waterMarkInfo.copyFrom(info.waterMarkInfo);
        }else{
            waterMarkInfo = null;
        }

        // A source without canvasInfo nulls this one's too, after which isReadyToEdit returns
        // false for it.
        if (null != info.canvasInfo){
            if (null == canvasInfo){
                canvasInfo = new CanvasInfo();
            }
            canvasInfo.copyFrom(info.canvasInfo);
        }else{
            canvasInfo = null;
        }
    }



    @Override
    public String toString() {
        // Container, speed and canvas parts are not printed even when set.
        StringBuilder sb = new StringBuilder();
        sb.append("[VideoEditPlayerInfo]").append("\n");
        if (null != trimInfo){
            sb.append(trimInfo).append("\n");
        }
        if (null != removeMidInfo){
            sb.append(removeMidInfo).append("\n");
        }
        if (null != musicInfo){
            sb.append(musicInfo).append("\n");
        }
        if (null != bgImageInfo){
            sb.append(bgImageInfo).append("\n");
        }
        if (null != rotationInfo){
            sb.append(rotationInfo).append("\n");
        }
        if (null != cropInfo){
            sb.append(cropInfo).append("\n");
        }
        if (null != waterMarkInfo){
            sb.append(waterMarkInfo).append("\n");
        }
        return sb.toString();
    }
}
