/*
 * Singleton that talks to one USB HID device, matched by the vendor and product IDs below, over a
 * pair of endpoints. The constructor looks the device up once; a caller then runs ConnectUsbHid to
 * pick the first interface, open a connection and assign endpoints, and then RecData, which blocks
 * in a loop reading 4-byte reports and writing each back through SendData. getUsbDevice only
 * reports whether the device was present when the singleton was built. These steps share state
 * through instance fields, so the call order matters.
 */
package com.android.IRReader;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;

public class UsbHid {
	Context context;
	private final int VendorID = 0x1130;
	private final int ProductID = 0x0616;
	private UsbManager myUsbManager;
	private UsbDevice myUsbDevice;
	private UsbInterface myInterface;
	private UsbDeviceConnection myDeviceConnection;
	private UsbEndpoint epIn;
	private UsbEndpoint epOut;
	/**
	 * Timeout in milliseconds for SendData writes; reads in RecData use their own 99000 ms.
	 */
	private static int TIMEOUT = 300;
	/**
	 * Passed to claimInterface in ConnectUsbHid so a kernel driver holding the interface is
	 * detached.
	 */
	private boolean forceClaim = true;
	private boolean HasUsbDevice;
	byte[][] buffer = new byte[10][255];
	private static final String TAG = "UsbHid";
	/**
	 * Built on the first getInstance call; the Context given on later calls is ignored.
	 */
	private static UsbHid usbHid = null;
	public int[] IrData = new int[255];

	private UsbHid(Context context) {
		this.context = context;
		myUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// Lookup happens only here, so a device attached after construction is not seen by this
		// instance.
		HasUsbDevice = enumerateDevice();
		Log.d(TAG,"UsbHid init");
	}
	
	public static UsbHid getInstance(Context context) {
		if (usbHid == null)
	       usbHid = new UsbHid(context);
		return usbHid;
	}
	
	public boolean getUsbDevice(){
		return HasUsbDevice;
	}

	/**
	 * Order matters: openDevice needs the interface found first, and endpoints come from it. If
	 * either step fails, fields stay null: with no interface assignEndpoint throws
	 * NullPointerException; with no connection (no permission) nothing is claimed and RecData
	 * returns at once.
	 */
	public void ConnectUsbHid() {
		findInterface();
		openDevice();
		assignEndpoint();
		if (myDeviceConnection != null) myDeviceConnection.claimInterface(myInterface, forceClaim);
	}

	private void assignEndpoint() {
		int count = myInterface.getEndpointCount();
		Log.d(TAG,"getEndpointCount = " + count );	
		// Only an interface with exactly two endpoints is used, taking endpoint 0 as input and 1
		// as output by position, not by direction; otherwise epIn and epOut stay null.
		if (count == 2) {
			Log.d(TAG,"Assign Endpoint in and out");
			epIn = myInterface.getEndpoint(0);
			epOut = myInterface.getEndpoint(1);
		} else {
			Log.d(TAG,"Endpoint count != 2 !!");
		}
	}

	private void openDevice() {
		if (myInterface != null) {
			UsbDeviceConnection connection = null;
			// Without permission openDevice is not attempted, so connection stays null and the
			// method returns.
			if (myUsbManager.hasPermission(myUsbDevice)) {
				connection = myUsbManager.openDevice(myUsbDevice);
			}
			if (connection == null) {
				Log.d(TAG,"conn == null !!");
				return;
			}
			// A connection is kept only if the interface can be claimed; otherwise it is closed
			// and myDeviceConnection stays null.
			if (connection.claimInterface(myInterface, true)) {
				myDeviceConnection = connection;
				Log.d(TAG,"\u95b9\u57ab\u6338\u7ef1\u6220\u62cb\u93af\u044c\u69f5\u95b9\u5b58\u5295\u6fee\ufffd");
			} else {
				connection.close();
				Log.d(TAG,"\u95b9\u57ab\u6338\u7ef1\u6220\u62cb\u93af\u044c\u69f5\u5a62\u60f0\u7cbe\u7459\ufffd");
			}
		}
	}

	private void findInterface() {
		// If enumerateDevice found no match, myUsbDevice is null and myInterface stays null.
		if(myUsbDevice != null){
			int interfaceCounts = myUsbDevice.getInterfaceCount();
			Log.d(TAG,"interfaceCounts : " + interfaceCounts);
				// only the first interface is examined
				int i = 0;
				// An if, not a loop: a device with zero interfaces leaves myInterface null.
				if (i < interfaceCounts) {
					UsbInterface intf = myUsbDevice.getInterface(i);
					Log.d(TAG,"intf.getInterfaceClass() = " + intf.getInterfaceClass());
					Log.d(TAG,"intf.getInterfaceSubclass() = " + intf.getInterfaceSubclass());
					Log.d(TAG,"intf.getInterfaceProtocol() = " + intf.getInterfaceProtocol());
					// HID class, no subclass, no protocol
					if ((intf.getInterfaceClass() == UsbConstants.USB_CLASS_HID) && (intf.getInterfaceSubclass() == 0) && (intf.getInterfaceProtocol() == 0)) {
						myInterface = intf;
						Log.d(TAG,"\u95b9\u57ab\u5133\u9369\u5c84\u5e4b\u93b4\u72b3\u7571\u9420\u4f79\u5133\u9866\ue104\u5e52\u9289\u30e5\u7d93");
					}
				}
			
		}
	}

	private boolean enumerateDevice() {
		boolean Find = false;
		if (myUsbManager != null) {
			// getDeviceList maps device names to attached devices; the first whose vendor and
			// product IDs both match is kept.
			HashMap<String, UsbDevice> deviceList = myUsbManager.getDeviceList();
			if (!deviceList.isEmpty()) {
				for (UsbDevice device : deviceList.values()) {
					Log.d(TAG,"DeviceInfo: " + device.getVendorId() + " , " + device.getProductId());
					if (device.getVendorId() == VendorID && device.getProductId() == ProductID) {
						Find = true;
						myUsbDevice = device;
						Log.d(TAG,"\u95ba\u5b2b\u77ee\u6fe1\u56e9\u62cb\u93af\u044c\u69f5\u95b9\u5b58\u5295\u6fee\ufffd");
						break;
					}
				}
			}
		}
		return Find;
	}
	/**
	 * Uses the connection and epOut set up by ConnectUsbHid; called before a connection exists it
	 * throws NullPointerException.
	 */
	public void SendData(byte[] data){
		Log.d(TAG,"Send Data");
		// Sends exactly 4 bytes whatever the array length, so data must hold at least 4.
		myDeviceConnection.bulkTransfer(epOut,data, 4, TIMEOUT);
	}

	public void RecData() {
		// One buffer is reused for every read; only its first 4 bytes are filled, logged and
		// echoed.
		byte[] report = new byte[255];
		// The check runs before each read and blocks the calling thread until it fails;
		// myUsbDevice is non-null whenever a connection exists, since openDevice needs an
		// interface found on it.
		while(myDeviceConnection != null && myUsbManager.getDeviceList().containsKey(myUsbDevice.getDeviceName())) {
		// Each read waits up to 99 seconds for 4 bytes; after a timeout or failed read nothing is
		// echoed, and the loop ends once the device is detached.
		if (myDeviceConnection.bulkTransfer(epIn, report, 4, 99000) < 0) continue;
		for(int i =0; i< 4;i++)
		{
			// Java bytes are signed, so a report byte of 0xFF logs as -1.
			Log.d(TAG,"data["+i+"] = "+report[i]);
		}
		// Echoes the same 4 bytes to the output endpoint with the 300 ms timeout; the transfer
		// result is ignored.
		SendData(report);
		}

	}

}
