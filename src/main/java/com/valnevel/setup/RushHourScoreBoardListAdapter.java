/*
 * Turns scores read from a database cursor into list rows that show a 1-based rank and the score,
 * both in a calligraphy font loaded from assets. The constructor copies the scores into a list and
 * closes the cursor, so getCount and getView work only from that list and the cursor cannot be
 * reused afterwards.
 */
package com.valnevel.setup;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnevel.R;

import java.util.ArrayList;

class RushHourScoreBoardListAdapter extends BaseAdapter {
    
    Context mContext;
    private ArrayList<Long> mScoreArray;
    Typeface typeface;

    public RushHourScoreBoardListAdapter(Context context, Cursor cursor) {
        mContext = context;
        mScoreArray = new ArrayList<Long>();
        // Reads from the cursor's current position onward, taking column 1 of each row as the
        // score; rows keep the cursor's order, which becomes the displayed ranking.
        while(cursor.moveToNext()){
            mScoreArray.add(cursor.getLong(1));
        }
        cursor.close();
        typeface =  Typeface.createFromAsset(context.getAssets(), "font/lucidacalligraphyitalic.ttf");
    }

    public int getCount() {
        return mScoreArray.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if(v == null){
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.scorelist, null);
        }
        long score = mScoreArray.get(position);
        
        TextView serialNo = (TextView) v.findViewById(R.id.scoreboardserialno);
        TextView scoreTextView = (TextView) v.findViewById(R.id.scoreboardscore);
        // The rank is the position plus one, so the first row shows "1.".
        serialNo.setText((position + 1) + ".");
        scoreTextView.setText(Long.toString(score));
        serialNo.setTypeface(typeface);
        scoreTextView.setTypeface(typeface);
        return v;
    }

}
