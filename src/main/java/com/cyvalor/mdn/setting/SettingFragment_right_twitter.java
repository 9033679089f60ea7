/*
 * Shows free and total space on the data partition in megabytes and offers a SeekBar ranging over
 * the free space. Block counts from StatFs are multiplied by the block size and divided down to
 * MB. The bar's position is echoed as text each time it changes. The int-returning StatFs block
 * methods are used, which is why the deprecation warning is suppressed.
 */
package com.cyvalor.mdn.setting;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvalor.mdn.R;

public class SettingFragment_right_twitter extends Fragment{

	Button firstButton,secondButton;
	TextView dataStatus;
	public int hour;
	public int minute;
	public TextView morningtext,eveningtext;
	public int hour1;
	public int minute1;
	TextView unusedTextView ;
	View rootView;
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settingfragment_right_twitter, container, false);

		//---------to get free data storage---------------
		StatFs stat1 = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		// Each factor is cast to long before multiplying so the product cannot overflow int, for
		// example 2,000,000 blocks × 4096 bytes = 8,192,000,000 bytes.
		long bytesAvailable = (long)stat1.getAvailableBlocks() *(long)stat1.getBlockSize();
		// 1048576 is 1024 × 1024 bytes per MB, and integer division truncates, so 8,192,000,000
		// bytes gives 7812 MB.
		long megAvailable = bytesAvailable / 1048576;

		//-----------to get total data storage------------
		StatFs stat2 = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long bytesTotal = (long)stat2.getBlockCount() * (long)stat2.getBlockSize();
		long megTotal = bytesTotal / 1048576;

		StatFs stat3 = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long bytesTotal3 = (long)stat3.getBlockCount() * (long)stat3.getBlockSize();
		long megTotal3 = bytesTotal3 / 1048576;
		long bytesAvailable3 = (long)stat3.getAvailableBlocks() * (long)stat3.getBlockSize();
		long megAvailable3 = bytesAvailable3 / 1048576;
		
		//to get used data storage
		long megUsed = megTotal3 - megAvailable3 ;

		dataStatus = (TextView)rootView.findViewById(R.id.data_status_storysetting);
		final TextView represent = (TextView)rootView. findViewById(R.id.data_storage_represent_storysetting);
		final SeekBar pbdata = (SeekBar)rootView.findViewById(R.id.progressbar_data_storysetting);
		// The bar runs from 0 up to the free megabytes, cast to int.
		pbdata.setMax((int)megAvailable);
		dataStatus.setText(getString(R.string.setting_you_have) + megTotal + "mb " + getString(R.string.setting_store)+megAvailable+"mb "+getString(R.string.setting_left));
		pbdata.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This runs for both user drags and programmatic changes, showing for example
				// "350mb".
				represent.setText(""+progress+ "mb");
			}
		});
		return rootView;
	}

}
