/*
 * Parses a JSON strategy into ids, a zone code and a list of typed config items. Callers use
 * create, which instantiates a subclass by reflection and calls analysis. Analysis reads the
 * top-level fields, then builds one config per element of the configs array through the subclass's
 * makeConfig. It stamps each config with the zone code. Static helpers parse comma-separated
 * lists, time ranges and integers for subclasses.
 */
package com.dravelor.recorder.strategy;

import android.text.TextUtils;

import com.dravelor.recorder.logging.GatedLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StrategyBean<TConfig extends StrategyBean.ConfigItem> {

    private int mId;
    private int mGroupID;
    private int mPlanID;
    private String mZoneCode;
    private ArrayList<TConfig> mConfigs;

    /**
     * Needs an accessible no-argument constructor. If reflection fails it returns null, but a
     * false result from analysis still returns the partly filled bean.
     */
    public static <T extends StrategyBean> T create(int id, JSONObject root, Class<T> classz) {
        T res = null;
        try {
            T b = classz.newInstance();
            b.analysis(id, root);
            res = b;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Malformed JSON returns null here, unlike analysis(int, String), which reports false.
     */
    public static <T extends StrategyBean> T create(int id, String json, Class<T> classz) {
        JSONObject root = null;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return create(id, root, classz);
    }

    public int getId() {
        return mId;
    }

    public int getGroupID() {
        return mGroupID;
    }

    public int getPlanID() {
        return mPlanID;
    }

    public String getZoneCode() {
        return mZoneCode;
    }

    public ArrayList<TConfig> getConfigs() {
        return mConfigs;
    }

    public TConfig getFirstConfig() {
        if (null != mConfigs && mConfigs.size() > 0) {
            return mConfigs.get(0);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id:").append(mId)
                .append(",groupID:").append(mGroupID)
                .append(",planId：").append(mPlanID)
                .append(",zoneCode: ").append(mZoneCode);

        return sb.toString();
    }

    /**
     * A parse failure leaves jsonRoot null, so the overload below returns false without touching
     * any field.
     */
    public boolean analysis(int id, String root) {
        JSONObject jsonRoot = null;
        try {
            jsonRoot = new JSONObject(root);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return analysis(id, jsonRoot);
    }

    public boolean analysis(int id, JSONObject root) {
        if (null == root) {
            return false;
        }

        // The id is stored before parsing, so it is kept even when the configs later fail to
        // parse.
        mId = id;
        boolean ret = false;
        try {
            mGroupID = root.optInt("group_id", 0);
            mPlanID = root.optInt("plan_id", 0);
            mZoneCode = root.optString("zc", "");

            JSONArray configs = root.optJSONArray("configs");
            // An absent or empty configs array leaves mConfigs as it was, which is null for a
            // fresh bean. getFirstConfig then returns null.
            if (null != configs) {
                int count = configs.length();
                if (count > 0) {
                    ArrayList<TConfig> arrayList = new ArrayList<>(count);
                    for (int i = 0; i < count; ++i) {
                        // A non-object element makes getJSONObject throw. That aborts the whole
                        // loop, so mConfigs is not replaced and false is returned, while the
                        // top-level fields stay set.
                        JSONObject one = configs.getJSONObject(i);
                        if (null != one) {
                            TConfig c = makeConfig(one);
                            // The zone code is set after makeConfig returns, so a config's own
                            // analysis cannot read it yet.
                            c.mZoneCode = mZoneCode;
                            arrayList.add(c);
                        }
                    }

                    mConfigs = arrayList;
                }
            }

            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    protected abstract TConfig makeConfig(JSONObject oneConfig);

    // Parses comma separated "start-end" pairs
    protected static ArrayList<Integer[]> analysisTimeInterval(String interval) {
        ArrayList<Integer[]> arrayList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(interval)) {
                String[] array = split(interval);
                for (String item : array) {
                    // For example, "8-12, 20-22" gives [8,12] and [20,22]. "12-8" is logged and
                    // skipped. A bad item such as "8" or "a-b" throws, and the catch returns only
                    // the pairs parsed before it.
                    String[] times = split(item, "\\s*-\\s*");
                    int start = Integer.valueOf(times[0]);
                    int end = Integer.valueOf(times[1]);
                    if (start <= end) {
                        arrayList.add(new Integer[]{start, end});
                    } else {
                        GatedLogger.error("StrategyBean", "analysis time interval error:" + interval);
                    }
                }
            }
        } catch (Exception e) {
        }

        return arrayList;
    }

    // The mask options are checked but leave the type unchanged
    protected static int analysisMaskType(String maskTypes) {
        int type = 0;
        // Commas are added at both ends so each option matches only as a whole list entry. This
        // way "ad_option3" cannot match inside "ad_option30".
        String temp = "," + maskTypes + ",";
        if (temp.contains(",ad_option3,")) {
        }

        if (temp.contains(",ad_option4,")) {
        }

        if (temp.contains(",ad_option5,")) {
        }

        return type;
    }

    /**
     * Surrounding whitespace is trimmed, so " 42 " gives 42. Null, empty or non-numeric input is
     * caught and returns def.
     */
    protected static int string2int(String s, int def) {
        int value = def;
        try {
            value = Integer.parseInt(s.trim());
        } catch (Exception e) {
        }

        return value;
    }

    protected static String[] split(String content) {
        return split(content, "\\s*,\\s*");
    }

    /**
     * Trims before splitting so leading or trailing spaces produce no empty first item.
     * String.split also drops trailing empty strings.
     */
    protected static String[] split(String content, String reg) {
        return content.trim().split(reg);
    }

    /**
     * mZoneCode is package-private so StrategyBean can set it after the subclass has parsed the
     * item.
     */
    public static abstract class ConfigItem {
        int mConfigId;
        String mZoneCode;

        public int getConfigId() {
            return mConfigId;
        }

        public String getZoneCode() {
            return mZoneCode;
        }

        protected void analysis(JSONObject one) {
            mConfigId = one.optInt("config_id", 0);
        }
    }
}
