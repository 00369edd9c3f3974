/*
 * Adapts a list of Bluetooth devices into list rows showing each device's name and address, plus a
 * pair button. The button reads the unpair string when the device is already bonded and otherwise
 * shows the label the layout gave it. A tap on the button reports the row position to the
 * registered OnPairButtonClickListener, and the caller maps that position back into the list it
 * passed to setData. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.vallanor.Gui.MainServices.PrinterSetting;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallanor.R;

import java.util.ArrayList;

public class ScannedListAdapter extends BaseAdapter{
    /**
     * Holds the caller's list by reference rather than a copy; while it is null, getCount reports
     * zero rows.
     */
    private ArrayList<BluetoothDevice> mData;
    private LayoutInflater mInflater;
    /**
     * Optional; when it is null, pair-button taps are ignored.
     */
    private OnPairButtonClickListener mListener;

    public ScannedListAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<BluetoothDevice> data){
        mData = data;
    }

    public void setListener(OnPairButtonClickListener listener){
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mData == null? 0: mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, because the rows carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and searched for its children; a recycled view brings its
        // holder back from the tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.bluetooth_device_list_layout, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView)convertView.findViewById(R.id.tvDeviceName);
            holder.addressTv = (TextView)convertView.findViewById(R.id.tvDeviceAddress);
            holder.pairBtn = (TextView)convertView.findViewById(R.id.btn_pair);
            // Captures the layout's own button text once, at inflation, so a recycled row that
            // last showed the unpair text can be set back to it for a device that is not bonded.
            holder.pairLabel = holder.pairBtn.getText();
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        BluetoothDevice device = mData.get(position);
        holder.nameTv.setText(device.getName());
        holder.addressTv.setText(device.getAddress());
        // Both branches set the label because rows are reused; without the else, a reused row that
        // once showed unpair would keep that text for an unbonded device.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            holder.pairBtn.setText(R.string.res_unpair);
        } else {
            holder.pairBtn.setText(holder.pairLabel);
        }

        // The listener is replaced on every bind so that the captured position always matches the
        // row as it is currently bound.
        holder.pairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPairButtonClick(position);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder{
        TextView nameTv;
        TextView addressTv;
        TextView pairBtn;
        CharSequence pairLabel;
    }

    /**
     * The position it receives indexes the list given to setData.
     */
    public interface OnPairButtonClickListener{
        void onPairButtonClick(int position);
    }
}
