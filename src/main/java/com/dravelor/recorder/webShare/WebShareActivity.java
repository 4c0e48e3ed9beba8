/*
 * Screen that shows the Wi-Fi name and an HTTP address for local sharing, and starts MyService
 * once a connection is seen. onCreate switches Wi-Fi on if it is off, registers WifiStateReceiver
 * for Wi-Fi state, network state and connectivity broadcasts, and subscribes to the shared
 * NetWorkChangedReceiver held by ShareManager. Both sources call showAddress, which shows or hides
 * the address panel, refreshes the text and starts the service the first time it runs while
 * connected. Leaving goes through a confirmation dialog, and onDestroy stops the service and drops
 * both subscriptions.
 */
package com.dravelor.recorder.webShare;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.net.NetUtils;
import com.dravelor.recorder.share.ShareManager;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.webShare.broadcast.NetWorkChangedReceiver;

public class WebShareActivity extends XActivity implements NetWorkChangedReceiver.ConnectionListener {

    @BindView(R.id.wifi_name)
    TextView vWifiName;
    @BindView(R.id.net_address)
    TextView vNetAddress;
    @BindView(R.id.address_layout)
    LinearLayout vAddressLayout;
    /**
     * Becomes true on the first start request so later connected events send no further start
     * commands; it is never reset to false.
     */
    private boolean serviceStarted = false;
    private WifiStateReceiver wifiReceiver;
    private WifiManager wifiManager;
    /**
     * Wi-Fi state as read in onCreate, used only to decide whether to switch Wi-Fi on.
     */
    private boolean wifiEnabled;
    /**
     * Built on the first back press and reused for later ones.
     */
    private AlertDialog exitDialog;
    /**
     * Address shown in the URL label, together with the port reported by ShareManager.
     */
    private String ipAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_share);
        ButterKnife.bind(this);

        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        wifiEnabled = wifiManager.isWifiEnabled();
        // Read here and read again each time a connected address is shown.
        ipAddress = NetUtils.getIpAddress(getApplicationContext());

        if(!wifiEnabled) {
            // Switching Wi-Fi on completes later; the resulting state broadcasts reach
            // WifiStateReceiver, which updates the screen.
            wifiManager.setWifiEnabled(true);
        }

        wifiReceiver = new WifiStateReceiver();
        registerReceiver(wifiReceiver, intentFilter);
        // ShareManager may hold no network receiver; then only WifiStateReceiver drives the
        // display.
        if(ShareManager.getInstance().getNetworkReceiver() != null) {
            ShareManager.getInstance().getNetworkReceiver().addListener(this);
        }

        StatisticsReporter.reportPageEntrance("screenrecorder", "screenrecorder", "page_wifitransfer_1001");
    }

    @Override
    public void onConnected() {
        GatedLogger.info("WebShare", "connect()");
        showAddress(true);
    }

    @Override
    public void onDisconnected() {
        GatedLogger.info("WebShare", "disconnect()");
        showAddress(false);
    }

    /**
     * With connected true the panel becomes visible with a fresh SSID and URL; with false it is
     * hidden (INVISIBLE keeps its layout space) and the name label reads as not connected. Only
     * the first connected call starts the service.
     */
    private void showAddress(boolean connected) {

        vAddressLayout.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);

        if (connected) {
            ipAddress = NetUtils.getIpAddress(getApplicationContext());
            vWifiName.setText(String.format(getString(R.string.wifi_name), getWifiName()));
            vNetAddress.setText(String.format(getString(R.string.http_url), ipAddress,
                    ShareManager.getInstance().getPort()));

            if (!serviceStarted) {
                final Intent intent = new Intent(this, MyService.class);
                startService(intent);
                serviceStarted = true;
            }
        } else {
            vWifiName.setText(String.format(getString(R.string.wifi_name), getString(R.string.not_connected)));
        }
    }

    /**
     * For each of the three registered actions it passes whether Wi-Fi is switched on, not whether
     * a network has been joined.
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            showAddress(wifiManager.isWifiEnabled());
        }
    }

    private String getWifiName() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getConnectionInfo can return null, and the name is then null.
        return wifiInfo != null ? wifiInfo.getSSID() : null;
    }

    @OnClick(R.id.back_layout)
    public void backPressed(View view) {
        onBackPressed();
    }

    /**
     * The back key and the on-screen back button both open the dialog; the activity finishes only
     * through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        // The dialog is created and styled once; later calls only show it again.
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    finish();
                }
            });

            builder.setTitle(R.string.sure_to_exit);
            builder.setMessage(R.string.transfer_will_terminate_when_exit);

            exitDialog = builder.create();
            // Back dismisses the dialog, but a touch outside it does not.
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
            VdsAgent.showDialog((Dialog) exitDialog);

            // An AlertDialog's buttons exist only after show(), so the colours are set after it.
            exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.delete_dialog_text_color));
            exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.delete_dialog_text_color));
        } else {
            exitDialog.show();
            VdsAgent.showDialog((Dialog) exitDialog);
        }
    }

    @Override
    protected void onDestroy() {
        GatedLogger.info("WebShare","WifiTransferActivity onDestroy");
        // Stopping the service shuts down the HTTP server, so sharing ends when this screen is
        // destroyed.
        final Intent intent = new Intent(this, MyService.class);
        stopService(intent);
        if(ShareManager.getInstance().getNetworkReceiver() != null) {
            ShareManager.getInstance().getNetworkReceiver().removeListener(this);
        }
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
    }

}
