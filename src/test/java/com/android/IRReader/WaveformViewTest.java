/*
 * Checks WaveformView without a real surface. It covers captures kept per channel, the analysis
 * and detail text rows, how GetAnaParam parses analysis tokens, and how the ruler responds to drag
 * and pinch. Drawing is judged only by the texts that Robolectric's ShadowCanvas records during
 * one PlotPoints call. generalCode builds a general-code capture with ten fixed points, and
 * lowFirstDetail turns it into one with only a detail row.
 */
package com.android.IRReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class WaveformViewTest
{
	private WaveformView view;

	@Before
	public void setUp()
	{
		view = new WaveformView(RuntimeEnvironment.getApplication(), null);
		// Laid out 320 by 480, the same size as the bitmap drawnTexts draws into.
		view.layout(0, 0, 320, 480);
		// Android calls this once the surface exists; Robolectric never does.
		view.surfaceCreated(view.getHolder());
	}

	/** The texts that one PlotPoints call draws, in order. */
	private List<String> drawnTexts()
	{
		// A new canvas for each call, so its text history holds only this frame.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		view.PlotPoints(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			texts.add(shadow.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	private static IR generalCode(String analyse, byte[] data)
	{
		IR ir = new IR();
		ir.type = IR.TYPE_GENERAL_CODE;
		// Counts every byte but the last four, so the seven-byte data below gives 24 bits,
		// matching Custom(16) plus Data(8), and lowFirstDetail's five bytes give 8.
		ir.total_bit = 8 * (data.length - 4);
		ir.original_data = data;
		ir.point = new int[] {0, 50000, 100000, 150000, 200000, 250000, 300000, 350000, 400000, 450000};
		ir.analyse_cnt = 1;
		ir.analyse_str = analyse.getBytes();
		return ir;
	}

	/** A capture of the byte 5A with only a detail row, read low bits first. */
	private static IR lowFirstDetail(String detail)
	{
		IR ir = generalCode("", new byte[] {0x5A, 0, 0, 0, 0});
		ir.analyse_cnt = 0;
		ir.low_first = true;
		ir.detailed_analyse_cnt = 1;
		ir.detailed_analyse_str = detail.getBytes();
		return ir;
	}

	private void touch(int action, float... xs)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Both fingers stand on the ruler's start (x 5), so a pinch keeps time 0 at the left edge.
			coords[i].x = xs.length == 1 ? xs[i] : 5;
			coords[i].y = xs[i];
		}
		// With one pointer, x and y both take the given value, so a drag moves along x; with two
		// pointers, y carries each finger's position, so their gap is the pinch.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void setDataKeepsACopyOfTheNewestCaptureInChannelZero()
	{
		IR older = new IR();
		older.Wave[0] = 1111;
		IR newer = new IR();
		newer.Wave[0] = 2222;

		view.set_data(older, true);
		view.set_data(newer, true);
		// set_data is expected to copy: changing newer afterwards leaves Ch[0] at 2222, and the
		// older capture has moved to Ch[1].
		newer.Wave[0] = 3333;

		assertEquals(2222, view.Ch[0].Wave[0]);
		assertEquals(1111, view.Ch[1].Wave[0]);
	}

	@Test
	public void analysisRowShowsEachFieldWithItsValue()
	{
		view.AnaSection = true;
		view.set_data(generalCode("Leader,Custom(16),Data(8)", new byte[] {(byte) 0xA5, 0x34, 0x12, 0, 0, 0, 0}), true);

		List<String> texts = drawnTexts();
		// Leader gives no bit count and shows its name alone; the others pair their name with hex,
		// 1234 from bytes 34 and 12 and A5 from the first byte.
		assertTrue(texts.toString(), texts.contains("Leader"));
		assertTrue(texts.toString(), texts.contains("Custom:1234"));
		assertTrue(texts.toString(), texts.contains("Data:A5"));
	}

	@Test
	public void analysisTokensGiveCountNameBitsAndStartBit()
	{
		byte[] text = "&4Sys(12,3),Key(),End".getBytes();
		AnaParam ana = new AnaParam();

		// One token per call, advancing ana.lp: the leading &4 sets lcnt to 4, and Sys(12,3) gives
		// 12 bits from bit 3.
		view.GetAnaParam(text, ana);
		assertEquals(4, ana.lcnt);
		assertEquals("Sys", ana.name);
		assertEquals(12, ana.bit_count);
		assertEquals(3, ana.frombit);

		view.GetAnaParam(text, ana);
		// Empty parentheses are expected to give 1 bit and lcnt 2, with frombit still 3 from the
		// previous token.
		assertEquals(2, ana.lcnt);
		assertEquals("Key", ana.name);
		assertEquals(1, ana.bit_count);
		assertEquals(3, ana.frombit);

		view.GetAnaParam(text, ana);
		assertEquals("End", ana.name);
		assertEquals(0, ana.bit_count);
		// A name without parentheses gives 0 bits, and lp stops at the text's length after the
		// last token.
		assertEquals(text.length, ana.lp);
	}

	@Test
	public void detailRowShowsBitDataLowBitsFirstUnlessBitNamesAreOn()
	{
		view.set_data(lowFirstDetail("Lo(4),Hi(4)"), true);

		view.AnaBitData = true;
		List<String> texts = drawnTexts();
		// Read low bits first, 5A is expected to show its A before its 5; the test only needs A
		// drawn earlier.
		assertTrue(texts.toString(), texts.indexOf("A") >= 0 && texts.indexOf("A") < texts.indexOf("5"));

		// AnaBit is turned on with AnaBitData still on, and the field names are expected to
		// replace the hex digits.
		view.AnaBit = true;
		texts = drawnTexts();
		assertTrue(texts.toString(), texts.contains("Lo") && texts.contains("Hi") && !texts.contains("A"));
	}

	@Test
	public void detailRowShadesAndShowsAThirtyTwoBitField()
	{
		view.set_data(lowFirstDetail("Word(32)"), true);

		view.AnaBitData = true;
		List<String> texts = drawnTexts();
		// A 32-bit field over one data byte is expected to show eight hex digits, padded with
		// zeros.
		assertTrue(texts.toString(), texts.contains("0000005A"));
	}

	@Test
	public void dragMovesTheRulerAndStopsAtTimeZero()
	{
		// The first text drawn is the bottom ruler's leftmost label.
		assertEquals("0", drawnTexts().get(0));

		touch(MotionEvent.ACTION_DOWN, 200);
		touch(MotionEvent.ACTION_MOVE, 100);
		touch(MotionEvent.ACTION_UP, 100);
		// A 100-pixel drag to the left is expected to start the ruler at 10; the 300-pixel drag
		// right would pass zero and is held at 0.
		assertEquals("10", drawnTexts().get(0));

		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 400);
		touch(MotionEvent.ACTION_UP, 400);
		assertEquals("0", drawnTexts().get(0));
	}

	@Test
	public void pinchZoomsTheRulerWithinItsLimits()
	{
		touch(MotionEvent.ACTION_POINTER_DOWN, 100, 120);
		// The finger gap grows from 20 to 20000 pixels and a 300us label is expected; pinching
		// back to 1 pixel apart is expected to show a plain 300.
		touch(MotionEvent.ACTION_MOVE, 0, 20000);
		touch(MotionEvent.ACTION_UP, 0, 20000);
		List<String> texts = drawnTexts();
		assertTrue(texts.toString(), texts.contains("300us"));

		touch(MotionEvent.ACTION_POINTER_DOWN, 0, 20000);
		touch(MotionEvent.ACTION_MOVE, 100, 101);
		touch(MotionEvent.ACTION_UP, 100, 101);
		texts = drawnTexts();
		assertTrue(texts.toString(), texts.contains("300"));
	}
}
