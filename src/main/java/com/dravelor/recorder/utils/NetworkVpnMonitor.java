/*
 * Process-wide singleton that listens for connectivity broadcasts and scans network interfaces for
 * one that looks like a tunnel. It scans at registration and again on each change, reporting a
 * "usevpn" statistics event when one is found. Only the first registerReceiver call creates and
 * registers the receiver; later calls just run another scan.
 */
package com.dravelor.recorder.utils;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.common.network.monitor.receiver.NetWorkStateReceiver;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.statistics.StatisticsReporter;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class NetworkVpnMonitor {

	private static NetworkVpnMonitor instance;
	private NetWorkStateReceiver receiver;
	private boolean registered = false;

	private NetworkVpnMonitor(){}

	/**
	 * Synchronized lazy creation, so callers racing on first use get one shared instance.
	 */
	public static synchronized NetworkVpnMonitor getInstance() {
		if ( instance == null ) {
			instance = new NetworkVpnMonitor();
		}
		return instance;
	}

	public void registerReceiver() {
		// The null check stops a second call from registering a second receiver with the
		// application context.
		if (receiver == null) {
			receiver = new NetWorkStateReceiver();
			receiver.setListener(new NetWorkStateReceiver.NetworkChangeListener() {
				@Override
				public void onNetworkChanged() {
					detectVpn();
				}
			});
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			AppContext.getAppContext().registerReceiver(receiver, intentFilter);
		}
		// Scanning right away reports the state at registration time, not only after the next
		// connectivity change.
		detectVpn();
	}

	private void detectVpn() {
		try {
			final List<NetworkInterface> networkInterfaces =
				Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : networkInterfaces) {
				// Down interfaces and those with no addresses are skipped. The first remaining one
				// whose name contains tun, ppp or tap reports the event once and ends the scan.
				if (!networkInterface.isUp()) {
					continue;
				}
				if (networkInterface.getInterfaceAddresses().size() == 0) {
					continue;
				}
				final String name = networkInterface.getName();
				if (name.contains("tun") || name.contains("ppp") || name.contains("tap")) {
					StatisticsReporter.reportFunEvent("usevpn");
					return;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
