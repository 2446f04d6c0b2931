/*
 * Lists the phone's bonded Bluetooth devices in a frameless dialog and reports the chosen device's
 * address to the attached activity. Closing the dialog or cancelling it reports null instead, so
 * the activity always hears back once per closing path. The callback is cast from the activity on
 * attach, and the list is filled once, when the view is created.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talvaria.android.wunelliui.R;
import com.talvaria.android.wunelliui.adapters.AdapterBluetoothDevice;

import java.util.ArrayList;

public class WDialogAutostartDevices extends DialogFragment {

	public static final String TAG_DIALOG_DEVICES = "dialog_devices";
	
	private IDeviceSelectDialogListener listener;
	
    @Override
    public void onAttach(Activity activity)
    {       
        super.onAttach(activity);
        
        try
        {
        	// Only the activity can receive the result; no host fragment is consulted.
        	this.listener = (IDeviceSelectDialogListener) activity;
        }
        catch (ClassCastException e)
        {
        	throw new ClassCastException(activity.toString() + " must implement IDeviceSelectDialogListener");
        }
    }
    
	public static WDialogAutostartDevices newInstance() {
		WDialogAutostartDevices f = new WDialogAutostartDevices();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View v = inflater.inflate(R.layout.wdialog_itemselect, container);
		
		ListView listView = (ListView) v.findViewById(R.id.wdialog_itemselect_listview);
		// The empty element is shown whenever the list has no rows.
		listView.setEmptyView(v.findViewById(R.id.wdialog_itemselect_emptyelement));
		
		// Null on hardware without Bluetooth; the list then stays empty and shows the empty
		// element.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		
		if(bluetoothAdapter != null)
			devices.addAll(bluetoothAdapter.getBondedDevices());
		
		listView.setAdapter(new AdapterBluetoothDevice(getActivity(), devices));
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The device comes from the clicked row's tag, not from the position; a row
				// without a tag dismisses without notifying.
				BluetoothDevice device = (BluetoothDevice) view.getTag();
				
				if(device != null)
					listener.onDeviceSelectDialogClosed(device.getAddress());
				
				dismiss();
			}
		});
		
		v.findViewById(R.id.wdialog_itemselect_btn_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null address means no device was chosen.
				listener.onDeviceSelectDialogClosed(null);
				dismiss();				
			}
		});
		
		return v;
	}

	@Override
    public void onCancel(DialogInterface dialog)
    {
		// Cancelling reports null, the same as the close button.
		if(listener != null)
		{
			listener.onDeviceSelectDialogClosed(null);
			dismiss();
		}
    }
	
    public static interface IDeviceSelectDialogListener
    {
    	public void onDeviceSelectDialogClosed(String address);
    }
}
