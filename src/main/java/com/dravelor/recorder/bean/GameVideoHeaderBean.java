/*
 * Header row model that holds a nested list of entries, with two nested entry types: an app entry
 * (logo, package name, app name) that reports type 0, and a footer marker that reports type 1. The
 * outer header also reports type 0, the same as the app entry.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class GameVideoHeaderBean implements MultiItemEntity {

    /**
     * Null until setItemBeans is called, and the setter keeps the given list reference rather than
     * a copy.
     */
    private List<MultiItemEntity> mItemBeans;

    @Override
    public int getItemType() {
        return 0;
    }

    public List<MultiItemEntity> getItemBeans() {
        return mItemBeans;
    }

    public void setItemBeans(List<MultiItemEntity> itemBeans) {
        mItemBeans = itemBeans;
    }

    public static class GameVideoHeaderItemBean implements MultiItemEntity {
        private String logo;
        private String packageName;
        private String appName;

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        @Override
        public int getItemType() {
            return 0;
        }


    }

    /**
     * Carries no data, so only its type value 1 tells it apart from the app entries in a shared
     * list.
     */
    public static class GameVideoHeaderFooterBean implements MultiItemEntity {

        @Override
        public int getItemType() {
            return 1;
        }
    }

}
