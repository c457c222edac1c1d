/*
 * Shows the waveform view, carries display settings to and from OptionsActivity, and reads a USB
 * receiver when one is found at start. The Options menu item starts OptionsActivity with the
 * bundle it last returned, so each visit begins from the previous answer. onActivityResult keeps
 * that bundle and copies mode, analysis flags and an in-range channel count onto WaveformView's
 * public fields.
 */
package com.android.IRReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The main screen: the waveform view, with an options menu that opens OptionsActivity. When the
 * USB IR receiver is attached, it is connected and read on a background thread.
 */
public class IRReaderActivity extends Activity
{
	/**
	 * Request code that onActivityResult checks so it ignores results from other requests.
	 */
	private static final int REQUEST_OPTIONS = 1;

	private WaveformView mWaveformView;
	// The extras OptionsActivity last returned; null until it first returns.
	private Bundle mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mWaveformView = (WaveformView) findViewById(R.id.WaveformArea);

		final UsbHid usbHid = UsbHid.getInstance(this);
		// getUsbDevice is asked on the main thread, and connect then read start only when it
		// reports a device.
		if (usbHid.getUsbDevice()) {
			// RecData returns only once the receiver is detached, so it is read off the main thread.
			new Thread(new Runnable() {
				public void run() {
					usbHid.ConnectUsbHid();
					usbHid.RecData();
				}
			}).start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.options) {
			Intent intent = new Intent(this, OptionsActivity.class);
			// Before the first OK there is nothing to pass, so the options screen gets an intent
			// without extras.
			if (mOptions != null) {
				intent.putExtras(mOptions);
			}
			startActivityForResult(intent, REQUEST_OPTIONS);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled screen leaves both the view and mOptions as they were, and data is only read
		// after this check.
		if (requestCode != REQUEST_OPTIONS || resultCode != RESULT_OK) {
			return;
		}
		mOptions = data.getExtras();
		// Each default is the view's current value, so a key missing from the result keeps what is
		// already shown.
		mWaveformView.WaveDispMode = data.getIntExtra(OptionsActivity.WAVE_DISP_MODE, mWaveformView.WaveDispMode);
		mWaveformView.AnaSection = data.getBooleanExtra(OptionsActivity.ANA_SECTION, mWaveformView.AnaSection);
		mWaveformView.AnaBit = data.getBooleanExtra(OptionsActivity.ANA_BIT, mWaveformView.AnaBit);
		mWaveformView.AnaBitData = data.getBooleanExtra(OptionsActivity.ANA_BIT_DATA, mWaveformView.AnaBitData);
		// A missing count gives 0, which fails the range check below, so ChannelCount stays
		// unchanged.
		int channel_count = data.getIntExtra(OptionsActivity.CHANNEL_COUNT, 0);
		// WaveformView divides its height by ChannelCount and keeps MaxChannel captures.
		if (channel_count >= 1 && channel_count <= WaveformView.MaxChannel) {
			mWaveformView.ChannelCount = channel_count;
		}
	}
}
