/*
 * Passes the subscription push notice through to the main screen: on creation it launches
 * MainActivity with the "E_S_D_S" extra set to true, finishes itself at once without setting a
 * layout, and reports the click with the current subscribe channel.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.vip.SubscribeTracker;

public class SubscribePushTransferActivity extends XActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(AppContext.getAppContext(), MainActivity.class);
        intent.putExtra("E_S_D_S", true);
        AppContext.getAppContext().startActivity(intent);
        finish();
        StatisticsReporter.reportVideoEdit("pay", "subscribenew",
                SubscribeTracker.getChannel() + "_pushnotice_click");
    }
}
