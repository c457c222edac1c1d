/*
 * Checks OptionsActivity on its own under Robolectric. It shows the settings handed in its intent
 * and returns all eight on OK, unusable numbers fall back to defaults, and the two bit-analysis
 * checkboxes exclude each other. Each test builds the screen on an intent, changes views, then
 * reads the result that pressOk takes from the shadow.
 */
package com.android.IRReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest
{
	private static OptionsActivity start(Intent intent)
	{
		// setup() runs through resume, so the views are filled from the intent before a test reads
		// them.
		return Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
	}

	private static Intent pressOk(OptionsActivity activity)
	{
		activity.findViewById(R.id.button_ok).performClick();
		// OK is expected to finish the screen with RESULT_OK; getResultIntent returns the intent
		// given to setResult.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void showsTheHandedSettingsAndReturnsAllEightOnOk()
	{
		// End time, mode, library and channel count differ from the defaults the next test
		// expects, so a key the screen ignored would show up.
		Intent intent = new Intent()
				.putExtra(OptionsActivity.END_TIME, 250)
				.putExtra(OptionsActivity.PLAY_SOUND, false)
				.putExtra(OptionsActivity.WAVE_DISP_MODE, 1)
				.putExtra(OptionsActivity.SELECT_LIB, 2)
				.putExtra(OptionsActivity.ANA_SECTION, false)
				.putExtra(OptionsActivity.ANA_BIT, false)
				.putExtra(OptionsActivity.ANA_BIT_DATA, true)
				.putExtra(OptionsActivity.CHANNEL_COUNT, 5);
		OptionsActivity activity = start(intent);

		assertEquals("250", ((EditText) activity.findViewById(R.id.end_time)).getText().toString());
		assertEquals(R.id.radio_receive, ((RadioGroup) activity.findViewById(R.id.radiogroup_wave_disp_mode)).getCheckedRadioButtonId());
		// SELECT_LIB 2 maps to radio_air and WAVE_DISP_MODE 1 to radio_receive, and the result
		// below maps them back to the same numbers.
		assertEquals(R.id.radio_air, ((RadioGroup) activity.findViewById(R.id.radiogroup_select_lib)).getCheckedRadioButtonId());
		assertTrue(((CheckBox) activity.findViewById(R.id.check_ana_bit_data)).isChecked());
		assertEquals("5", ((EditText) activity.findViewById(R.id.channel_count)).getText().toString());

		Intent result = pressOk(activity);
		assertEquals(250, result.getIntExtra(OptionsActivity.END_TIME, -1));
		// Each default argument is the opposite of the expected value, so a missing key fails
		// instead of passing by default.
		assertFalse(result.getBooleanExtra(OptionsActivity.PLAY_SOUND, true));
		assertEquals(1, result.getIntExtra(OptionsActivity.WAVE_DISP_MODE, -1));
		assertEquals(2, result.getIntExtra(OptionsActivity.SELECT_LIB, -1));
		assertFalse(result.getBooleanExtra(OptionsActivity.ANA_SECTION, true));
		assertFalse(result.getBooleanExtra(OptionsActivity.ANA_BIT, true));
		assertTrue(result.getBooleanExtra(OptionsActivity.ANA_BIT_DATA, false));
		assertEquals(5, result.getIntExtra(OptionsActivity.CHANNEL_COUNT, -1));
	}

	@Test
	public void blankOrNonNumericNumbersReturnTheirDefaults()
	{
		OptionsActivity activity = start(new Intent());
		((EditText) activity.findViewById(R.id.end_time)).setText("");
		((EditText) activity.findViewById(R.id.channel_count)).setText("many");

		Intent result = pressOk(activity);
		assertEquals(100, result.getIntExtra(OptionsActivity.END_TIME, -1));
		assertEquals(3, result.getIntExtra(OptionsActivity.CHANNEL_COUNT, -1));
		// With no extras, both radio groups are expected to return their first choice, 0.
		assertEquals(0, result.getIntExtra(OptionsActivity.WAVE_DISP_MODE, -1));
		assertEquals(0, result.getIntExtra(OptionsActivity.SELECT_LIB, -1));
	}

	@Test
	public void bitAndBitDataAnalysisExcludeEachOther()
	{
		OptionsActivity activity = start(new Intent());
		CheckBox bit = (CheckBox) activity.findViewById(R.id.check_ana_bit);
		CheckBox bitData = (CheckBox) activity.findViewById(R.id.check_ana_bit_data);
		// On a screen opened without extras, bit analysis starts checked.
		assertTrue(bit.isChecked());

		bitData.performClick();
		assertTrue(bitData.isChecked());
		// Checking one box clears the other, in both directions.
		assertFalse(bit.isChecked());

		bit.performClick();
		assertTrue(bit.isChecked());
		assertFalse(bitData.isChecked());
	}
}
