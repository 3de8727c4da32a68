/*
 * Turns a scan frequency in MHz into a channel number by exact match on the fourteen listed
 * values, which step by 5 from 2412 except the last at 2484.
 */
package com.norlavik.wifi;

public class ChannelMapper {

	public static int frequencyToChannel(int frequency) {
		// Stays 0 for any frequency not listed, so callers get 0 rather than an error.
		int channel = 0;

		switch (frequency) {
		case 2412:
			channel = 1;
			break;
		case 2417:
			channel = 2;
			break;
		case 2422:
			channel = 3;
			break;
		case 2427:
			channel = 4;
			break;
		case 2432:
			channel = 5;
			break;
		case 2437:
			channel = 6;
			break;
		case 2442:
			channel = 7;
			break;
		case 2447:
			channel = 8;
			break;
		case 2452:
			channel = 9;
			break;
		case 2457:
			channel = 10;
			break;
		case 2462:
			channel = 11;
			break;
		case 2467:
			channel = 12;
			break;
		case 2472:
			channel = 13;
			break;
		case 2484:
			channel = 14;
			break;

		}
		return channel;
	}

}
