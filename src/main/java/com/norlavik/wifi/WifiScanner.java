/*
 * Publishes Android wifi scan results as WifiPackets to a single subscriber. start launches a
 * background thread that registers a receiver for scan-complete broadcasts, turns wifi on if
 * needed and requests a scan every five seconds. Each broadcast turns every result into a packet
 * stamped with the current time, then requests another scan. stop clears the thread's flag,
 * interrupts it and joins it, and the thread unregisters the receiver as it ends.
 */
package com.norlavik.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.norlavik.observer.Subscriber;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.Worker;
import com.norlavik.util.BssidParser;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiScanner implements WifiSink {
	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	/**
	 * Only one subscriber is held; subscribing again replaces the previous one.
	 */
	private Subscriber<WifiPacket> listener;

	private volatile ScanThread scanThread;

	private WifiManager wifiManager;

	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		// this method will listen to wifi scan result
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Reads the manager's latest results; the intent itself is not consulted.
			final List<ScanResult> scans = wifiManager.getScanResults();
			if (scans != null) {
				for (ScanResult result : scans) {
					// Frequencies missing from ChannelMapper give channel 0.
					int channel = ChannelMapper.frequencyToChannel(result.frequency);
					logger.debug("RESULT ", result.SSID);
					WifiPacket packet = new WifiPacket(DeviceInfo.describeDevice(), System.currentTimeMillis(),
							BssidParser.parse(result.BSSID), result.level);
					packet.setChannel(channel);
					packet.setSsid(result.SSID);
					// With no listener, packets are built and dropped.
					if (listener != null) {
						listener.accept(packet);
					}
				}
			}
			// Requests the next scan at once, so scans also chain from results besides the
			// thread's five-second loop.
			wifiManager.startScan();
		}
	};

	public void start() {
		// Set before the thread starts, since the loop and the receiver both use it.
		wifiManager = (WifiManager) Worker.getAppContext().getSystemService(Context.WIFI_SERVICE);
		// A second start while the thread is alive only refreshes wifiManager.
		if (scanThread == null || !scanThread.isAlive()) {

			scanThread = new ScanThread();
			scanThread.start();
			logger.debug("started");
		}
	}

	@Override
	public void subscribe(Subscriber<WifiPacket> subscriber) {
		this.listener = subscriber;
	}

	public void stop() {
		if (scanThread != null) {
			// The flag ends the loop and the interrupt cuts short the five-second sleep; join
			// waits until the receiver is unregistered.
			scanThread.running = false;
			scanThread.interrupt();
			try {
				scanThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			logger.debug("stoped");
		}
	}

	@Override
	public void unsubscribe(Subscriber<WifiPacket> listener) {
		assert (listener != null);
		// Clears the listener when it is the one given.
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	private class ScanThread extends Thread {
		private volatile boolean running = true;

		public ScanThread() {
			super("wifiScannerThread");
		}

		@Override
		public void run() {

			// Registered on the scan thread and unregistered as it exits, so the receiver is live
			// while the loop runs.
			Worker.getAppContext().registerReceiver(resultReceiver,
					new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

			while (running) {
				if (!wifiManager.isWifiEnabled()) {
					logger.info("WifiSource", "enabling");
					wifiManager.setWifiEnabled(true);
				}
				wifiManager.startScan();
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					// The loop ends only once running is false, which stop sets before
					// interrupting.
					Thread.currentThread().interrupt();
				}
			}

			Worker.getAppContext().unregisterReceiver(resultReceiver);

		}
	}

}
