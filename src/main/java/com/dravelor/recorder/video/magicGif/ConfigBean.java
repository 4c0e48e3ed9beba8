/*
 * Gson fills count from the JSON; when the key is absent, count stays 0.
 */
package com.dravelor.recorder.video.magicGif;

/**
 * The config.json of a magic effect package (magic/&lt;id&gt;/config.json), read with Gson:
 * count is the number of dynamite_N.png frames in the package.
 */
public class ConfigBean {

    private int count;

    public int getCount() {
        return count;
    }
}
