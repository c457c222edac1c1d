/*
 * Runs IRReaderActivity under Robolectric and checks three paths: the options round trip through
 * OptionsActivity, the echo of receiver reports through UsbHid, and what happens with no receiver,
 * no permission or a detach. ShadowIrReceiverConnection plays the receiver: attach lists it,
 * queueReport feeds reads, and nextSent collects what the host wrote back. UsbHid keeps a static
 * instance, so every test starts by clearing it. A test that needs the receiver attaches it before
 * the activity or UsbHid first looks for a device.
 */
package com.android.IRReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.RadioButton;

import irreceiver.ShadowIrReceiverConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app's launcher activity, with the IR receiver stand-in from stubs/ where a test
 * attaches it; `mvn -B test -Dtest=IRReaderActivityTest` runs the app this way.
 */
@RunWith(RobolectricTestRunner.class)
public class IRReaderActivityTest
{
	/**
	 * Without this, a device found or not found by one test would carry over into the next,
	 * whatever that test attaches.
	 */
	@Before
	public void forgetTheReceiver()
	{
		// UsbHid keeps the instance, and the device, that its first caller found.
		ReflectionHelpers.setStaticField(UsbHid.class, "usbHid", null);
	}

	private static IRReaderActivity start()
	{
		// setup() drives create through resume, so onCreate has already looked for a receiver when
		// this returns.
		return Robolectric.buildActivity(IRReaderActivity.class).setup().get();
	}

	/** Chooses the Options menu item and returns the intent that it started. */
	private static Intent openOptions(IRReaderActivity activity)
	{
		Menu menu = new RoboMenu(activity);
		// The menu must be inflated first, or R.id.options would not be in it to select.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.options)));
		// Pops the request the activity made; the Intent carries whatever extras
		// onOptionsItemSelected put on it.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(OptionsActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Runs the options screen on that intent, edits it, presses OK and hands its result back. */
	private static void editOptions(IRReaderActivity activity, Intent started, String endTime, String channelCount)
	{
		// The options screen is built on the intent the main screen started, so it shows the
		// extras passed along.
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, started).setup().get();
		((EditText) options.findViewById(R.id.end_time)).setText(endTime);
		((EditText) options.findViewById(R.id.channel_count)).setText(channelCount);
		((RadioButton) options.findViewById(R.id.radio_receive)).setChecked(true);
		// A click toggles, so on a screen opened with bit data already on it turns it off again;
		// the later rounds do not check these flags.
		options.findViewById(R.id.check_ana_bit_data).performClick();
		options.findViewById(R.id.button_ok).performClick();
		// Hands the options screen's result code and intent to the main screen's onActivityResult,
		// matched to the request by the started intent.
		shadowOf(activity).receiveResult(started, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
	}

	@Test
	public void startsWithTheWaveformView()
	{
		IRReaderActivity activity = start();
		assertTrue(activity.findViewById(R.id.WaveformArea) instanceof WaveformView);
	}

	@Test
	public void optionsRoundTripAppliesAndKeepsTheReturnedSettings()
	{
		IRReaderActivity activity = start();
		WaveformView view = (WaveformView) activity.findViewById(R.id.WaveformArea);

		Intent first = openOptions(activity);
		// mOptions is still null, so nothing is passed on the first visit.
		assertNull(first.getExtras());
		editOptions(activity, first, "250", "5");
		// radio_receive is expected to give mode 1, and AnaBit ends off because checking bit data
		// clears the bit check.
		assertEquals(1, view.WaveDispMode);
		assertTrue(view.AnaSection);
		assertFalse(view.AnaBit);
		assertTrue(view.AnaBitData);
		assertEquals(5, view.ChannelCount);

		Intent second = openOptions(activity);
		// The second visit carries the whole bundle returned before, so 250 and 5 come back to the
		// screen.
		assertEquals(250, second.getIntExtra(OptionsActivity.END_TIME, -1));
		assertEquals(5, second.getIntExtra(OptionsActivity.CHANNEL_COUNT, -1));
		// A count outside 1..MaxChannel is handed back next time but not applied.
		editOptions(activity, second, "250", "0");
		assertEquals(5, view.ChannelCount);
		assertEquals(0, openOptions(activity).getIntExtra(OptionsActivity.CHANNEL_COUNT, -1));
	}

	@Test
	public void echoesEachReportOfTheAttachedReceiver() throws InterruptedException
	{
		// Attaching before start lets onCreate find the receiver and start its reader; reports
		// queued afterwards are still read, because each read waits for one.
		ShadowIrReceiverConnection.attach(RuntimeEnvironment.getApplication());
		start();
		ShadowIrReceiverConnection.queueReport(new byte[] {1, 2, 3, 4});
		ShadowIrReceiverConnection.queueReport(new byte[] {0x0A, 0x0B, 0x0C, 0x0D});

		// Waits up to 10 s because the echo comes from the activity's own thread; the order shows
		// that reports go back in the order they were read.
		assertArrayEquals(new byte[] {1, 2, 3, 4}, ShadowIrReceiverConnection.nextSent(10000));
		assertArrayEquals(new byte[] {0x0A, 0x0B, 0x0C, 0x0D}, ShadowIrReceiverConnection.nextSent(10000));
	}

	@Test
	public void readingEndsWhenTheReceiverIsDetached() throws InterruptedException
	{
		ShadowIrReceiverConnection.attach(RuntimeEnvironment.getApplication());
		final UsbHid usbHid = UsbHid.getInstance(RuntimeEnvironment.getApplication());
		// Same connect-then-read order as onCreate's thread, but on a thread the test holds so it
		// can join it.
		usbHid.ConnectUsbHid();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				usbHid.RecData();
			}
		});
		reader.start();
		ShadowIrReceiverConnection.queueReport(new byte[] {1, 2, 3, 4});
		assertArrayEquals(new byte[] {1, 2, 3, 4}, ShadowIrReceiverConnection.nextSent(10000));

		// detach also queues an empty report, so the read waiting in bulkTransfer wakes and fails
		// instead of running out its timeout.
		ShadowIrReceiverConnection.detach(RuntimeEnvironment.getApplication());
		reader.join(10000);
		// RecData is expected to return once transfers fail, ending the thread.
		assertFalse(reader.isAlive());
	}

	@Test
	public void withoutUsbPermissionNothingConnectsAndReadingReturns()
	{
		ShadowIrReceiverConnection.attach(RuntimeEnvironment.getApplication());
		UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
		// After attach, Robolectric's UsbManager lists the receiver with permission; revoking it
		// for this package leaves the device listed.
		for (UsbDevice device : manager.getDeviceList().values()) {
			shadowOf(manager).revokePermission(device, RuntimeEnvironment.getApplication().getPackageName());
		}
		UsbHid usbHid = UsbHid.getInstance(RuntimeEnvironment.getApplication());
		// The device is still found without permission; ConnectUsbHid is then expected to open
		// nothing, and RecData to return rather than block this test.
		assertTrue(usbHid.getUsbDevice());
		usbHid.ConnectUsbHid();
		usbHid.RecData();
		assertNull(ReflectionHelpers.getField(usbHid, "myDeviceConnection"));
	}

	@Test
	public void startsWithoutConnectingWhenNoReceiverIsAttached()
	{
		IRReaderActivity activity = start();
		UsbHid usbHid = UsbHid.getInstance(activity);
		// With nothing attached the device list is empty, so onCreate has started no reader.
		assertFalse(usbHid.getUsbDevice());
		assertNull(ReflectionHelpers.getField(usbHid, "myDeviceConnection"));
	}
}
