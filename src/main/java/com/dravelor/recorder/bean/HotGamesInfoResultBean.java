/*
 * Read-only holder for a list of game entries, each exposing a channel name, picture URL and
 * package name. There are no setters or constructor arguments, so this code never assigns these
 * fields.
 */
package com.dravelor.recorder.bean;

import java.util.ArrayList;

public class HotGamesInfoResultBean {

    private ArrayList<HotGamesInfos> data;

    public ArrayList<HotGamesInfos> getData() {
        return data;
    }

    /**
     * Inner, non-static class, so each instance is bound to an enclosing HotGamesInfoResultBean
     * instance.
     */
    public class HotGamesInfos {
        private String channelName;
        private String picUrl;
        private String packageName;

        public String getPackageName() {
            return packageName;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }
}
