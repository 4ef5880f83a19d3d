/*
 * Holds one inflated list row and caches the child views found in it, so adapters reuse both when
 * the list hands back a recycled row. get either inflates a new row and tags it with its holder,
 * or reads the holder from the recycled row's tag and updates its position. The setters look views
 * up through the cache and return the holder for chaining.
 */
package com.fenbetor.egodrug.purchaser.photo;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用base ViewHolder
 *
 */
public class ViewHolder {

    private View itemView;
    private final SparseArray<View> views;
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutResId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        itemView = LayoutInflater.from(context).inflate(layoutResId,
                parent, false);
        // The tag is how get finds this holder again when the row comes back as convertView.
        itemView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {

        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            // convertView must be a row created here; otherwise the tag is not a ViewHolder.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    /**
     * 返回该holder对应的itemView
     */
    public View getItemView() {
        return itemView;
    }

    /**
     * 通过viewId获取对应的View控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // findViewById runs once per id, and later calls for the same id are served from the
            // SparseArray.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置TextView的文本内容
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置ImageView的图片资源
     */
    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String path) {
        // Loading is handed to GalleryImageLoader with the arguments 3 and LIFO, and the target
        // view must be an ImageView.
        GalleryImageLoader.getInstance(3,
                GalleryImageLoader.Type.LIFO).loadImage(path, (ImageView) getView(viewId));
        return this;
    }

    public int getPosition() {
        return position;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        // Because of this cast the id must belong to an ImageView, even though visibility is a
        // View property.
        ImageView view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

}
