/*
 * A compound LinearLayout that inflates a loading panel with an icon, a message and a refresh
 * button. It switches between a spinning loading state and a failed state that offers a retry
 * button. Callers drive it through showProgress and cancelProgress, which also set this view's own
 * visibility. A tap on the refresh button is passed on to the registered ClipNeedReloadListner.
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

/**
 * 构造传递的参数必须为context和attrs，因为主要是用于xml布局控件声明时使用。
 *
 * @Description: 自定义加载进度条
 */
public class ClipProgressView extends LinearLayout implements View.OnClickListener {

    private Context context = null;

    private ImageView progressImage = null;
    private TextView progressMsg = null;

    /**
     * Rotation loaded once in initView and reused: the Loading state starts it on progressImage,
     * and both the Failed state and cancelProgress clear it.
     */
    Animation anim = null;

    private Button refreshBtn = null;

    /**
     * This constructor only calls super and stores the context, with no inflation and no initView.
     * progressImage, progressMsg, anim and refreshBtn therefore stay null.
     */
    public ClipProgressView(Context context) {
        super(context, null);
        this.context = context;
    }

    public ClipProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Passing true attaches the inflated layout to this LinearLayout, so the findViewById
        // calls in initView can find its children.
        LayoutInflater.from(context).inflate(R.layout.loading_layout, this, true);
        initView();
    }

    private void initView() {
        progressMsg = (TextView) findViewById(R.id.clip_content_fresh_tv);
        progressImage = (ImageView) findViewById(R.id.clip_refesh_ic);
        anim = AnimationUtils.loadAnimation(context, R.anim.clip_load_rotate);
        refreshBtn = (Button) findViewById(R.id.clip_content_fresh_btn);
        refreshBtn.setOnClickListener(this);
    }

    public enum Show_Style {
        Loading, Empty, Failed
    }

    /**
     * Empty falls to the default branch, which keeps the icon, text and button as the previous
     * call left them and only makes the view visible.
     */
    public void showProgress(Show_Style style) {
        switch (style) {
            case Loading:
                progressImage.startAnimation(anim);
                progressImage.setImageResource(R.drawable.ic_loading_scissors);
                refreshBtn.setVisibility(View.GONE);
                progressMsg.setText(R.string.loading_clip);
                break;
            case Failed:
                refreshBtn.setVisibility(View.VISIBLE);
                progressImage.setImageResource(R.drawable.pic_error);
                progressImage.clearAnimation();
                progressMsg.setText(R.string.loading_clip_failed);
                break;
            default:
                break;
        }
        setVisibility(View.VISIBLE);
    }

    public void cancelProgress() {
        progressImage.clearAnimation();
        this.setVisibility(View.GONE);
    }

    public ClipProgressView setMessage(String strMessage) {
        if (progressMsg != null) {
            progressMsg.setText(strMessage);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only refreshBtn is registered with this listener, and it is visible only in the Failed
        // state; with no listener set the tap does nothing.
        if (clipNeedReloadListner != null) {
            clipNeedReloadListner.clipNeedReload();
        }
    }

    ClipNeedReloadListner clipNeedReloadListner;

    public interface ClipNeedReloadListner {
        public void clipNeedReload();
    }

    public void setClipNeedReloadListner(ClipNeedReloadListner clipNeedReloadListner) {
        this.clipNeedReloadListner = clipNeedReloadListner;
    }
}
