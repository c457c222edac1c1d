/*
 * Stand-in for the USB HID IR receiver (vendor 0x1130, product 0x0616), which can't be attached
 * here. A Robolectric shadow of UsbDeviceConnection, declared in robolectric.properties: a bulk
 * transfer on an IN endpoint waits, up to its timeout, for a report that the receiver queued for
 * the host; one on an OUT endpoint records what the host sent. attach() builds the receiver and
 * lists it with Robolectric's UsbManager, with the permission that the device filter would grant;
 * detach() unlists it, and from then on every transfer fails, as it does on a device.
 */
package irreceiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowIrReceiverConnection extends ShadowUsbDeviceConnection
{
	// Each attach() starts new queues, so a reader left from an earlier receiver takes nothing.
	private static BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<byte[]>();
	private static BlockingQueue<byte[]> fromHost = new LinkedBlockingQueue<byte[]>();
	private static UsbDevice receiver;
	private static volatile boolean attached;

	/**
	 * Attaches the receiver: one HID interface (class 3, subclass 0, protocol 0) whose endpoint 0
	 * is IN and endpoint 1 is OUT.
	 */
	public static void attach(Context context)
	{
		toHost = new LinkedBlockingQueue<byte[]>();
		fromHost = new LinkedBlockingQueue<byte[]>();
		UsbInterface hid = new UsbInterface(0, 0, "IR receiver", UsbConstants.USB_CLASS_HID, 0, 0);
		hid.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10)});
		UsbConfiguration configuration = new UsbConfiguration(1, "IR receiver", 0x80, 50);
		configuration.setInterfaces(new Parcelable[] {hid});
		receiver = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1130, 0x0616, 0, 0, 0,
				null, "IR receiver", "1.00", new UsbConfiguration[] {configuration}, null,
				false, false, false, false, false).build(new IUsbSerialReader.Default());
		attached = true;
		shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(receiver, true);
	}

	/** Detaches the receiver: it is unlisted, and a read that waits for a report fails at once. */
	public static void detach(Context context)
	{
		attached = false;
		shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(receiver);
		toHost.add(new byte[0]);
	}

	/** Queues a report for the host to read. */
	public static void queueReport(byte[] report)
	{
		toHost.add(report.clone());
	}

	/** Waits up to timeoutMillis for the next transfer that the host sent; null when none came. */
	public static byte[] nextSent(long timeoutMillis) throws InterruptedException
	{
		return fromHost.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
	{
		if (!attached) {
			return -1;
		}
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			fromHost.add(Arrays.copyOf(buffer, length));
			return length;
		}
		BlockingQueue<byte[]> queue = toHost;
		byte[] report;
		try {
			// A timeout of 0 makes this poll return at once, so the transfer fails when no report
			// is queued, unlike Android, where a bulkTransfer timeout of 0 waits without limit.
			report = queue.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
		if (report == null || !attached) {
			return -1;
		}
		int count = Math.min(length, report.length);
		System.arraycopy(report, 0, buffer, 0, count);
		return count;
	}
}
