/*
 * Static video sizing settings: a longest-side cap of 1080, lowered to 720 before API 21 when the
 * class loads, and two fixed .mp4 paths in the app's video directory, built at class load.
 * scaleSize shrinks a frame to the cap and rounds both sides to multiples of 4.
 */
package com.dravelor.recorder.utils;

import android.os.Build;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.storage.DirUtils;

import java.io.File;

public class VideoConfig {

	public static int maxSize = 1080; // 画面的最大边
	public static int baseSize = 720;

	/**
	 * 为 true 时始终按高度缩放
	 */
	public static boolean keepAspect = true;

	public static final String video30Path =
			VideoConfig.getVideoDir() + File.separator + "basic_video_30.mp4";

	public static final String video50Path =
			VideoConfig.getVideoDir() + File.separator + "basic_video_50.mp4";

	static {
		if ( Build.VERSION.SDK_INT < 21 ) {
			maxSize = 720;
		}
	}

	public static String getVideoDir() {
		return DirUtils.getDir(AppContext.getAppContext(), "video", true);
	}

	/**
	 * 按 maxSize 缩小画面，并将宽高对齐到 4 的倍数
	 */
	public static int[] scaleSize(int width, int height) {
		// Only the height is compared with maxSize, so 1280x720 is returned unchanged. For
		// 1080x1920, the height 1080 gives width 1080*1080/1920 = 607, which aligns to 608, for a
		// result of 608x1080.
		if ( height < maxSize ) {
			return new int[] { width, height };
		}

		int newWidth = 0;
		int newHeight = 0;
		if ( keepAspect ) {
			newHeight = maxSize;
			// Integer division truncates before alignment, and keepAspect makes every frame scale
			// by height, even a wide one.
			newWidth = (newHeight * width)/height;

		} else {
			if ( height >= width && Build.VERSION.SDK_INT >= 21 ) {
				newHeight = maxSize;
				newWidth = (newHeight * width)/height;
			} else {
				newWidth = maxSize;
				newHeight = (newWidth * height)/width;
			}
		}
		return new int[] { alignTo4(newWidth), alignTo4(newHeight) };
	}

	public static int alignTo4(int value) {
		// Remainders 0 to 2 round down and 3 rounds up, so 606 becomes 604 and 607 becomes 608.
		int m = value % 4;
		if ( m < 3 ) {
			return value - m;
		} else {
			return  4 - m + value;
		}
	}

}
