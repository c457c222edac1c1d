/*
 * Draws captured infrared signal timings as stacked waveform traces on a SurfaceView, each with a
 * time ruler underneath and optional rows of decoded-section bars above, and lets the user pan by
 * dragging and zoom by pinching. set_data pushes a new IR capture onto a ten-slot history with the
 * newest in slot 0, and UpdateDisplay or onDraw hand a canvas to PlotPoints, which splits the view
 * height among ChannelCount traces and calls DrawWave for each. DrawWave draws the ruler, gets the
 * bar rows from DrawAnalyse (which parses the analysis strings token by token with GetAnaParam)
 * and draws the pulses in the space left. Touch handling changes WaveZoom and WavePosition, the
 * shared state that maps time to x in every drawing method, and then redraws.
 */
package com.android.IRReader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WaveformView extends SurfaceView implements SurfaceHolder.Callback {
    SurfaceHolder sfh;
    private WaveformPlotThread plot_thread;
    
    /**
     * History of captures, one per slot up to MaxChannel; slot 0 holds the newest and set_data
     * shifts the others up by one, so the oldest falls off the end.
     */
    IR[] Ch = {
        new IR(),
        new IR(),
        new IR(),
        new IR(),
        new IR(),
        new IR(),
        new IR(),
        new IR(),
        new IR(),
        new IR(),
    };

    public static final byte MaxChannel = 10;					//チャンネル数

    /**
     * Pixel x at which time zero of the visible window is drawn, used by the ruler, the pulses,
     * the bars and the touch maths alike.
     */
    private static final int RulerStartX = 5;

    /**
     * Number of traces PlotPoints draws, taken from Ch[0] upward; it must be between 1 and
     * MaxChannel, since it divides the height and indexes Ch.
     */
    public int ChannelCount = 3;
    private float WaveZoom = 400;								//一ドット当たりの時間（0.1uS単位）
    /**
     * Horizontal scroll offset in pixels at the current zoom, so the time at the left edge is
     * WavePosition * WaveZoom; the touch handler keeps it at zero or above.
     */
    private int WavePosition = 0;								//波形表示の移動位置
    /**
     * XOR-ed with the parity of each pulse index in DrawWave: with 0, even-indexed durations are
     * drawn high, and with 1 they are drawn low.
     */
    public int WaveDispMode = 0;								//波形表示モード
    public boolean AnaSection;									//コード解析
    public boolean AnaBit;										//詳細解析
    public boolean AnaBitData;									//詳細解析表示
    
	private Paint RulerPaint = new Paint();
	private Paint WavePaint = new Paint();
	private Paint TextPaint = new Paint();
	private Paint logic_color = new Paint();
	private Paint ana_bar_color = new Paint();
	private Paint ana_text_color = new Paint();
    private Paint temp_color = new Paint();

    /**
     * Drawable width and per-trace height, refreshed at the start of every PlotPoints and read by
     * the ruler and wave drawing.
     */
    private int width,channel_height;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        getHolder().addCallback(this); 

        // Sets the starting scale so that 100 sp of screen spans 100000 units (10 ms at 0.1 us per
        // unit); for example, if 100 sp is 200 px the zoom becomes 500 units per pixel.
        WaveZoom = 100000 / getRawSize(TypedValue.COMPLEX_UNIT_SP, 100);

        RulerPaint.setColor(Color.rgb(0, 128, 128));				//物差し
        WavePaint.setColor(Color.YELLOW);							//波形
        logic_color.setColor(Color.RED);

        TextPaint.setColor(Color.CYAN);								//文字
        TextPaint.setTextAlign(Paint.Align.CENTER);					//文字の位置揃え（センタリング）
        TextPaint.setAntiAlias(true);
        TextPaint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_SP, 8));

        ana_bar_color.setColor(Color.BLACK);
        ana_text_color.setColor(Color.CYAN);
        ana_text_color.setAntiAlias(true);
        ana_text_color.setFakeBoldText(true);
    }
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	    UpdateDisplay();
	}
	/**
	 * sfh is only set here, so UpdateDisplay, and with it set_data and touch redraws, must not run
	 * before the surface exists.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
        sfh = getHolder();									// SurfaceHolderを取得
        plot_thread = new WaveformPlotThread(sfh,this);		// スレッドを生成
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		plot_thread.setRunning(false);						// スレッドの実行フラグをfalseに
		// join is retried until it returns normally, so an interrupt cannot let the method return
		// while the thread may still be running.
		boolean retry = true;
		while( retry ) {
			try {
				plot_thread.join();							// スレッドが終了する待つ
				retry = false;								// successfully stopped the thread
			} catch( InterruptedException e ) {
				// we will try it again and again...
			}
		}
	}
    public void UpdateDisplay()
    {
        // Locking can give null while the surface is not ready; the frame is then skipped rather
        // than drawn.
        Canvas canvas = sfh.lockCanvas(null);				// Canvasオブジェクトのロック
		if( canvas != null ) {								// キャンバスが存在する場合                                                                                        
			PlotPoints(canvas);								// 描画処理
            sfh.unlockCanvasAndPost( canvas );              // キャンバスをアンロックして画面表示
        }
    }

    public void onDraw(Canvas canvas)
    {
    	PlotPoints(canvas);
    }

    /**
     * Converts a size in the given unit (sp here) into pixels using display metrics, falling back
     * to the system resources when the view has no context.
     */
    public float getRawSize(int unit, float value) {
        Context c = getContext();
        Resources r = null;

        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();

        return TypedValue.applyDimension(unit, value, r.getDisplayMetrics());
    }

    /**
     * Returns the byte as an unsigned value 0..255, e.g. -1 (0xFF) gives 127 + 128 = 255, so that
     * bytes can be shifted into a 32-bit word without sign extension.
     */
    private int UByte(byte b)
    {
        return b>=0? b: (b&0x7f)+128;
    }

    /**
     * Each stored entry and the new data are cloned, so later changes by the caller to data do not
     * alter what is shown.
     */
    public void set_data(IR data,boolean DispWave)
    {
        // Copies run from the top slot downward so that each slot is read before it is
        // overwritten.
        for(int i=MaxChannel-1;i>0;i--) {
            Ch[i] = (IR) Ch[i-1].clone();
        }
        Ch[0] = (IR) data.clone();
        if(DispWave) UpdateDisplay();
    }

    /**
     * Picks the spacing of labelled ruler ticks in 0.1 us units as 1, 2 or 5 times a power of ten,
     * scaled so that labels stay roughly 65 to 135 px apart. For WaveZoom 400: 400 is not below
     * 75, so temp becomes 40 and time 10; 40 < 75 returns 50000 (5 ms), i.e. 125 px per label.
     */
    private int GetRulerTime()
    {
        float temp = WaveZoom;
        int time = 1;

        while(true) {
            if (temp < 15) return time * 1000;
            if (temp < 30) return time * 2000;
            if (temp < 75) return time * 5000;
            temp = temp / 10;
            time = time * 10;
        }
    }

    private void DrawRuler(Canvas canvas,int y)
    {
        // Time at the left edge; the first tick is rounded down to a multiple of Time, so it may
        // fall left of RulerStartX.
        int StartTime = (int) (WavePosition * WaveZoom);
        Rect bounds = new Rect();
        int x,i,Time;

        Time = GetRulerTime();

        canvas.drawLine(0,y,width,y,RulerPaint);

        // Minor ticks come every Time/10; GetRulerTime never returns less than 1000, so the step
        // is at least 100 and the loop always advances until x passes width.
        for(i=StartTime/Time*Time;;i=i+Time/10) {
            x = (int) ((i-StartTime) / WaveZoom) + RulerStartX;
            if (x>width) break;

            if ((i % Time)==0) {
                canvas.drawLine(x,y,x,y+channel_height/10,RulerPaint);
                String s;
                // Below 10000 units (1 ms) the label is in microseconds, i/10, e.g. 5000 gives
                // "500us"; above that, temp counts 0.1 ms, so 15000 gives "1.5" and 20000 gives
                // "2" (milliseconds, with no unit).
                if(i<10000) {
					if(i!=0){
						s = String.format("%dus",i/10);
					}else{
						s = "0";
					}
                }else{
                    int temp = i/1000;
                    if((temp%10)!=0) {
                        s = String.format("%.1f",(float)temp/10.0);
                    }else{
                        s = String.format("%d",temp/10);
                    }
                }
                TextPaint.getTextBounds(s, 0, s.length(), bounds);
                canvas.drawText(s,x,y+channel_height/10+bounds.height(),TextPaint);
            }else{
                canvas.drawLine(x,y,x,y+channel_height/20,RulerPaint);
            }
        }
    }

    /**
     * Reads one comma-separated token of an analysis string starting at Ana.lp and leaves lp just
     * past it. A token is an optional "&N" setting lcnt, the number of wave points the item spans
     * (default 2), then a name up to '(' or ',', then an optional "(bits)" or "(bits,start)"
     * field, where "()" means one bit. For example "&4Hdr," gives lcnt 4, name "Hdr" and no bits;
     * "D(8,16)," gives lcnt 2, name "D", bit_count 8 and frombit 16. frombit is only overwritten
     * when a start is given.
     */
    void GetAnaParam(byte[] text,AnaParam Ana)
    {
		byte[] buf = new byte[1];

        Ana.lcnt = 2;
        Ana.bit_count = 0;
        Ana.name = "";
		if(Ana.lp<text.length) {
			if(text[Ana.lp]=='&'){
				Ana.lcnt = 0;
				Ana.lp++;
                while ((text[Ana.lp] >= '0') && (text[Ana.lp] <= '9')) Ana.lcnt = (Ana.lcnt * 10) + (text[Ana.lp++]-'0');
			}
			while((Ana.lp<text.length) && (text[Ana.lp]!='(') && (text[Ana.lp]!=',')){
                buf[0] = text[Ana.lp];  														//１文字取り出し
				Ana.lp++;																		//次の文字へ
                Ana.name = Ana.name + new String(buf);								//文字列を連結
			}
			if((Ana.lp<text.length) && (text[Ana.lp]=='(')) {									//ビットデータがある場合
                Ana.lp++;																		//括弧を読み飛ばす
                if(text[Ana.lp]==')'){
                    Ana.bit_count = 1;
                    Ana.lp++;
                    if(Ana.lp<text.length) {
                        Ana.lp++;																	//カンマを読み飛ばす
                    }
                }else{
                    while ((text[Ana.lp] >= '0') && (text[Ana.lp] <= '9')) Ana.bit_count = (Ana.bit_count * 10) + (text[Ana.lp++]-'0');
                    if(text[Ana.lp] != ')') {
                        Ana.lp++;																	//カンマを読み飛ばす
                        Ana.frombit = 0;														//読み込み開始位置の算出
                        while ((text[Ana.lp] >= '0') && (text[Ana.lp] <= '9')) {
                            Ana.frombit = (Ana.frombit * 10) + text[Ana.lp++] - '0';
                        }
                    }
                    if(Ana.lp<text.length) Ana.lp++;												//括弧を読み飛ばす
                    if(Ana.lp<text.length) Ana.lp++;												//カンマを読み飛ばす
                }
            }else{
				if(Ana.lp<text.length) Ana.lp++;													//カンマを読み飛ばす
			}
		}
	}

    /**
     * Draws up to two bar rows for one capture starting at PosY and returns the height they use,
     * h/4 per row drawn, or 0 when the capture type is 1 or below or no row is enabled. Row 1
     * labels sections from analyse_str; row 2 shows bit fields from detailed_analyse_str, either
     * coloured by value or, in data mode, labelled in hex.
     */
    private int DrawAnalyse(Canvas canvas,IR data,int PosY,int w,int h,int ZoomSize,boolean Analyse,boolean DetailedAnalyse,boolean DetailedAnalyseData)
    {
        Rect bounds = new Rect();
        int Y1 = PosY;
        int Y2 = PosY + h/4;
        int x1,x2,i,na,data1;
        boolean rp1 = false,rp2 = false;
        boolean loop1 = false,loop2 = false;
        int namecnt1 = 0,namecnt2 = 0;
        AnaParam Ana1 = new AnaParam();
        AnaParam Ana2 = new AnaParam();
        boolean same;
        // Builds "%0NX" where N is later set to the hex digits needed, (bit_count + 3) / 4, e.g. 8
        // bits give "%02X" and 12 bits "%03X".
        byte[] print_format = new byte[4];
        print_format[0] = '%';
        print_format[1] = '0';
        print_format[2] = '2';
        print_format[3] = 'X';

        if(data.type<=1) return 0;																					//解析をしないので表示高さなし

        // For low-first data the bit cursor starts at 0 and moves up after each field; otherwise
        // it starts at total_bit and moves down before each field, so fields are taken from the
        // top.
        if(data.low_first) {
            Ana2.frombit = 0;
            Ana1.frombit = 0;
        }else {
            Ana1.frombit = Ana2.frombit = data.total_bit;
        }

        if(Analyse) {
        	namecnt1 = data.analyse_cnt;
        	loop1 = data.analyse_loop;
        }
        if(DetailedAnalyse || DetailedAnalyseData) {
        	if(DetailedAnalyse){
        		// Plain detailed mode takes precedence over data mode: when both are set, fields
        		// are shown as colour without hex text.
        		DetailedAnalyseData = false;
        	}
            namecnt2 = data.detailed_analyse_cnt;
            loop2 = data.detailed_analyse_loop;
        }

        na = 0;
		
        if(namecnt1>0)na++;
        if(namecnt2>0)na++;
        if(na==0)return 0;
        // With only one row active, row 2 is drawn at PosY in place of the empty row 1.
        if(na==1)Y2 = PosY;

        int np1 = 0,np2=0;
        ana_text_color.setTextAlign(Paint.Align.CENTER);
        // np1 and np2 hold the point index where each row's next item begins; a token is parsed
        // only when the loop reaches that index, and the item spans points np to np + lcnt.
        for(i=0;i<data.point.length-1;i++) {
			if((namecnt1>0)&&(np1==i))GetAnaParam(data.analyse_str,Ana1);
			if((namecnt2>0)&&(np2==i))GetAnaParam(data.detailed_analyse_str,Ana2);
        	// When both rows begin the same unnamed-bits item of equal length and name, row 1
        	// skips it and row 2 draws one box across both rows.
        	same = (np1==np2) && (Ana1.lcnt==Ana2.lcnt) && (Ana1.bit_count==0) && (Ana2.bit_count==0) && (Ana1.name.equals(Ana2.name));
            if((namecnt1>0)&&(np1==i)) {
                ana_text_color.setTextSize(h/4);
                if(!data.low_first) Ana1.frombit = Ana1.frombit - Ana1.bit_count;
                x1 = (int) ((float) data.point[i] / ZoomSize) - WavePosition + RulerStartX;
                x2 = (int) ((float) data.point[i + Ana1.lcnt] / ZoomSize) - WavePosition + RulerStartX;
                if(x2>RulerStartX && !same) {
                    ana_bar_color.setStyle(Paint.Style.FILL_AND_STROKE);                                                    //マーカーの表示）
                    canvas.drawRect(x1, Y1, x2, Y1 + h / 4, ana_bar_color);
                    RulerPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(x1, Y1, x2, Y1 + h / 4, RulerPaint);
                    // Bit values are appended only on the first pass through the string; after a
                    // loop restart (rp1), names are shown alone.
                    if (Ana1.bit_count != 0 && !rp1) {
                        print_format[2] = (byte) (((Ana1.bit_count + 3) / 4) + '0');
                        // Assembles four bytes from frombit/8 upward in little-endian order,
                        // shifts out the bits below frombit, and masks to bit_count ones: for 8
                        // bits, 0x7fffffff >> 23 is 0xFF.
                        data1 = UByte(data.original_data[(Ana1.frombit / 8) + 3]) << 24;
                        data1 = data1 + (UByte(data.original_data[(Ana1.frombit / 8) + 2]) << 16);
                        data1 = data1 + (UByte(data.original_data[(Ana1.frombit / 8) + 1]) << 8);
                        data1 = data1 + (UByte(data.original_data[(Ana1.frombit / 8) + 0]) << 0);
                        data1 = data1 >> (Ana1.frombit % 8);
                        if (Ana1.bit_count < 32) data1 = data1 & (0x7fffffff >> (31 - Ana1.bit_count));

                        Ana1.name = Ana1.name + ":" + String.format(new String(print_format), data1);
                    }
                    if (x1 < 0) x1 = 0;
                    if (x2 > w) x2 = w;
                    ana_text_color.getTextBounds(Ana1.name, 0, Ana1.name.length(), bounds);
                    int strwidth = bounds.width();
                    if (strwidth < (x2 - x1))
                        canvas.drawText(Ana1.name, (x1 + x2) / 2, Y1 + h / 4, ana_text_color);
                }
                if(data.low_first) Ana1.frombit = Ana1.frombit + Ana1.bit_count;
                np1 = np1 + Ana1.lcnt;
                // At the end of the string the row restarts from the first token when the capture
                // loops, or stops otherwise; it also stops once an item reaches the right edge.
                if (data.analyse_str.length == Ana1.lp) {
                    if (loop1){
                        rp1 = true;
                        Ana1.lp = 0;
                    }else{
                        namecnt1 = 0;
                    }
                }
                if(x2>=w) namecnt1 = 0;
            }
            if((namecnt2>0)&&(np2==i)) {
                if(!data.low_first) Ana2.frombit = Ana2.frombit - Ana2.bit_count;
                x1 = (int) (data.point[i] / ZoomSize) - WavePosition + RulerStartX;
                x2 = (int) (data.point[i + Ana2.lcnt] / ZoomSize) - WavePosition + RulerStartX;
                if(x2>RulerStartX) {
                    if ((Ana2.bit_count != 0) && !rp2) {
                        data1 = (UByte(data.original_data[(Ana2.frombit / 8) + 3]) << 24) + (UByte(data.original_data[(Ana2.frombit / 8) + 2]) << 16) + (UByte(data.original_data[(Ana2.frombit / 8) + 1]) << 8) + (UByte(data.original_data[(Ana2.frombit / 8) + 0]) << 0);

                        data1 = data1 >> (Ana2.frombit % 8);
                        if (Ana2.bit_count < 32) data1 = data1 & (0x7fffffff >> (31 - Ana2.bit_count));

                        int b, g, r;

                        // Each channel of the fill is the bar colour plus value times the per-step
                        // difference to logic_color over 2^bits - 1 steps; with 4 bits and value
                        // 5, red gets 255/15 = 17 per step, so 85. temp_color keeps its last value
                        // when nothing is computed.
                        b = (int) (((logic_color.getColor() & 0xff) - (ana_bar_color.getColor() & 0xff)) / ((1L << Ana2.bit_count) - 1));
                        g = (int) ((((logic_color.getColor() >> 8) & 0xff) - ((ana_bar_color.getColor() >> 8) & 0xff)) / ((1L << Ana2.bit_count) - 1));
                        r = (int) ((((logic_color.getColor() >> 16) & 0xff) - ((ana_bar_color.getColor() >> 16) & 0xff)) / ((1L << Ana2.bit_count) - 1));

                        b = b * data1;
                        g = g * data1;
                        r = r * data1;

                        b = b + (ana_bar_color.getColor() & 0xff);
                        g = g + ((ana_bar_color.getColor() >> 8) & 0xff);
                        r = r + ((ana_bar_color.getColor() >> 16) & 0xff);

						temp_color.setColor(Color.rgb(r,g,b));
                    }

                    if (same) {
                        ana_bar_color.setStyle(Paint.Style.FILL);                                                    //マーカーの表示）
                        canvas.drawRect(x1, Y1, x2, Y2 + h / 4, ana_bar_color);
                        RulerPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(x1, Y1, x2, Y2 + h / 4, RulerPaint);
                    } else {
                        canvas.drawRect(x1, Y2, x2, Y2 + h / 4, temp_color);
                        RulerPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(x1, Y2, x2, Y2 + h / 4, RulerPaint);

                    }
                    if (DetailedAnalyseData && (Ana2.bit_count != 0) && !rp2) {
                        print_format[2] = (byte) (((Ana2.bit_count + 3) / 4) + '0');
                        data1 = (UByte(data.original_data[(Ana2.frombit / 8) + 3]) << 24) + (UByte(data.original_data[(Ana2.frombit / 8) + 2]) << 16) + (UByte(data.original_data[(Ana2.frombit / 8) + 1]) << 8) + (UByte(data.original_data[(Ana2.frombit / 8) + 0]) << 0);

                        data1 = data1 >> (Ana2.frombit % 8);
                        if (Ana2.bit_count < 32) data1 = data1 & (0x7fffffff >> (31 - Ana2.bit_count));

                        Ana2.name = String.format(new String(print_format), data1);
                    }

                    if (x1 < 0) x1 = 0;
                    if (x2 > w) x2 = w;

                    if (same) {
                        // Tries text sizes from h/2 down to h/4 and uses the first that fits
                        // inside the bar; the name is drawn only if one fits.
                        for (int size = h / 2; size >= h / 4; size--) {
                            ana_text_color.setTextSize(size);
                            ana_text_color.getTextBounds(Ana2.name, 0, Ana2.name.length(), bounds);
                            if (bounds.width() < (x2 - x1)) break;
                        }
                        if (bounds.width() < (x2 - x1))
                            canvas.drawText(Ana2.name, (x1 + x2) / 2, Y2 + bounds.height() / 2, ana_text_color);
                    } else {
                        ana_text_color.setTextSize(h / 4);
                        ana_text_color.getTextBounds(Ana2.name, 0, Ana2.name.length(), bounds);
                        int strwidth = bounds.width();
                        if (strwidth < (x2 - x1))
                            canvas.drawText(Ana2.name, (x1 + x2) / 2, Y2 + h / 4, ana_text_color);
                    }
                }

                if(data.low_first) Ana2.frombit = Ana2.frombit + Ana2.bit_count;
                np2 = np2 + Ana2.lcnt;
                if(data.detailed_analyse_str.length==Ana2.lp) {
                    if (loop2){
                        rp2 = true;
                        Ana2.lp = 0;
                    }else{
                        namecnt2 = 0;
                    }
                }
                if(x2>=w) namecnt2 = 0;
            }
            // Once both rows have stopped, no later point can add a bar, so the scan ends early.
            if((namecnt1==0) && (namecnt2==0)) break;

        }
        return (na*h/4);
    }

    /**
     * Draws one trace: the ruler below the band at y + height + 2, the bar rows at the top, and
     * the pulse train in the rest of the band. Wave holds successive durations in 0.1 us units,
     * alternating level by index.
     */
    private void DrawWave(Canvas canvas,int y,int height,IR data)
    {
    	int x1,x2,Time,i,TotalTime=0;
        int Y1,h;
        Time = (int)(WavePosition * WaveZoom);												//左端の時間
        Rect bounds = new Rect();

		DrawRuler(canvas,y+height+2);															//物差しを書く

        //波形の上に解析情報を表示
		h = DrawAnalyse(canvas,data,y,width,height,(int)WaveZoom,AnaSection,AnaBit,AnaBitData) + 1;

        // The pulse area starts one pixel under the bars and shrinks by the same amount, so a
        // trace with no bars still starts at y + 1.
        Y1 = y + h;
        h = height - h;

		for(i=0;i<data.Wave.length;i++) {
			// Durations ending left of the visible window are only summed into TotalTime so that
			// later edges land at the right x.
			if((data.Wave[i]+TotalTime)<Time) {												//表示範囲外の表示
				TotalTime += data.Wave[i];
			}else{
                x1 = (int) (TotalTime / WaveZoom) - WavePosition + RulerStartX;
                // An edge starting off-screen is pinned at -1, so its horizontal line begins just
                // outside the left border.
                if(x1<-1) x1 = -1;
				TotalTime += data.Wave[i];
                x2 = (int) (TotalTime / WaveZoom) - WavePosition + RulerStartX;
                canvas.drawLine(x1,Y1,x1,Y1+h,WavePaint);										//縦線を書く
				if(((i%2)^WaveDispMode)==0) {
					canvas.drawLine(x1,Y1,x2,Y1,WavePaint);										//上線を書く
				}else{
					canvas.drawLine(x1,Y1+h,x2,Y1+h,WavePaint);										//下線を書く
				}
                String s;
                int temp = data.Wave[i];
                // Under 10000 units the label is whole microseconds (5600 gives "560"), otherwise
                // milliseconds to two decimals (22500 gives "2.25").
                if(temp<10000){
                    s = String.format("%d",temp/10);
                }else{
                    s = String.format("%.2f",(float)temp/10000.0);
                }
                TextPaint.getTextBounds(s,0,s.length(),bounds);
                if(bounds.width()<(x2-x1)) canvas.drawText(s, (x1+x2)/2, Y1+h/2+bounds.height()/2, TextPaint);
				// Drawing stops after the first pulse that ends past the right edge; the rest are
				// off-screen.
				if(x2>width) break;
			}
		}

    }
    public void PlotPoints(Canvas canvas)
    {
        int i;

        width = getWidth() - 2;
       	int height = getHeight() - 2;

       	// Each trace gets an equal share of the height; within it, DrawWave uses two thirds for
       	// bars and pulses, and the rest holds the ruler.
       	channel_height = height / ChannelCount;

        canvas.drawColor(Color.BLACK);																//表示面をクリアー

        for(i=0;i<ChannelCount;i++){
        	// Trace 0, the newest, sits at the bottom and older ones stack upward. For height 600
        	// and three traces, trace 0 starts at 402 with a 133 px band and its ruler at 537.
        	DrawWave(canvas,height + 2 - channel_height - (channel_height * i),channel_height*2/3,Ch[i]);			//波形を書く
		}
    }

    private int x1,x2;
    private int y1,y2;
	private int OldPoint = 0;
	private float OldWaveZoom = 100;
	private int OldWavePosition = 0;
	private boolean isFirst2 = true;
	private float oldLineDistance;
	private int TimeCenter;
	private int OnePointStep = 0;
	/**
	 * Handles pinch zoom and one-finger pan, always consuming the event. isFirst2 and OnePointStep
	 * mark whether a gesture's start point has been captured; lifting a finger or changing the
	 * finger count resets them, so each gesture measures from its own start.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			isFirst2 = true;
			OnePointStep = 0;
		} else {
			if(event.getPointerCount() == 2) {
				x1 = (int)event.getX(0);
				y1 = (int)event.getY(0);
				x2 = (int)event.getX(1);
				y2 = (int)event.getY(1);
				if(isFirst2) {
					oldLineDistance = (float)Math.sqrt(
						Math.pow(event.getX(1) - event.getX(0), 2.0)+
						Math.pow(event.getY(1) - event.getY(0), 2.0));
					OldWaveZoom = WaveZoom;
					int temp = (int)(event.getX(1) + event.getX(0)) / 2;
					// TimeCenter is the time under the midpoint of the two fingers when the pinch
					// starts; it is kept under the midpoint while zooming.
					TimeCenter = (int) ((temp - RulerStartX + WavePosition) * WaveZoom);
					isFirst2 = false;
				}else{
					float newLineDistance = (float)Math.sqrt(
						Math.pow(event.getX(1) - event.getX(0), 2.0)+
						Math.pow(event.getY(1) - event.getY(0), 2.0));

					// Zoom scales by the inverse of the finger spread: spreading from 100 to 200
					// px turns 400 into 200 units per pixel, showing twice the detail. It is kept
					// within 10 to 10000.
					WaveZoom = (int)(OldWaveZoom * oldLineDistance / newLineDistance);
					if(WaveZoom < 10) WaveZoom = 10;
					if(WaveZoom > 10000) WaveZoom = 10000;

					int temp = (int)(event.getX(1) + event.getX(0)) / 2;
					// Solves TimeCenter = (mid - RulerStartX + WavePosition) * WaveZoom for
					// WavePosition at the new zoom, so the point under the fingers stays put.
					WavePosition = (int)(TimeCenter/WaveZoom) - temp + RulerStartX;
					if(WavePosition < 0) WavePosition = 0;
					UpdateDisplay();
				}
			}else{
				isFirst2 = true;
			}
			if(event.getPointerCount() == 1) {
				if(OnePointStep == 0) {
					OldPoint = (int)event.getX(0);
					OldWavePosition = WavePosition;
					OnePointStep = 1;
				}else if(OnePointStep == 1) {
					// Dragging right by n pixels lowers the offset by n, moving the view toward
					// earlier time; it stops at time zero.
					WavePosition = OldWavePosition - ((int)event.getX(0)-OldPoint);
					if(WavePosition < 0) WavePosition = 0;
					UpdateDisplay();
				}
			}else{
				OnePointStep = 0;
			}
		}
		return true;
	}

}
