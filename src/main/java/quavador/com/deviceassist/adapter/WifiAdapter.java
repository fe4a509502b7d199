/*
 * Feeds a BaseAdapter list with one row per ScanResult, each showing the network's SSID. Rows are
 * recycled through convertView, and a small holder kept in the view's tag saves the text view
 * lookup on reuse. A null list reads as empty to getCount and getItem.
 */
package quavador.com.deviceassist.adapter;

import quavador.com.deviceassist.R;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class WifiAdapter extends BaseAdapter {
    /**
     * Held by reference and null until setData. Nothing here notifies the list of changes.
     */
    private List<ScanResult> mDataWifi;
    private LayoutInflater mLayoutInflater;

    public WifiAdapter(Context context){
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<ScanResult> dataWifi) {
        mDataWifi = dataWifi;
    }

    @Override
    public int getCount() {
        if(mDataWifi != null){
            return mDataWifi.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(mDataWifi != null){
            return mDataWifi.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids do not follow a network when the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its holder stored in the tag. A recycled row takes the holder
        // back from the tag instead.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.rv_item_wifi,null,false);
            viewHolder.tvWifiName = convertView.findViewById(R.id.tv_wifi_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ScanResult result = mDataWifi.get(position);
        // Shows the SSID as given in the scan result, with no further formatting.
        viewHolder.tvWifiName.setText(result.SSID);

        return convertView;
    }

    class ViewHolder{
        TextView tvWifiName;
    }
}
