/*
 * Lists the device's photo albums and opens SelectPhotoActivity for the album the user taps. On
 * creation it starts loading albums from the shared AlbumManager and immediately opens the picker
 * for album 0 on top of itself, so this list appears when the user goes back. It passes its
 * select_mode and can_rechoose extras on to each picker it starts. Later album changes reported by
 * AlbumManager replace the whole list. Leaving by back calls the manager's onCancel.
 */
package com.yo.thing.lib.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yo.thing.R;
import com.yo.thing.YoApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地照片列表的Activity
 */
public class AlbumListActivity extends FragmentActivity {

    public final static String DEFAULT_ALBUM = "default_album";

    /**
     * Intent key for the album's index in the list; SelectPhotoActivity reads it to choose which
     * album to show.
     */
    public final static String EXTRA_ALBUM_POSITION = "position";

    /**
     * 当前对象的ListView
     */
    private ListView listView;

    /**
     * ListView的Adapter
     */
    private AlbumAdapter adapter;

    /**
     * 数据源，被选择相册的列表用于填充listView
     */
    private List<AlbumInfo> dataList = new ArrayList<AlbumInfo>();

    /**
     * 是否是要为Zone选择照片的标记
     */
    private boolean isForZone;

    /**
     * 是否是要可以再次选择的标记
     */
    private boolean canRechoose;

    /**
     * App程序全局对象
     */
    private YoApp application;

    /**
     * 每次选择照片/视频的数量
     */
    private int selectMode;

    /**
     * 相册的改变的监听者
     */
    private AlbumManager.OnAlbumChangedListener onAlbumChangedListener = new AlbumManager.OnAlbumChangedListener() {

        @Override
        public void OnChanged(List<AlbumInfo> list) {
            // Clearing before addAll makes the list an exact copy of the manager's new album list
            // rather than an addition to it.
            dataList.clear();
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the caller sets no mode, 222 is passed on to the picker.
        selectMode = getIntent().getIntExtra("select_mode", 222);
        isForZone = getIntent().getBooleanExtra("is_for_zone", false);
        canRechoose = getIntent().getBooleanExtra("can_rechoose", false);

        setContentView(R.layout.activity_album_list);
        // The adapter has to exist before the album load starts, because the completion callback
        // calls adapter.notifyDataSetChanged.
        initListView();

        application = YoApp.getInstance();
        application.albumManager.getImagesBucketList(true, new AlbumManager.OnGetAlbumListListener() {
            @Override
            public void OnFinished(List<AlbumInfo> albumList) {
                // Appends rather than replaces. This callback fills the first load, and later
                // refreshes arrive through onAlbumChangedListener.
                dataList.addAll(albumList);
                adapter.notifyDataSetChanged();
            }
        });
        // Opens album 0 straight away, so the user starts inside the first album and comes back to
        // this list with back.
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra(EXTRA_ALBUM_POSITION, 0);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("can_rechoose", canRechoose);
        startActivity(intent);

        application.albumManager.addOnAlbumChangedListener(onAlbumChangedListener);
        // Registering this activity lets AlbumManager track it while it is open; onDestroy
        // unregisters it.
        application.albumManager.registRelatedActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.albumManager.unregistRelatedActivity(this);
    }

    public void back(View view) {
        // Both ways out (the back view and the system back key) call onCancel first, so the
        // manager learns the selection was abandoned before the activity closes.
        application.albumManager.onCancel();
        finish();
    }

    @Override
    public void onBackPressed() {
        application.albumManager.onCancel();
        super.onBackPressed();
    }

    /**
     * 设置ListView的Adapter、注册OnItemClick
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.album_list_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumListActivity.this, SelectPhotoActivity.class);
                intent.putExtra("select_mode", selectMode);
                intent.putExtra("can_rechoose", canRechoose);
                // The list row index is also the album index, because the adapter shows dataList
                // in order with no headers.
                intent.putExtra(EXTRA_ALBUM_POSITION, position);
                startActivity(intent);
            }

        });

        adapter = new AlbumAdapter();
        listView.setAdapter(adapter);
    }

    private class ViewHolder {

        public ImageView albumIv;

        public TextView albumNameTv;

        public TextView albumCountTv;

    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.album_list_item, null);
                holder = new ViewHolder();
                holder.albumIv = (ImageView) convertView.findViewById(R.id.album_list_item_image);
                holder.albumNameTv = (TextView) convertView.findViewById(R.id.album_list_item_name);
                holder.albumCountTv = (TextView) convertView
                        .findViewById(R.id.album_list_item_count);
                convertView.setTag(holder);
            }

            AlbumInfo item = dataList.get(position);
            // The first item serves as the album cover, so every album in dataList must hold at
            // least one item or get throws.
            LocalMediaInfo imgInfo = item.imageList.get(0);

            // Images load their own file. Videos load their thumbnail file instead, since the
            // video file itself is not an image.
            if (imgInfo.mimeType == LocalMediaInfo.MIME_TYPE_IMAGE) {
                ImageLoader.getInstance().displayImage(
                        ImageDownloader.Scheme.FILE.wrap(imgInfo.dataPath), holder.albumIv);
            } else {

                ImageLoader.getInstance().displayImage(
                        ImageDownloader.Scheme.FILE.wrap(imgInfo.thumbnailPath), holder.albumIv);
            }

            holder.albumNameTv.setText(item.albumName);
            // Shows the album's count field, not imageList.size().
            holder.albumCountTv.setText(String.valueOf(item.count));

            return convertView;
        }

    }

}
