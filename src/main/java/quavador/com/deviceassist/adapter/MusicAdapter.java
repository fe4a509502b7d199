/*
 * Lists MusicBean tracks by title and subtitle and marks the one currently playing. The mark comes
 * from comparing each row's link URL with the link URL of mCurrentPlay. setCurrentPlay redraws
 * every row, so the mark moves in a single call. Taps on a row and on its favourite text are sent
 * by position to the registered callback.
 */
package quavador.com.deviceassist.adapter;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.bean.MusicBean;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

    /**
     * Held by reference, and getData returns this same list rather than a copy. A null value means
     * no rows.
     */
    private List<MusicBean> mMusicData;
    private LayoutInflater mLayoutInflater;
    /**
     * The track whose link URL decides which row shows the playing label. A null value means no
     * row is marked.
     */
    private MusicBean mCurrentPlay;

    public MusicAdapter(Context context){
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<MusicBean> musicData) {
        mMusicData = musicData;
    }

    public List<MusicBean> getData() {
        return mMusicData;
    }

    /**
     * notifyDataSetChanged rebinds every row, which clears the old playing label and shows the new
     * one in one pass.
     */
    public void setCurrentPlay(MusicBean bean){
        mCurrentPlay = bean;
        notifyDataSetChanged();
    }

    public MusicBean getCurrentPlay(){
        return mCurrentPlay;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.rv_item_music,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        MusicBean bean = mMusicData.get(position);
        holder.tvMusicName.setText(bean.getTitle());
        holder.tvSinger.setText(bean.getSubTitle());

        // Matching is by link URL, not by object identity, so a different MusicBean with the same
        // URL still counts as playing. If row 3 shares the current track's URL, only row 3's label
        // is visible.
        if(mCurrentPlay != null && bean.getLinkUrl().equals(mCurrentPlay.getLinkUrl())){
            holder.tvPlaying.setVisibility(View.VISIBLE);
        }else{
            // GONE is set explicitly because a recycled holder may still show VISIBLE from the row
            // it displayed before.
            holder.tvPlaying.setVisibility(View.GONE);
        }

        // Handlers are attached only when a callback exists, and each one keeps the position from
        // this bind.
        if(mOnItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(position);
                }
            });

            // A tap on the favourite text goes to its own callback, separate from the whole-row
            // tap.
            holder.tvFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onFavouriteClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the list can be shown before setData is called.
        if(mMusicData == null){
            return 0;
        }
        return mMusicData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvMusicName;
        TextView tvSinger;
        TextView tvPlaying;
        TextView tvFavourite;

        private ViewHolder(View itemView) {
            super(itemView);
            tvMusicName = itemView.findViewById(R.id.tv_music_name);
            tvSinger = itemView.findViewById(R.id.tv_singer);
            tvPlaying = itemView.findViewById(R.id.tv_music_playing);
            tvFavourite = itemView.findViewById(R.id.tv_favorite);
        }
    }

    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * onClick reports a tap on the whole row, and onFavouriteClick reports a tap on that row's
     * favourite text.
     */
    public interface OnItemClickListener{
        void onClick(int position);
        void onFavouriteClick(int position);
    }
}
