/*
 * Lists TTSBean voices by label and shows a select icon on the one row whose position equals
 * mSelectIndex. The caller can set that index directly with setSelectIndex, or through
 * setCurrentTTS, which finds the voice with a matching id. Both paths redraw all rows.
 * getCurrentSelect reads the entry at the same index, so the icon on screen and the returned bean
 * stay in step.
 */
package quavador.com.deviceassist.adapter;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.bean.TTSBean;
import quavador.com.deviceassist.bean.TTSCurrentBean;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TTSAdapter extends RecyclerView.Adapter<TTSAdapter.ViewHolder> {

    private List<TTSBean> mTTSData;
    private LayoutInflater mLayoutInflater;
    /**
     * Index into mTTSData of the marked row. It starts at 0, so the first row is marked before
     * anything is chosen.
     */
    private int mSelectIndex = 0;

    public TTSAdapter(Context context){
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<TTSBean> ttsData) {
        mTTSData = ttsData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.rv_item_tts,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        TTSBean bean = mTTSData.get(position);
        holder.tvTTSName.setText(bean.getLabel());

        // Only the row at mSelectIndex shows the icon. Every other row sets GONE, so a recycled
        // holder does not keep a stale mark.
        if(mSelectIndex == position){
            holder.ivSelect.setVisibility(View.VISIBLE);
        }else{
            holder.ivSelect.setVisibility(View.GONE);
        }

        // A row tap only reports its position. The adapter does not move the selection itself;
        // that happens only through setSelectIndex or setCurrentTTS.
        if(mOnItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(mTTSData == null){
            return 0;
        }
        return mTTSData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTTSName;
        ImageView ivSelect;

        private ViewHolder(View itemView) {
            super(itemView);
            tvTTSName = itemView.findViewById(R.id.tv_tts_name);
            ivSelect = itemView.findViewById(R.id.iv_select);
        }
    }

    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onClick(int position);
    }

    /**
     * Redraws all rows so the icon moves from the old row to the new one.
     */
    public void setSelectIndex(int index){
        mSelectIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Returns null only when no list has been set; otherwise it returns the entry at mSelectIndex.
     */
    public TTSBean getCurrentSelect(){
        if(mTTSData == null){
            return null;
        }
        return mTTSData.get(mSelectIndex);
    }

    /**
     * Selects the first voice whose id equals the given one. With ids a, b, c and a current id of
     * b, the index becomes 1. If no id matches, the selection and the view stay as they were.
     */
    public void setCurrentTTS(TTSCurrentBean currentBean){
        if(mTTSData == null){
            return;
        }
        for(int i=0;i<mTTSData.size();i++){
            TTSBean ttsBean = mTTSData.get(i);
            if(ttsBean.getVoiceId().equals(currentBean.getVoiceId())){
                mSelectIndex = i;
                notifyDataSetChanged();
                break;
            }
        }
    }
}
