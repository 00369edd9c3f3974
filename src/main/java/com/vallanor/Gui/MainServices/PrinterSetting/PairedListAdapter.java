/*
 * List adapter that renders bonded Bluetooth devices as rows, each with name, address, a test
 * print button and a control that marks the device as the printer in use. The row whose address
 * equals the stored PRINTER_MAC_ADDRESS shows the in-use image instead of the set-primary button.
 * Pressing set-primary stores that row's address, writes the settings and redraws all rows, so the
 * mark moves to the new row. Test print clicks go to the listener as a row position, and the owner
 * decides what to print.
 */
package com.vallanor.Gui.MainServices.PrinterSetting;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.R;

import java.io.IOException;
import java.util.ArrayList;

public class PairedListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference from setData; while it is null, getCount reports zero rows.
     */
    private ArrayList<BluetoothDevice> mData;
    private OnPairButtonClickListener mListener;

    public PairedListAdapter(Context context, BluetoothConnection bluetoothConnection) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<BluetoothDevice> data) {
        mData = data;
    }

    public void setListener(OnPairButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }


    @Override
    public Object getItem(int position) {
        // No item object is exposed; rows and the owner's listener work from positions into the
        // data list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Recycled rows keep their ViewHolder in the tag, so the findViewById lookups run once per
        // inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bluetooth_device_list_layout, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.tvDeviceName);
            holder.addressTv = (TextView) convertView.findViewById(R.id.tvDeviceAddress);
            holder.pairBtn = (Button) convertView.findViewById(R.id.btn_pair);
            holder.setPrimaryButton = (Button) convertView.findViewById(R.id.btn_set_primary);
            holder.inUseImg = (ImageView) convertView.findViewById(R.id.printerInUseImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BluetoothDevice device = mData.get(position);
        holder.nameTv.setText(device.getName());
        holder.addressTv.setText(device.getAddress());
        holder.pairBtn.setText(R.string.res_test_print);
        // Both views' visibility is set in each branch because a recycled row may still carry the
        // opposite state from a previous device.
        if (Config.getInstance().getStringValue(ConfigEnum.PRINTER_MAC_ADDRESS).equals(device.getAddress())) {
            holder.inUseImg.setVisibility(View.VISIBLE);
            holder.setPrimaryButton.setVisibility(View.GONE);
        } else {
            holder.setPrimaryButton.setVisibility(View.VISIBLE);
            holder.inUseImg.setVisibility(View.GONE);

        }
        // Listeners are replaced on every bind, so a recycled row acts on the device it now shows,
        // not the one it showed before.
        holder.setPrimaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Config.getInstance().setValue(ConfigEnum.PRINTER_MAC_ADDRESS, device.getAddress());
                    Config.getInstance().writeSettings();
                    // Redrawing every row moves the in-use mark: the previous primary row gets its
                    // button back and this row gets the image.
                    notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        holder.pairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onPairButtonClick(position);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView nameTv, addressTv;
        Button pairBtn;
        Button setPrimaryButton;
        ImageView inUseImg;
    }

    public interface OnPairButtonClickListener {
        void onPairButtonClick(int position);
    }
}
