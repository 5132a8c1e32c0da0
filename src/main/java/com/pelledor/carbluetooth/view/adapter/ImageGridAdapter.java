/*
 * Backs a grid of local images in which each cell is a square whose edge is the display width
 * divided by the column count. setItems replaces the data and clears the selection, and
 * selectByPaths marks the items whose paths match. getView reuses cell views through a holder kept
 * in the view tag. Each cell loads its file through Picasso if the file exists, or shows a default
 * image otherwise, and shows the mask view only for selected items.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表的Adapter
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Starts empty so getCount works before setItems is called. setItems may later replace it with
     * the caller's list.
     */
    private List<ImageItem> items = new ArrayList<>();
    /**
     * Items marked through selectByPaths. Each cell checks membership with contains when it binds.
     */
    private List<ImageItem> selectedItems = new ArrayList<>();

    /**
     * Cell edge in pixels, fixed at construction. A 1080 px wide display with 4 columns gives 270.
     */
    final int imageSize;

    public ImageGridAdapter(Context context, int columns) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width;
        // Display.getSize is available from API 13 on. Older devices read the width with getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }
        imageSize = width / columns;
    }

    /**
     * Linear scan that compares paths case-insensitively. The first match wins, and it returns
     * null if nothing matches.
     */
    private ImageItem findItemByPath(String path) {
        if (items == null || items.size() <= 0) return null;

        for (final ImageItem item : items) {
            if (item.path.equalsIgnoreCase(path)) {
                return item;
            }
        }
        return null;
    }

    public ImageItem getItemAt(int position){
        return items.get(position);
    }

    /**
     * Adds matches without clearing earlier selections, so passing the same path twice adds the
     * item twice. It refreshes the grid only when the selection is non-empty afterwards.
     */
    public void selectByPaths(ArrayList<String> paths) {
        for (String path : paths) {
            ImageItem item = findItemByPath(path);
            if (item != null) {
                selectedItems.add(item);
            }
        }
        if (selectedItems.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void setItems(List<ImageItem> items) {
        selectedItems.clear();
        // A non-empty list is adopted by reference. Null or empty clears the current list instead,
        // and if that list was adopted from an earlier caller, the caller's list is emptied too.
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types are declared, but getItemViewType returns 1 for every position, so all cells
        // share one recycling pool.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageGridViewHolder holder;
        // A new cell gets a holder that stores itself in the view tag, and a reused cell reads
        // that holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mis_list_item_image, parent, false);
            holder = new ImageGridViewHolder(convertView);
        } else {
            holder = (ImageGridViewHolder) convertView.getTag();
        }
        if (holder != null) {
            holder.bind(getItemAt(position));
        }

        return convertView;
    }

    class ImageGridViewHolder {

        ImageView imageView;
        View maskView;

        ImageGridViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.image);
            maskView = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bind(final ImageItem item) {
            if (item != null) {
                File file = new File(item.path);
                if (file.exists()) {
                    // Picasso loads the file resized to imageSize on each side and center-cropped.
                    // The tag groups these requests so they can be paused or cancelled together.
                    Picasso.with(context)
                            .load(file)
                            .placeholder(R.drawable.mis_default_error)
                            .tag("MultiImageSelectorFragment")
                            .resize(imageSize, imageSize)
                            .centerCrop()
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.mis_default_error);
                }
                // Set on every bind because cells are reused, so a recycled cell does not keep the
                // mask of its previous item.
                maskView.setVisibility(selectedItems.contains(item) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
