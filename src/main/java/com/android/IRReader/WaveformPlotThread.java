/*
 * Redraws on its own thread: each pass locks the surface canvas, lets WaveformView.PlotPoints
 * paint it and posts it, until setRunning(false) ends the loop.
 */
package com.android.IRReader;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Redraws a WaveformView through its SurfaceHolder for as long as its running flag is set.
 */
public class WaveformPlotThread extends Thread
{
	private SurfaceHolder holder;
	private WaveformView plot_area;
	/**
	 * Volatile, so that a setRunning(false) from another thread is seen by the loop.
	 */
	private volatile boolean running = false;

	public WaveformPlotThread(SurfaceHolder surfaceHolder, WaveformView view)
	{
		holder = surfaceHolder;
		plot_area = view;
	}

	public void setRunning(boolean run)
	{
		running = run;
	}

	@Override
	public void run()
	{
		while (running) {
			Canvas canvas = holder.lockCanvas(null);
			if (canvas != null) {
				plot_area.PlotPoints(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
