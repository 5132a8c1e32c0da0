/*
 * Lets the user pick one image from the device's JPEG and PNG media and hands its path back to the
 * caller. onCreate inflates the layout and binds the views, then initView starts a cursor loader
 * whose rows are filtered into ImageItems for the grid adapter. A grid tap goes through pickItem
 * to onValue. onValue appends the path to selectedPaths, sets the list as the "select_result"
 * extra with RESULT_OK, and finishes.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.model.ImageItem;
import com.pelledor.carbluetooth.view.adapter.ImageGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends BaseActivity implements StringCallback {

    /**
     * Set to this activity at the end of initView; while it is null, pickItem ignores tapped
     * items.
     */
    private StringCallback listener;
    private ImageGridAdapter adapter;
    /**
     * Passed to pickItem for every tap. pickItem acts only when the value is 0, so with this value
     * each tap picks at once.
     */
    final int pickMode = 0;
    @BindView(R.id.gv_photo)
    GridView mGridView;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    /**
     * Paths handed back to the caller. After each load they are also used to re-mark matching grid
     * items as selected.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    @Override
    public void onValue(String path) {
        // Each call appends instead of replacing, so the extra carries every path added so far;
        // finish then returns the result to the caller.
        Intent intent = new Intent();
        selectedPaths.add(path);
        intent.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initData() {

    }

    /**
     * The query and the row reader both address columns by index into projection, so reordering
     * the array changes which columns they use.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        private final String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID
        };

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // The two ? placeholders are bound in order, giving size>0 AND (mime=image/jpeg OR
            // mime=image/png), sorted by DATE_ADDED newest first. Any id other than 0 yields no
            // loader.
            if (id == 0) {
                return new CursorLoader(ImagePickerActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        projection[4] + ">0 AND ("
                                + projection[3] + "=? OR "
                                + projection[3] + "=?) ",
                        new String[]{"image/jpeg", "image/png"},
                        projection[2] + " DESC");
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor leaves the adapter untouched, so the grid keeps whatever
            // items it had.
            if (data != null && data.getCount() > 0) {
                List<ImageItem> images = new ArrayList<>();
                data.moveToFirst();
                do {
                    String path = data.getString(data.getColumnIndexOrThrow(projection[0]));
                    String name = data.getString(data.getColumnIndexOrThrow(projection[1]));
                    long dateTime = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                    // A row is skipped if its path is empty, its file is no longer on disk, or its
                    // name is empty. For example, 5 rows with one deleted file give 4 items, still
                    // newest first.
                    if (fileExists(path) && !TextUtils.isEmpty(name)) {
                        images.add(new ImageItem(path, name, dateTime));
                    }
                } while (data.moveToNext());

                adapter.setItems(images);

                // Selection is re-applied after every reload because setItems replaces the
                // adapter's items.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    adapter.selectByPaths(selectedPaths);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        // Returns false for a null or empty path without touching the file system.
        private boolean fileExists(String path) {
            return !TextUtils.isEmpty(path) && new File(path).exists();
        }

    };


    @Override
    protected void initView() {
        // Id 0 is the only id that onCreateLoader answers.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);

        ivBack.setOnClickListener(this);
        adapter = new ImageGridAdapter(this, 3);
        mGridView.setAdapter(adapter);

        // GridView item click listener
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Assumes every adapter item is an ImageItem.
                final ImageItem image = (ImageItem) adapterView.getAdapter().getItem(position);

                pickItem(image, pickMode);

            }
        });

        // GridView scroll listener
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any state other than a fling (idle or touch scroll) resumes the Picasso requests
                // that carry this tag. The pause only affects requests tagged with exactly this
                // string.
                if (scrollState == SCROLL_STATE_FLING) {
                    // 快速滑动时暂停图片加载
                    Picasso.with(view.getContext()).pauseTag("MultiImageSelectorFragment");
                } else {
                    Picasso.with(view.getContext()).resumeTag("MultiImageSelectorFragment");
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        listener = this;

    }

    private void pickItem(ImageItem item, int listType) {
        // Null items, and any list type other than 0, are ignored.
        if (item != null && listType == 0) {
            if (listener != null) {
                listener.onValue(item.path);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before ButterKnife.bind looks up gv_photo and iv_back.
        // Binding must come before initView, which uses mGridView and ivBack.
        setContentView(R.layout.activity_imagepicker);
        ButterKnife.bind(this);
        initData();
        initView();
    }
}
