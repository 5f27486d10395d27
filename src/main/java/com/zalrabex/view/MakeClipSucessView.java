/*
 * A result panel shown after a clip is made. It displays a similar user's name and avatar next to
 * the current user's avatar, loading images through Universal Image Loader. Callers pass in the
 * user id, clip id, title and brief through setters. Two buttons build intents from those values
 * when tapped: one opens ClipContentActivity on the new clip with a move dialog requested, the
 * other opens UserInfoActivity for the similar user.
 */
package com.zalrabex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.models.Clip;
import com.zalrabex.pages.UserInfoActivity;
import com.zalrabex.util.constants.GlobalCache;

import java.util.ArrayList;
import java.util.List;

public class MakeClipSucessView extends LinearLayout implements View.OnClickListener {

    private Context context = null;

    private TextView similarPerson = null;
    private ImageView similarPersonImageView = null;
    private ImageView myHearderImageView = null;
    private Button goPersonButton = null;
    private Button goClipButton = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions userImageDisplayOptions;

    /**
     * These default to empty strings, so intent extras are never null even if a setter was not
     * called. The setters must be called before a button is tapped, because the values are read at
     * tap time.
     */
    private String userId = "";
    private String clipId = "";
    private String title = "";
    private String brief = "";
    private String imageUrl = "";

    GoClipListner makeClipListner;

    public MakeClipSucessView(Context context) {
        super(context, null);
        this.context = context;

    }

    public MakeClipSucessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.make_clip_sucess, this, true);
        initView();
    }

    public void setUserId(String userId){
        this.userId = userId;
    }
    public void setClipId(String clipId){
        this.clipId = clipId;
    }
    public void setClipTitle(String title){
        this.title = title;
    }
    public void setClipBrief(String brief){
        this.brief = brief;
    }

    private void initView() {
        similarPerson = (TextView) findViewById(R.id.personName);
        similarPersonImageView = (ImageView) findViewById(R.id.imageHeader1);
        myHearderImageView = (ImageView) findViewById(R.id.imageHeader2);
        goClipButton = (Button) findViewById(R.id.go_clip_btn);
        goPersonButton = (Button) findViewById(R.id.go_person_btn);
        goClipButton.setOnClickListener(this);
        goPersonButton.setOnClickListener(this);

        // Both avatars use these options: images are cached in memory and on disc, and the
        // stand-by image is shown while loading and on failure. Images are downsampled by a
        // whole-number factor and decoded as RGB_565 at 2 bytes per pixel instead of 4.
        userImageDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .showStubImage(R.drawable.standby_image)
                .showImageOnFail(R.drawable.standby_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setPersonImage(String url) {
        imageLoader.displayImage(url, similarPersonImageView, userImageDisplayOptions);
        // The URL is kept so the profile button can pass the avatar on. setMyHeaderImage does not
        // keep its URL.
        imageUrl = url;
    }

    public void setPersonText(String text) {
        similarPerson.setText(text);
    }

    public void setMyHeaderImage(String url) {
        imageLoader.displayImage(url, myHearderImageView, userImageDisplayOptions);
    }

    public interface GoClipListner{
        public void goClip();
    }

    @Override
    public void onClick(View v) {
    // Buttons are matched by id, so the two buttons must have different ids in the layout.
    if(v.getId() == goClipButton.getId()){
        Intent intent = new Intent(context, ClipContentActivity.class);
        intent.putExtra("ClipID", clipId);
        intent.putExtra("SHOW_MOVE_DIALOG", true);
        List<Clip> list = new ArrayList<Clip>();
        // The selection holds one Clip whose id and bGuid are both clipId, plus the title and
        // brief set earlier. It is placed in GlobalCache before the activity starts.
        Clip clip = new Clip();
        clip.setbGuid(clipId);
        clip.setId(clipId);
        clip.setContentBrief(brief);
        clip.setTitle(title);
        list.add(clip);
        GlobalCache.sharedCache().setSelectClips(list);
        context.startActivity(intent);
        }else if(v.getId() == goPersonButton.getId()){
            Intent intent = new Intent(context,UserInfoActivity.class);
            // The name is read from the TextView at tap time, so it matches the last setPersonText
            // call. It is passed as a CharSequence.
            intent.putExtra("userInfo_name", similarPerson.getText());
            intent.putExtra("userInfo_portrait", imageUrl);
            intent.putExtra("userInfo_id", userId);
            // Asks UserInfoActivity to open on tab 1.
            intent.putExtra("SELECT_TAB",1);
            context.startActivity(intent);
        }
    }
}
