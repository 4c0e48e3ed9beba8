/*
 * Filters a list into a new ArrayList that keeps the order and the same bean objects, and drops
 * null beans and beans with a null or empty path.
 */
package com.dravelor.recorder.utils;

import android.text.TextUtils;

import com.dravelor.recorder.image.model.ThumbnailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery items that name a file, copied out of a selection so the selection may change
 * while the copy is worked on.
 */
public class ThumbnailPaths {

    public static ArrayList<ThumbnailBean> from(List<ThumbnailBean> beans) {
        ArrayList<ThumbnailBean> result = new ArrayList<>();
        // A null input gives an empty list rather than null.
        if (beans != null) {
            for (ThumbnailBean bean : beans) {
                if (bean != null && !TextUtils.isEmpty(bean.getPath())) {
                    result.add(bean);
                }
            }
        }
        return result;
    }
}
