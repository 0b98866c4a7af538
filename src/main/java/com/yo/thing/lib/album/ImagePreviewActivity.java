/*
 * Shows one local photo or video that arrives in the intent and lets the user tick or untick it.
 * The result intent is set as soon as the screen opens and again on every tick. However the screen
 * closes, the caller gets the item back with RESULT_OK and its current isSelected value.
 */
package com.yo.thing.lib.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yo.thing.R;

/**
 * 预览一张照片或一个视频, 可以勾选/取消; 返回时带回 KEY_IMAGE_INFO
 */
public class ImagePreviewActivity extends FragmentActivity {

    public final static String KEY_IMAGE_INFO = "KEY_IMAGE_INFO";

    private LocalMediaInfo imageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        // The extra must be present; the code below reads imageInfo without a null check.
        imageInfo = (LocalMediaInfo) getIntent().getSerializableExtra(KEY_IMAGE_INFO);

        ImageView previewIv = (ImageView) findViewById(R.id.iv_preview_img);
        VideoView previewVv = (VideoView) findViewById(R.id.vv_preview_video);
        // For a video the image view is hidden and playback starts at once from the file path;
        // otherwise the image loader shows the file.
        if (imageInfo.mimeType == LocalMediaInfo.MIME_TYPE_VIDEO) {
            previewIv.setVisibility(View.GONE);
            previewVv.setVisibility(View.VISIBLE);
            previewVv.setVideoPath(imageInfo.dataPath);
            previewVv.start();
        } else {
            previewVv.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(
                    ImageDownloader.Scheme.FILE.wrap(imageInfo.dataPath), previewIv);
        }

        CheckBox selectCb = (CheckBox) findViewById(R.id.item_cb);
        selectCb.setChecked(imageInfo.isSelected);
        selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                imageInfo.isSelected = isChecked;
                // The result is refreshed after every toggle so the latest state is returned.
                setResultInfo();
            }
        });
        // Set once before any toggle, so closing straight away still returns the item with its
        // state unchanged.
        setResultInfo();

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // Both title buttons only close the screen, because the result is already set.
        findViewById(R.id.btn_title_left).setOnClickListener(backListener);
        findViewById(R.id.btn_title_right).setOnClickListener(backListener);
    }

    private void setResultInfo() {
        Intent data = new Intent();
        data.putExtra(KEY_IMAGE_INFO, imageInfo);
        setResult(Activity.RESULT_OK, data);
    }
}
