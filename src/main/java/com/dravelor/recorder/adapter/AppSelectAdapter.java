/*
 * Shows installed apps as rows with name, icon and an on/off toggle, and keeps the user's chosen
 * set in AppSettings as a "|"-separated string of package names plus a separate count. Each bind
 * reads that string to pick the toggle image. A click re-reads it and either removes the package
 * or appends it (while fewer than nine are selected), updating the count and a per-package counter
 * in SettingsStore. It then refreshes the row and posts AppSelectionChangedEvent on EventBus.
 */
package com.dravelor.recorder.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;
import com.dravelor.recorder.bean.LocalAppInfo;
import com.dravelor.recorder.event.AppSelectionChangedEvent;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.utils.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The class AppSelectAdapter
 */

public class AppSelectAdapter extends BaseAdapter2<MultiItemEntity, BaseViewHolder> {

        /**
         * Starts with an empty list; rows arrive later through the base adapter's data.
         */
        public AppSelectAdapter() {
            super(new ArrayList<MultiItemEntity>());

            // Type 0 is the only registered row type and the only one convert handles.
            addItemType(0, R.layout.item_select_app);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            switch (helper.getItemViewType()) {
                case 0: {

                    // Every type-0 item is cast to LocalAppInfo, so an item of another class with
                    // type 0 would throw ClassCastException here.
                    final LocalAppInfo appInfo = (LocalAppInfo) item;

                    // The index is found once at bind time and captured by the click listener,
                    // which uses it for notifyItemChanged.
                    final int position = getData().indexOf(appInfo);

                    TextView tv = (TextView) helper.getView(R.id.item_name);
                    tv.setText(appInfo.getAppName());
                    ImageView appIcon = (ImageView) helper.getView(R.id.item_logo);
                    appIcon.setImageDrawable(loadAppIcon(appInfo.getPackageName()));

                    ImageView appStatus = (ImageView) helper.getView(R.id.item_status_img);
                    // Splitting "com.x|com.y|" on the escaped pipe gives ["com.x", "com.y"],
                    // because split drops the trailing empty piece; a row shows on only if its
                    // package equals one of them exactly.
                    String condition = AppSettings.getSelectedGames();
                    if (!TextUtils.isEmpty(condition)) {
                        String[] sdk = condition.split("\\|");
                        boolean isOn = false;
                        for (String item2 : sdk) {
                            if (TextUtils.equals(item2, appInfo.getPackageName())) {
                                isOn = true;
                                break;
                            }
                        }
                        if (isOn) {
                            appStatus.setImageDrawable(context.getDrawable(R.drawable.icon_setting_button_on));
                        } else {
                            appStatus.setImageDrawable(context.getDrawable(R.drawable.icon_setting_button_off));
                        }
                    } else {
                        appStatus.setImageDrawable(context.getDrawable(R.drawable.icon_setting_button_off));
                    }

                    TypefaceHelper.applyDefault(tv);
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The setting is read again at click time rather than reusing the
                            // bind-time value, so selections made on other rows since this one was
                            // bound are taken into account.
                            String condition1 = AppSettings.getSelectedGames();
                            String newString = condition1;
                            boolean isOn = false;

                            if (!TextUtils.isEmpty(condition1)) {
                                String[] sdk = condition1.split("\\|");
                                for (String item2 : sdk) {
                                    if (TextUtils.equals(item2, appInfo.getPackageName())) {
                                        isOn = true;
                                        break;
                                    }
                                }
                                if (isOn) {
                                    // Deselecting removes the "package|" segment and lowers the
                                    // stored count by one.
                                    newString = newString.replace(appInfo.getPackageName() + "|", "");
                                    AppSettings.setSelectedGamesNum(AppSettings.getSelectedGamesNum() - 1);
                                } else {
                                    // Selection is capped: at a count of 9 the string and counters
                                    // stay unchanged, but the row is still refreshed and the event
                                    // still posted.
                                    int selectedNum = AppSettings.getSelectedGamesNum();
                                    if (selectedNum < 9) {
                                        newString += appInfo.getPackageName() + "|";
                                        AppSettings.setSelectedGamesNum(selectedNum + 1);
                                        // SettingsStore keeps a per-package tally under the
                                        // package name as key, starting from 0 and raised by one
                                        // on each selection.
                                        SettingsStore.getInstance().put(appInfo.getPackageName(), SettingsStore.getInstance().getInt(appInfo.getPackageName(), 0) + 1);
                                    }
                                }
                            } else {
                                // With an empty setting, the string becomes just this package plus
                                // the separator, and the count is raised without the nine check.
                                newString = appInfo.getPackageName() + "|";
                                AppSettings.setSelectedGamesNum(AppSettings.getSelectedGamesNum() + 1);
                                SettingsStore.getInstance().put(appInfo.getPackageName(), SettingsStore.getInstance().getInt(appInfo.getPackageName(), 0) + 1);
                            }
                            AppSettings.setSelectedGames(newString);


                            AppSelectAdapter.this.notifyItemChanged(position);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new AppSelectionChangedEvent());
                        }
                    });
                }
                break;
            }
        }

        /**
         * 根据包名获取程序的图标
         */
        private Drawable loadAppIcon(String packageName) {
            // Returns null when the package is not installed, so setImageDrawable leaves the icon
            // empty.
            PackageManager pm = AppContext.getAppContext().getPackageManager();
            Drawable drawable = null;
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                drawable = pm.getApplicationIcon(info);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return drawable;
        }
}
