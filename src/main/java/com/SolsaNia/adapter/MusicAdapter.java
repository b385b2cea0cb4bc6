/*
 * Lists meeting recordings by theme, and a tap on a row's play area asks the MusicView passed to
 * the constructor to play that row's position. The adapter only passes the position along and does
 * not track what is playing. Rows reuse a holder stored in the view's tag.
 */
package com.SolsaNia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolsaNia.R;
import com.SolsaNia.utils.Metting;
import com.SolsaNia.view.MusicView;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
    ArrayList<Metting> arrayList;
    Context context;
    MusicView musicView;
    private int defaultSelection = -1;

    public MusicAdapter(ArrayList<Metting> arrayList, Context context, MusicView musicView) {
        this.arrayList = arrayList;
        this.context = context;
        this.musicView = musicView;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.matter, null);
            viewHolder = new MusicViewHolder();
            viewHolder.tv = (TextView) convertView.findViewById(R.id.matter_text);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.matter_player);
            viewHolder.playlayout = (LinearLayout) convertView.findViewById(R.id.matter_playlayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MusicViewHolder) convertView.getTag();
        }
        Metting mett = arrayList.get(position);
        // The theme text is set on every bind, so a recycled row shows its current meeting.
        viewHolder.tv.setText(mett.getMettingTheme());
        //点击播放对应条目
        viewHolder.playlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is an index into this adapter's arrayList, the same order in which
                // the rows are shown.
                musicView.play(position);
            }
        });
        return convertView;
    }

    class MusicViewHolder {
        TextView tv;
        LinearLayout layout, playlayout;
    }
}
