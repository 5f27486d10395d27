/*
 * A placeholder panel shown when a list is empty, with a message and a help button. Pressing the
 * button opens ClipContentActivity on the fixed clip id "YWCJW". Before starting it, a one-clip
 * list is put in GlobalCache as the current selection and the same id is passed as the "ClipID"
 * extra. setMsg and setBtnVisble return the view so calls can be chained.
 */
package com.zalrabex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.models.Clip;
import com.zalrabex.util.constants.GlobalCache;

import java.util.ArrayList;
import java.util.List;

public class EmptyView extends LinearLayout{

    private Button emptyBtn = null;
    private TextView emptyText = null;
    private Context context = null;

    int layout = 0;

    /**
     * This constructor inflates nothing and never calls initView, so setMsg and setBtnVisble would
     * throw NullPointerException on a view built this way.
     */
    public EmptyView(Context context) {
        super(context, null);
        this.context = context;
    }

    /**
     * The given layout must contain the views howToCreateClipBtn and emptyMsg, because initView
     * looks them up by those ids.
     */
    public EmptyView(Context context, int layout) {
        super(context, null);
        this.context = context;
        LayoutInflater.from(context).inflate(layout, this, true);
        initView();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.empty_myclip, this, true);
        initView();
    }

    public EmptyView setMsg(String msg){
        emptyText.setText(msg);
        return this;
    }


    /**
     * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public EmptyView setBtnVisble(int visble){
        emptyBtn.setVisibility(visble);
        return this;
    }


    private void initView() {
        emptyBtn = (Button) findViewById(R.id.howToCreateClipBtn);
        emptyText = (TextView) findViewById(R.id.emptyMsg);

        emptyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is stored in the shared cache before startActivity, so it is
                // already there when the clip screen opens.
                List<Clip> clips = new ArrayList<Clip>();
                Clip clip = new Clip();
                clip.setId("YWCJW");
                clips.add(clip);
                Intent intent = new Intent(context, ClipContentActivity.class);
                intent.putExtra("ClipID", "YWCJW");
                GlobalCache.sharedCache().setSelectClips(clips);
                context.startActivity(intent);
            }
        });
    }

    public void show(){
        setVisibility(View.VISIBLE);
    }

    /**
     * GONE also releases the space the panel took in its parent layout.
     */
    public void cancel(){
        setVisibility(View.GONE);
    }



}
