/*
 * Binds one row of a game list, which is either an installed app (icon, label, tap to launch) or
 * the add-games placeholder, told apart by comparing the package string with the add_games string
 * resource. The constructor looks up the views once and attaches the launch click, which reads the
 * packageName field at click time. bindData must run on every bind, because it sets that field and
 * the position, replaces the delete, add and long-press handlers, and switches which views are
 * visible. Delete, add and long-press events go to the GameItemListener set through setListener or
 * setItemListener, and each is dropped while no listener is set.
 */
package com.dravelor.recorder.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.TypefaceHelper;

public class GameViewHolder extends RecyclerView.ViewHolder {

    private ImageView addButton;
    private ImageView deleteButton;
    private ImageView iconView;
    private TextView nameView;
    private FrameLayout imageLayout;

    /**
     * Overwritten on every bind; the delete handler reads this field when clicked, so it reports
     * the position from the latest bind.
     */
    private int position;
    private Context context;
    /**
     * The launch listener is created once in the constructor, so it depends on this field being
     * refreshed on every bind to open the right app.
     */
    private String packageName;

    private GameItemListener listener;

    public interface GameItemListener {
        void onDeleteClick(String pkg, int pos);

        void onAddClick();

        void onLongClick(GameViewHolder holder);

        /** The long press, under the name the review adapter gives it. */
        void onItemClick(GameViewHolder holder);
    }

    public GameViewHolder setListener(GameItemListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Delegates to setListener and returns this holder, so either setter can be chained after
     * construction.
     */
    public GameViewHolder setItemListener(GameItemListener listener) {
        return setListener(listener);
    }

    public GameViewHolder(View view, Context context) {
        super(view);

        this.context = context;

        addButton = (ImageView) view.findViewById(R.id.ivAdd);
        deleteButton = (ImageView) view.findViewById(R.id.ivDel);
        iconView = (ImageView) view.findViewById(R.id.ivImg);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        imageLayout = (FrameLayout) view.findViewById(R.id.frameLayoutImgs);

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // getLaunchIntentForPackage returns null for a package with no launcher activity
                // or one that is not installed; the start is then skipped.
                Intent launchIntent = GameViewHolder.this.context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    GameViewHolder.this.context.startActivity(launchIntent);
                }

                // Runs on every tap, including taps where no launch intent was found, with the
                // package name appended to the event label.
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "launcher_game_" + packageName);
            }
        });

        TypefaceHelper.applyDefault(nameView);
    }

    /**
     * pkg is either a real package name or the add_games placeholder string; isAll shows the
     * delete button, but only on real app rows.
     */
    public void bindData(final String pkg, int pos, boolean isAll) {
        this.packageName = pkg;
        // The visibility switch runs before the handlers and text are set, so a recycled holder
        // changes between app and placeholder layouts.
        updateVisibility(pkg);

        this.position = pos;

        // New handlers are built on every bind and replace those from the holder's previous data,
        // since holders are reused.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onDeleteClick(pkg, position);
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onAddClick();
                }
            }
        });

        imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(GameViewHolder.this);
                }
                // Returning true consumes the long press, so the release does not run the launch
                // click.
                return true;
            }
        });

        // The placeholder gets the "more" label and no app lookup; any other string is treated as
        // a package and queried.
        if (!context.getResources().getString(R.string.add_games).equals(pkg)) {
            bindAppInfo(pkg);
        } else {
            nameView.setText(context.getString(R.string.more));
        }

        // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not
        // delete is shown.
        if (isAll && !context.getResources().getString(R.string.add_games).equals(pkg)) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The label and icon are set only when the lookup succeeds; an empty label or a null icon
     * leaves the views as they were.
     */
    void bindAppInfo(String pkg) {
        String name = getAppLabel(pkg);
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }

        Drawable drawable = getAppIcon(pkg);
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    /**
     * The placeholder hides the icon and its tappable frame and shows the add button; any other
     * package does the reverse.
     */
    void updateVisibility(String pkg) {
        if (context.getResources().getString(R.string.add_games).equals(pkg)) {
            iconView.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);

            imageLayout.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);

            imageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the application-wide PackageManager; returns null when the package is not installed,
     * because NameNotFoundException is caught.
     */
    private Drawable getAppIcon(String pkgName) {
        PackageManager pm = AppContext.getAppContext().getPackageManager();
        Drawable icon = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            icon = pm.getApplicationIcon(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Returns the package's display label as a string, or null when the package is not found.
     */
    private String getAppLabel(String pkgName) {
        PackageManager pm = AppContext.getAppContext().getPackageManager();
        String label = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            label = pm.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }
}
