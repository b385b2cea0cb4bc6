/*
 * Lists participants, each row showing an avatar, a name, a remove button and a speak button whose
 * label depends on the person's status. The adapter does not handle the clicks itself. The remove
 * button passes the row position to the GoOut callback, and the speak button passes the button and
 * the position to the Speak callback; both callbacks come from the constructor. Rows reuse a
 * holder stored in the view's tag.
 */
package com.SolsaNia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.SolsaNia.R;
import com.SolsaNia.utils.Person;
import com.SolsaNia.view.CricleImageView;
import com.SolsaNia.view.GoOut;
import com.SolsaNia.view.Speak;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MatchPeopleAdapter extends BaseAdapter{
    private ArrayList<Person>arrayList;
    private Context context;
    private Speak speak;
    private GoOut out;
    private int defaultSelection = -1;

    public MatchPeopleAdapter(ArrayList<Person>arrayList,Context context,GoOut out,Speak speak){
       this.arrayList=arrayList;
       this.context=context;
       this.out=out;
       this.speak=speak;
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
        MatchViewHolder viewHolder;
        if (convertView==null){
            convertView=View.inflate(context, R.layout.speakitem,null);
            viewHolder=new MatchViewHolder();
            viewHolder.image=(CricleImageView)convertView.findViewById(R.id.speakitem_image);
            viewHolder.tvname=(TextView)convertView.findViewById(R.id.speakitem_name);
            viewHolder.gooutBtn =(Button)convertView.findViewById(R.id.speakitem_goout);
            viewHolder.speakBtn =(Button)convertView.findViewById(R.id.speakitem_speak);

            convertView.setTag(viewHolder);
        }else {
            viewHolder=(MatchViewHolder)convertView.getTag();
        }
        Person person = arrayList.get(position);
        Glide.with(context).load(person.getPath()).into(viewHolder.image);
        viewHolder.tvname.setText(person.getName());

        // Status "1" labels the button as taking back the mic, and any other status labels it as
        // speak. The label is set on each bind because rows are recycled.
        if(person.getStatus().equals("1")){
            viewHolder.speakBtn.setText("收麦");
        }else{
            viewHolder.speakBtn.setText("发言");
        }

        // New listeners are attached on every bind, so a recycled row reports its current position
        // instead of the one it was first built for.
        viewHolder.gooutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               out.out(position);

            }
        });
        viewHolder.speakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speak receives the clicked button view together with the row position.
                speak.speak(v,position);
            }
        });
        return convertView;
    }

    class MatchViewHolder{
        CricleImageView image;
        TextView tvname;
        Button gooutBtn,speakBtn;
    }



}
