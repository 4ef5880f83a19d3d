/*
 * Shows a folder's image files in a grid where tapping a thumbnail adds or removes its absolute
 * path in a shared selection list, up to maxSelectCount entries. Each bind resets the reused cell
 * to its unselected look, then reapplies the selected look if the path is already in the list.
 * Every change sends the new selection size to GalleryGridActivity, so the context passed in must
 * be that activity.
 */
package com.fenbetor.egodrug.purchaser.photo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.egodrug.purchaser.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 相册适配器
 *
 */
public class GalleryImageAdapter extends CommonAdapter<File> {

    /**
     * Static, so every adapter instance reads and writes the same list and its contents outlive
     * any one grid. Paths are kept in the order they were picked, and nothing in this class clears
     * the list.
     */
    public static List<String> selectedPaths = new LinkedList<>();
    private Context context;
    private String dirPath;
    private int maxSelectCount;

    public GalleryImageAdapter(Context context, List<File> mDatas, int itemLayoutId, String dirPath, int maxSelectCount) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.dirPath = dirPath;
        this.maxSelectCount = maxSelectCount;
    }

    @Override
    public void convert(ViewHolder helper, final File item) {
        //设置默认图片
        helper.setImageResource(R.id.id_item_image, R.drawable.default_image);
        // Cells are reused, so the check mark and the darkening filter are reset before the
        // selected state is reapplied; without this a reused cell would keep the previous file's
        // look.
        helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
        helper.setImageUrl(R.id.id_item_image, item.getAbsolutePath());

        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(R.id.id_item_select);

        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            //选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {
                if (selectedPaths.contains(item.getAbsolutePath())) {
                    selectedPaths.remove(item.getAbsolutePath());
                    mSelect.setImageResource(R.drawable.picture_unselected);
                    mImageView.setColorFilter(null);
                    ((GalleryGridActivity) GalleryImageAdapter.this.context).refreshSelectedCount(selectedPaths.size());
                } else {
                    // The limit only applies when adding: with maxSelectCount 9 and 9 paths held,
                    // tapping a tenth image shows the toast and changes nothing, while deselecting
                    // still works.
                    if (selectedPaths.size() >= maxSelectCount) {
                        ToastUtil.showToastMessage("最多只能选取" + GalleryImageAdapter.this.maxSelectCount + "张");
                        return;
                    }
                    selectedPaths.add(item.getAbsolutePath());
                    mSelect.setImageResource(R.drawable.picture_selected);
                    // Alpha 0x77 over black darkens a picked thumbnail.
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                    ((GalleryGridActivity) GalleryImageAdapter.this.context).refreshSelectedCount(selectedPaths.size());
                }
            }
        });
        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (selectedPaths.contains(item.getAbsolutePath())) {
            mSelect.setImageResource(R.drawable.picture_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }
}
