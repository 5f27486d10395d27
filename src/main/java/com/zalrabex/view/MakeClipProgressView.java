/*
 * A progress panel with a spinning image, a message line and a refresh button. showProgress starts
 * the rotation and makes the panel visible, and cancelProgress stops the rotation and hides it.
 * The rotation is also restarted whenever the window regains focus. Pressing refresh calls
 * clipNeedReload on the registered listener, if one is set.
 */
package com.zalrabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrabex.android.R;

public class MakeClipProgressView extends LinearLayout implements View.OnClickListener{

    private Context context = null;
    private ImageView progressImage = null;
    private TextView progressMsg = null;
    Animation anim = null;
    MakcClipDoneListner makeClipListner;
    private Button refreshBtn = null;

    /**
     * Nothing is inflated here, so all view fields stay null. setMessage and onWindowFocusChanged
     * check for that, but showProgress would throw.
     */
    public MakeClipProgressView(Context context) {
        super(context, null);
        this.context = context;

    }

    public MakeClipProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.make_clip_progress_layout, this, true);
        initView();
    }

    private void initView() {
        progressMsg = (TextView) findViewById(R.id.clip_content_fresh_tv);
        progressImage = (ImageView) findViewById(R.id.clip_refesh_ic);
        // One Animation instance, loaded once, is shared by every start call.
        anim = AnimationUtils.loadAnimation(context, R.anim.clip_load_rotate);

        refreshBtn = (Button) findViewById(R.id.clip_content_fresh_btn);
        refreshBtn.setOnClickListener(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs even while the panel is hidden, so the image keeps spinning after focus returns.
        if (hasFocus && progressImage != null) {
            progressImage.startAnimation(anim);
        }
    }


    public void showProgress() {
        // Also swaps in the scissors image, so the loading icon is shown whenever progress starts.
        progressImage.startAnimation(anim);
        progressImage.setImageResource(R.drawable.ic_loading_scissors);
        this.setVisibility(View.VISIBLE);
    }

    public void cancelProgress() {
        progressImage.clearAnimation();
        this.setVisibility(View.GONE);
    }


    /**
     * Returns this so callers can chain calls, e.g. setMessage(text).showProgress().
     */
    public MakeClipProgressView setMessage(String strMessage) {
        if(progressMsg != null){
            progressMsg.setText(strMessage);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        if(makeClipListner != null){
            makeClipListner.clipNeedReload();
        }
    }

    public interface MakcClipDoneListner{
        public void clipNeedReload();
    }

    public void setMakeClipDoneListner(MakcClipDoneListner clipNeedReloadListner){
        this.makeClipListner = clipNeedReloadListner;
    }

}
