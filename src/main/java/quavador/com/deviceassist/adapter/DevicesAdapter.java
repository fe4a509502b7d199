/*
 * Shows one RecyclerView row per DeviceBean, built from the rv_item_device layout, with the device
 * alias as the row's name. The caller supplies the list through setData and a callback through
 * setOnItemClickListener. Each bind then writes the alias and, if a callback is set, wires the row
 * and its three buttons to report the bound position. setData only swaps the list reference, so
 * the caller must trigger a notify call before the rows change on screen.
 */
package quavador.com.deviceassist.adapter;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.bean.DeviceBean;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up at the next
     * bind. It stays null until setData, and getItemCount treats null as no rows.
     */
    private List<DeviceBean> mDevicesData;
    private LayoutInflater mLayoutInflater;

    /**
     * The inflater is created once from the given context and reused for every row that
     * onCreateViewHolder builds.
     */
    public DevicesAdapter(Context context){
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * No notify call happens here, so rows already on screen keep their old content until the
     * caller refreshes the adapter.
     */
    public void setData(List<DeviceBean> devicesData) {
        mDevicesData = devicesData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the root's XML layout params resolve, and attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = mLayoutInflater.inflate(R.layout.rv_item_device,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // RecyclerView only asks for positions from 0 to getItemCount() - 1, so a bind implies the
        // list is non-null here.
        DeviceBean bean = mDevicesData.get(position);
        // Only the alias is filled in; the image and the network and Bluetooth text views keep
        // whatever the layout gives them.
        holder.tvName.setText(bean.getDeviceAlias());

        // With no callback set, no click handlers are attached in this bind.
        if(mOnItemClickListener != null){
            // The handler keeps the position it was bound with and reports it unchanged when
            // tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(position);
                }
            });

            // Each button passes its own view id, so a single onSubClick can tell them apart;
            // tapping chat on row 2 calls onSubClick(R.id.btn_chat, 2).
            holder.btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onSubClick(R.id.btn_chat,position);
                }
            });

            holder.btnSkills.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onSubClick(R.id.btn_skills,position);
                }
            });

            holder.btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onSubClick(R.id.btn_setting,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the list can be attached before any data arrives.
        if(mDevicesData == null){
            return 0;
        }
        return mDevicesData.size();
    }

    /**
     * Looks up the child views once per inflated row, so rebinding a recycled row does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivDevice;
        TextView tvName;
        TextView tvNetState;
        TextView tvNetType;
        TextView tvBt;

        Button btnChat;
        Button btnSkills;
        Button btnSetting;

        private ViewHolder(View itemView) {
            super(itemView);
            ivDevice = itemView.findViewById(R.id.iv_device);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNetState = itemView.findViewById(R.id.tv_net_state);
            tvNetType = itemView.findViewById(R.id.tv_net_type);
            tvBt = itemView.findViewById(R.id.tv_bluetooth);
            btnChat = itemView.findViewById(R.id.btn_chat);
            btnSkills = itemView.findViewById(R.id.btn_skills);
            btnSetting = itemView.findViewById(R.id.btn_setting);
        }
    }

    /**
     * This field is read during each bind, so a callback set later reaches only the rows bound
     * after that.
     */
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * onClick reports a tap on the whole row, and onSubClick reports a button tap with that
     * button's view id.
     */
    public interface OnItemClickListener{
        void onClick(int position);
        void onSubClick(int viewId, int position);
    }
}
