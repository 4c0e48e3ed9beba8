/*
 * Keeps a single HotGamesInfoResultBean in one lazily created shared instance. Every getter
 * returns that one field and every setter overwrites it, so readers see the last value set, or
 * null before any set.
 */
package com.dravelor.recorder.ui.main;

import com.dravelor.recorder.bean.HotGamesInfoResultBean;

public class HotGamesCache {
    private static HotGamesCache instance;
    private HotGamesInfoResultBean hotGamesInfo;

    public static HotGamesCache getInstance() {
        synchronized (VideoFolderLoader.class) {
            if (instance == null) {
                instance = new HotGamesCache();
            }
            return instance;
        }
    }

    public HotGamesInfoResultBean getHotGamesInfo() {
        return hotGamesInfo;
    }

    public HotGamesInfoResultBean getHotGames() {
        return getHotGamesInfo();
    }

    public HotGamesInfoResultBean getHotGamesResult() {
        return getHotGamesInfo();
    }

    public void setHotGamesInfo(HotGamesInfoResultBean hotGamesInfo) {
        this.hotGamesInfo = hotGamesInfo;
    }

    public void setHotGames(HotGamesInfoResultBean hotGamesInfo) {
        setHotGamesInfo(hotGamesInfo);
    }
}
