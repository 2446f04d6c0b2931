/*
 * Shows Bluetooth devices by name in the dialog-select row layout. Each row's tag carries its
 * BluetoothDevice, so a click handler can read the device straight from the clicked view.
 */
package com.talvaria.android.wunelliui.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talvaria.android.wunelliui.R;
import com.talvaria.android.wunelliui.widgets.WTextView;

import java.util.ArrayList;

public class AdapterBluetoothDevice extends ArrayAdapter<BluetoothDevice> {

	private final ArrayList<BluetoothDevice>	devices;
	private LayoutInflater						inflater;

	public AdapterBluetoothDevice(Context ctx, ArrayList<BluetoothDevice> objects) {

		super(ctx, R.layout.wlistitem_dialog_select, android.R.id.text1, objects);
		// The same list object is also given to the superclass, so getView reads the entries that
		// the adapter's count is based on.
		this.devices = objects;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View item = inflater.inflate(R.layout.wlistitem_dialog_select, null);

		WTextView labelName = (WTextView) item.findViewById(android.R.id.text1);
		labelName.setText(devices.get(position).getName());
		// The tag lets callers map a clicked row back to its device.
		item.setTag(devices.get(position));

		return item;
	}
}
