/*
 * Settings screen that reads the current options from the launching Intent's extras, shows them in
 * form widgets, and on OK returns them as extras of a result Intent with RESULT_OK before closing.
 * The same key constants are used for input and output, so the caller reads back what it passed
 * in, possibly edited. Missing extras fall back to defaults (100, true, transmit, all, true, true,
 * false, 3), and numbers that fail to parse on OK fall back to 100 and 3. The two bit-analysis
 * checkboxes are kept exclusive by click listeners, and the spinner is filled from a fixed string
 * array.
 */
package com.android.IRReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class OptionsActivity extends Activity 
{
	/**
	 * Extra keys read from the launching Intent and written to the result Intent.
	 */
	static public String END_TIME = "EndTime";
	static public String PLAY_SOUND = "PlaySound";
	static public String WAVE_DISP_MODE = "WaveDispMode";
	static public String SELECT_LIB = "SelectLib";
	static public String ANA_SECTION = "AnaSection";
	static public String ANA_BIT = "AnaBit";
	static public String ANA_BIT_DATA = "AnaBitData";
	static public String CHANNEL_COUNT = "ChannelCount";
	
	private EditText mEndTime;
	private CheckBox mPlaySound;
	private RadioGroup mWaveDispMode;
	private RadioGroup mSelectLib;
	private CheckBox mAnaSection;
	private CheckBox mAnaBit;
	private CheckBox mAnaBitData;
	private EditText mChannelCount;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        
        mEndTime = (EditText) findViewById(R.id.end_time);
        mPlaySound = (CheckBox) findViewById(R.id.check_play_sound);
        mWaveDispMode = (RadioGroup) findViewById(R.id.radiogroup_wave_disp_mode);
        mSelectLib = (RadioGroup) findViewById(R.id.radiogroup_select_lib);
        mAnaSection = (CheckBox) findViewById(R.id.check_ana_section);
        mAnaBit = (CheckBox) findViewById(R.id.check_ana_bit);
        mAnaBitData = (CheckBox) findViewById(R.id.check_ana_bit_data);
        mChannelCount = (EditText) findViewById(R.id.channel_count);
        
        Intent intent = getIntent();
        mEndTime.setText(Integer.toString(intent.getIntExtra(END_TIME, 100)));
        mPlaySound.setChecked(intent.getBooleanExtra(PLAY_SOUND, true));
        // Mode 0 selects transmit; any other value, such as 1, selects receive.
        mWaveDispMode.check(intent.getIntExtra(WAVE_DISP_MODE, 0) == 0 ? R.id.radio_transmit : R.id.radio_receive);
        // Library codes: 1 is general, 2 is air, and anything else, including the default 0, is
        // all.
        switch(intent.getIntExtra(SELECT_LIB, 0))
        {
        case 1: mSelectLib.check(R.id.radio_general); break;
        case 2: mSelectLib.check(R.id.radio_air); break;
        default: mSelectLib.check(R.id.radio_all); break;
        }
        mAnaSection.setChecked(intent.getBooleanExtra(ANA_SECTION, true));
        mAnaBit.setChecked(intent.getBooleanExtra(ANA_BIT, true));
        mAnaBitData.setChecked(intent.getBooleanExtra(ANA_BIT_DATA, false));
        mChannelCount.setText(Integer.toString(intent.getIntExtra(CHANNEL_COUNT, 3)));
        
        // Checking bit analysis clears bit-data analysis; unchecking it leaves the other box
        // alone, so both may end up unchecked.
        mAnaBit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mAnaBit.isChecked()) {
					mAnaBitData.setChecked(false);
				}
			}
		});
        
        // Mirror of the previous listener: checking bit-data analysis clears bit analysis.
        mAnaBitData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mAnaBitData.isChecked()) {
					mAnaBit.setChecked(false);
				}
			}
		});
        
        Button okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Kept when the field is empty or not an integer, e.g. "abc" makes parseInt throw
				// and 100 is sent; "-5" parses and is sent as -5.
				int end_time = 100;
				try {
					end_time = Integer.parseInt(mEndTime.getText().toString());
				} catch(Exception e) {}
				intent.putExtra(END_TIME, end_time);
				intent.putExtra(PLAY_SOUND, mPlaySound.isChecked());
				// With no radio checked the id is -1, no case matches and no WAVE_DISP_MODE extra
				// is put, so the caller sees it absent.
				switch(mWaveDispMode.getCheckedRadioButtonId()) {
				case R.id.radio_transmit:
					intent.putExtra(WAVE_DISP_MODE, 0);
					break;
				case R.id.radio_receive:
					intent.putExtra(WAVE_DISP_MODE, 1);
					break;
				}
				// Codes written here match those read in onCreate: all 0, general 1, air 2.
				switch(mSelectLib.getCheckedRadioButtonId()) {
				case R.id.radio_all:
					intent.putExtra(SELECT_LIB, 0);
					break;
				case R.id.radio_general:
					intent.putExtra(SELECT_LIB, 1);
					break;
				case R.id.radio_air:
					intent.putExtra(SELECT_LIB, 2);
					break;
				}
				intent.putExtra(ANA_SECTION, mAnaSection.isChecked());
				intent.putExtra(ANA_BIT, mAnaBit.isChecked());
				intent.putExtra(ANA_BIT_DATA, mAnaBitData.isChecked());
				
				// Same fallback rule as end time: unparsable text sends 3.
				int channel_count = 3;
				try {
					channel_count = Integer.parseInt(mChannelCount.getText().toString());
				} catch(Exception e) {}
				intent.putExtra(CHANNEL_COUNT, channel_count);
				
				// The result reaches the caller's onActivityResult only if this activity was
				// started for a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
        
        Spinner s1 = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mStrings);
		// Dropdown rows use the platform's dropdown item layout, while the closed spinner uses the
		// simple item layout.
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s1.setAdapter(adapter);
    }
	
	/**
	 * Fixed entries shown in the spinner, in this order.
	 */
	private static final String[] mStrings = { "Mercury", "Venus", "Earth",
		"Mars", "Jupiter", "Saturn", "Uranus", "Neptune" };
}
