/*
 * Wraps one third-party ad unit through load, timeout, fill or error, impression, click, close and
 * teardown, with each step reported to statistics. setUnitId checks the switch and id, fills in
 * default listeners, starts a Timer and runs LoadTask on the main thread; LoadTask calls doRequest
 * and then the subclass's onShow, which must end in onFill or onLoadError. Each of those cancels
 * the timer. The integer state field is shared by every path; the timeout path (7) and destroy (8)
 * read it to discard late results. Ad-specific work goes in the abstract onShow and destroyAd and
 * in the overridable view hooks.
 */
package com.dravelor.recorder.thirdparty;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ox.component.utils.thread.ThreadPool;
import com.umeng.statistics.StatisticsUtils;
import com.dravelor.recorder.adloader.AdCompleteListener;
import com.dravelor.recorder.adloader.AdLoadListener;
import com.dravelor.recorder.adloader.AdLoadable;
import com.dravelor.recorder.adloader.AdUnit;
import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.startup.SdkManager.TestConfig;

import java.util.List;
import java.util.Locale;
import java.util.Timer;

public abstract class AbstractThirdParty implements AdUnit, AdCompleteListener {
    protected String placement;
    public String unitId;
    protected String source;
    private Timer timeoutTimer;
    /**
     * Values set here: 1 load started, 2 load error, 3 filled, 4 impression, 5 clicked, 6 closed,
     * 7 timed out, 8 destroyed.
     */
    public int state;
    // 'loadCallback.setData' is called with this instance
    protected AdLoadable loadCallback;
    protected AdLoadListener eventListener;
    /**
     * Receives events as their source; setUnitId defaults it to this when unset, and onFinished
     * forwards to it only when it is a different object.
     */
    protected AdCompleteListener parentAd;
    protected Object adObject;
    protected boolean enabled = true;
    // load time
    protected long loadTime = 0;
    /**
     * 60 000 ms; a value of zero or less makes setUnitId skip the timer, so a load then never
     * times out.
     */
    protected long timeoutMillis = 60 * 1000;

    private boolean impressed = false;
    private boolean clicked = false;

    /**
     * Evaluated once, when the instance is created.
     */
    protected boolean debug = AppConfig.isDebug() || TestConfig.isDebugMode();

    /**
     * True only when an ad object is held, the unit is not destroyed, and it is younger than
     * getValidDurationMillis. Example: loaded at t, checked at t+1 799 999 gives true, at t+1 800
     * 000 false.
     */
    public boolean isValid() {
        boolean result = false;
        if (adObject == null) {
            if (debug) {
                LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> is invalid: obj is null");
            }
        } else {
            if (state == 8) {
                if (debug) {
                    LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> destroyed");
                }
            } else {
                result = (System.currentTimeMillis() - loadTime < getValidDurationMillis());
                if (debug) {
                    LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> isValid: " + result);
                }
            }
        }
        return result;
    }

    /**
     * 30 minutes; subclasses override it to change how long a filled ad counts as valid.
     */
    protected long getValidDurationMillis() {
        return 1800000L;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * In debug mode a test property named by the unit id overrides enabled when it is exactly
     * "true" or "false"; any other value, including none, falls back to enabled.
     */
    protected boolean isSwitchOn() {
        if (TestConfig.isDebugMode()) {
            String result = TestConfig.getTestProp(getUnitId());
            if (TextUtils.equals(result, "false")) {
                return false;
            } else if (TextUtils.equals(result, "true")) {
                return true;
            }
        }
        return enabled;
    }

    /**
     * Outside debug mode this always allows; in debug mode only test users pass.
     */
    protected boolean isAllowed() {
        if (TestConfig.isDebugMode()) {
            return TestConfig.isTestUser();
        }
        return true;
    }


    public void destroy() {
        // Captured before the field is cleared below, because DestroyTask may run later, when
        // posted from a non-main thread.
        Object tempObj = adObject;
        runOnMainThread(new DestroyTask(this, tempObj));

        // State 8 makes isValid false and turns close into a no-op.
        state = 8;
        loadCallback = null;
        eventListener = null;
        unitId = null;
        adObject = null;
        impressed = false;
        clicked = false;
        loadTime = 0;
        parentAd = null;
        cancelTimeout();

    }

    /**
     * Synchronized because the Timer thread (TimeoutTimerTask) and the fill, error and destroy
     * paths all cancel the same timer.
     */
    synchronized void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public void onFinished() {
        if (debug) {
            LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> destory  " + unitId);
        }
        // The identity check stops a unit that is its own parent from calling onFinished on itself
        // without end.
        if (parentAd != null && parentAd != this) {
            parentAd.onFinished();
            parentAd = null;
        }
        destroy();
    }

    public int getPriority() {
        return 0;
    }

    public void setPlacement(String from) {
        placement = from;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Starting a load: a failed check reports the error and returns with state unchanged, and no
     * timer or request is started.
     */
    @Override
    public void setUnitId(String unitId) {
        if (!isSwitchOn()) {
            onLoadError("no switch");
            return;
        }
        if (TextUtils.isEmpty(unitId)) {
            onLoadError("unit id is null");
            return;
        }
        state = 1;
        this.unitId = unitId;

        if (debug) {
            LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> load  " + (this.unitId != null ? this.unitId : "null"));
        }
        // Defaults are installed only where setAdListeners supplied nothing, so call
        // setAdListeners first for its values to take effect.
        if (null == loadCallback) {
            loadCallback = new ListenerAdapter(this);
        }
        if (parentAd == null) {
            parentAd = this;
        }
        if (timeoutMillis > 0) {
            timeoutTimer = new Timer();
            try {
                // A scheduling failure is swallowed, leaving the load to run with no timeout.
                timeoutTimer.schedule(new TimeoutTimerTask(this), timeoutMillis);
            } catch (Throwable e) {
            }
        }

        Runnable runnable = new LoadTask(this);
        // On the main thread this runs inline, so onShow and even onFill may complete before
        // setUnitId returns.
        runOnMainThread(runnable);
    }

    public void setAdListeners(AdCompleteListener parent, AdLoadListener listener, AdLoadable callback) {
        parentAd = parent;
        loadCallback = callback;
        eventListener = listener;
    }

    public void setEventListener(AdLoadListener eventListener) {
        this.eventListener = eventListener;
    }

    protected void doRequest() {
        if (debug) {
            LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> request " + unitId);
        }
        reportSource(unitId, "request");
        // onRequest and onPrepare exist only on SimpleAdListener, so plain AdLoadListener
        // implementations never receive them.
        if (eventListener != null && eventListener instanceof SimpleAdListener) {
            ((SimpleAdListener) eventListener).onRequest(parentAd);
        }
    }

    /**
     * Subclass starts the real request here on the main thread and later reports onFill or
     * onLoadError; an Exception thrown here becomes onLoadError through LoadTask.
     */
    protected abstract void onShow();

    public void onFill(Object object) {
        // State 7 means the timeout already reported failure, so a late fill is thrown away by
        // destroying the unit.
        if (state == 7) {
            destroy();
            return;
        }
        cancelTimeout();
        impressed = false;
        clicked = false;
        // Starts the validity window that isValid measures.
        loadTime = System.currentTimeMillis();
        if (debug) {
            LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> loaded " + object.getClass().getName() + "   " + unitId);
        }

        reportSource(unitId, "fill");
        state = 3;
        adObject = object;
        if (null != loadCallback) {
            // With the default ListenerAdapter this becomes onAdStarted on the event listener.
            loadCallback.setData(this);
        }
    }

    public void onLoadError(String error) {
        // A late error after a timeout is dropped the same way as a late fill.
        if (state == 7) {
            destroy();
            return;
        }
        cancelTimeout();
        if (debug) {
            LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> load error [" + error + "] " + unitId);
        }
        reportError(unitId, error);

        state = 2;

        if (null != loadCallback) {
            // With the default ListenerAdapter this becomes onAllFailed carrying the error text.
            loadCallback.onLog(error);
        }
    }

    protected void onTimeout() {
        cancelTimeout();
        // Order matters: onLoadError reports and sets state 2 first, then state 7 marks the
        // timeout; setting 7 first would make onLoadError destroy the unit instead of reporting.
        onLoadError("time out");
        state = 7;
    }

    /**
     * Counts only the first click; an extra "expired" event is sent when the ad is no longer valid
     * at that moment.
     */
    public void click() {
        if (clicked) {
            if (debug) {
                LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> has been click  " + unitId);
            }
        } else {
            if (debug) {
                LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> clicked  " + unitId);
            }
            reportSource(unitId, "click");
            if (!isValid()) {
                reportSource(unitId, "expired");
            }
            state = 5;
            if (null != loadCallback) {
                loadCallback.onFailed();
            }
            clicked = true;
        }
    }

    /**
     * Reports the impression only the first time it is called.
     */
    public synchronized void impression() {
        if (impressed) {
            if (debug) {
                LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> has been impression  " + unitId);
            }
        } else {
            if (debug) {
                LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> impression  " + unitId);
            }
            reportSource(unitId, "show");
            // Marks the impression; the default ListenerAdapter ignores onLoaded.
            state = 4;
            if (null != loadCallback) {
                loadCallback.onLoaded();
            }
            impressed = true;
        }
    }


    public boolean isImpressed() {
        return impressed;
    }

    public void close() {
        // Closing happens at most once and not after destroy.
        if (state != 6 && state != 8) {
            if (debug) {
                LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> close  " + unitId);
            }

            state = 6;
            AdLoadListener listener = eventListener;
            if (listener != null && listener instanceof SimpleAdListener) {
                ((SimpleAdListener) listener).onPrepare(parentAd);
            }
        }
    }

    /**
     * Runs inline on the main thread and otherwise posts to it, so callers off the main thread
     * cannot rely on the work being done on return.
     */
    protected void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            ThreadPool.runOnMainThread(runnable);
        }
    }

    /**
     * Always dispatched to the main thread; subclasses change behaviour through
     * registerViewInternal, since this method is final.
     */
    public final void registerView(View container, View clickView, List<View> views) {
        runOnMainThread(new RegisterViewTask(this, container, clickView, views));
    }

    protected void registerViewInternal(View ycontainer, View yclickableView, List<View> views) {
        if (debug) {
            LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> registerViewForInteractionInternal  " + unitId);
        }
    }

    public final void unregisterView() {
        // Captured now so the unregister step sees this ad object even if the field changes before
        // CloseTask runs.
        Object obj = adObject;
        runOnMainThread(new CloseTask(this, obj));

    }

    protected void unregisterViewInternal(Object nativeAd) {
        if (debug) {
            LogHelper.debug("AbstractThirdParty", getUnitId() + "<" + placement + "> unregisterViewForInteractionInternal  " + unitId);
        }
    }

    /**
     * Called on the main thread through DestroyTask, which catches and only logs any Exception
     * thrown here.
     */
    protected abstract void destroyAd(Object adobj);

    public void reportSource(String id, String action) {
        // This local shadows the field and comes from getUnitId; id is the field value the callers
        // pass. Example: getUnitId "X", id "u1", action "fill", placement "p" give unitid
        // "X_[u1]_fill", adsource "X_fill" and scene_name_source "p_X_fill".
        String unitId = getUnitId();
        String cbSource = BuyUserManager.getInstance().getSource();
        int cbType = BuyUserManager.getInstance().getUserType();
        // buyuser joins user type and source with an underscore, so type 2 with source "s" gives
        // "2_s".
        StatisticsUtils.statisics("ad", "source", new String[]{"unitid", unitId + "_[" + id + "]_" + action, "adsource",
                unitId + "_" + action, "scene_name_source", placement + "_" + unitId + "_" + action, "usertype",
                String.valueOf((SdkManager.getInstance().isRemoteEnabled())),
                "buyuser",
                String.format(Locale.ENGLISH, "%d_%s", cbType, cbSource)});
    }

    public void reportError(String id, String error) {
        String unitId = getUnitId();
        // A null or empty error becomes "error_null"; the event value is the unit id, an
        // underscore and the error, such as "X_time out".
        if (TextUtils.isEmpty(error)) {
            error = "error_null";
        }
        String cbSource = BuyUserManager.getInstance().getSource();
        int cbType = BuyUserManager.getInstance().getUserType();
        StatisticsUtils.statisics("ad", "source", new String[]{"error", unitId + "_" + error, "usertype",
                String.valueOf((SdkManager.getInstance().isRemoteEnabled())),
                "buyuser",
                String.format(Locale.ENGLISH, "%d_%s", cbType, cbSource)});
    }
}
