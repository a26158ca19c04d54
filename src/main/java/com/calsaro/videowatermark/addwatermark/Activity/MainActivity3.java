/*
 * Runs the home screen, which lists the finished videos and starts the video screen for a listed
 * or newly picked video. onCreate wires the list and the pick button. onResume reloads the folder
 * listing each time the screen returns, so videos made meanwhile appear. Both entry paths end in
 * openVideo, which passes the path, a list position and a mode flag as string extras. A list tap
 * sends position and flag "0". A pick goes out through startActivityForResult, and
 * onActivityResult turns the returned Uri into a file path before it sends position 0 and flag
 * "2".
 */
package com.calsaro.videowatermark.addwatermark.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.calsaro.videowatermark.addwatermark.R;

import java.io.File;
import java.util.Arrays;

import unnamed.MediaPathHelper;

/**
 * The start screen: lists the videos made so far and picks a new video to watermark.
 */
public class MainActivity3 extends Activity {
    /**
     * Lets onActivityResult tell this screen's pick result apart from any other result it
     * receives.
     */
    public static final int REQUEST_PICK_VIDEO = 101;
    public ListView videoList;
    public Button pickButton;
    public File[] videoFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        videoList = (ListView) findViewById(R.id.video_list);
        pickButton = (Button) findViewById(R.id.btn_pick);

        videoList.setOnItemClickListener(new VideoClickListener());
        pickButton.setOnClickListener(new PickClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sorted by name, so the list keeps the order in which the videos were made.
        videoFiles = MediaPathHelper.getOutputFolder().listFiles();
        Arrays.sort(videoFiles);
        // names is kept index-for-index with videoFiles, so the list position given to
        // VideoClickListener indexes straight back into videoFiles.
        String[] names = new String[videoFiles.length];
        for (int i = 0; i < videoFiles.length; i++) {
            names[i] = videoFiles[i].getName();
        }
        videoList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request or a missing result Intent returns with nothing
        // shown.
        if (requestCode != REQUEST_PICK_VIDEO || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A result without a data Uri counts as unusable and gets the same toast as a Uri that
        // resolves to no path.
        String path = data.getData() == null ? null : VideoViewActivity.getPathFromUri(this, data.getData());
        if (path == null) {
            Toast.makeText(this, "Cannot open this video", Toast.LENGTH_SHORT).show();
            return;
        }
        // "2" shows only the add-watermark action on the video screen.
        openVideo(path, 0, "2");
    }

    public void openVideo(String path, int position, String isFromMain) {
        // Every extra is sent as a String, so the position int is converted here and the receiver
        // reads strings only.
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.putExtra("VideoPath", path);
        intent.putExtra("position", String.valueOf(position));
        intent.putExtra("isfrommain", isFromMain);
        startActivity(intent);
    }

    public class VideoClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // "0" marks a video opened from this list, so share and delete show.
            openVideo(videoFiles[position].getAbsolutePath(), position, "0");
        }
    }

    public class PickClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_VIDEO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
