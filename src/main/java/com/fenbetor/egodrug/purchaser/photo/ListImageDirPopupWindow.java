/*
 * Popup that lists image folders, each row showing its name, cover image, image count and a check
 * mark on the chosen row. initViews must be called after construction to find the list and attach
 * its click handler and adapter. A tap passes the folder to the registered listener and moves the
 * check mark index. While the popup is shown the host window is dimmed to 0.6 alpha, and dismiss
 * restores full opacity.
 */
package com.fenbetor.egodrug.purchaser.photo;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenbetor.egodrug.purchaser.R;

import java.util.List;

public class ListImageDirPopupWindow extends PopupWindow {

    protected View contentView;
    private ListView listView;

    protected List<ImageFolder> dirs;
    private Window window;

    /**
     * 回调接口
     */
    private ImageDirSelectedListener dirSelectedListener;

    /**
     * 当前选中的文件夹
     */
    private int selectedIndex = 0;

    /**
     * 选择文件夹接口
     */
    public interface ImageDirSelectedListener {
        public void selected(ImageFolder dir);
    }

    public ListImageDirPopupWindow(Window win, List<ImageFolder> datas, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        this.window = win;
        this.dirs = datas;
    }

    public void initViews() {
        // The popup needs a background for outside touches to take effect, so together with
        // setOutsideTouchable a tap outside closes it.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupWin_Anim);
        listView = (ListView) contentView.findViewById(R.id.id_list_dir);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The listener is optional; without one a tap only moves selectedIndex.
                if (dirSelectedListener != null) {
                    dirSelectedListener.selected(dirs.get(position));
                }
                // Rows read selectedIndex only while they are being bound.
                selectedIndex = position;
            }
        });
        listView.setAdapter(new CommonAdapter<ImageFolder>(
                contentView.getContext(), dirs, R.layout.list_dir_item) {
            @Override
            public void convert(ViewHolder helper, ImageFolder item) {
                // Any slash still left in the name is removed before display.
                helper.setText(R.id.tv_dir_item_name, item.getName().replace("/", ""));
                helper.setImageUrl(R.id.iv_dir_item_image,
                        item.getFirstImagePath());
                // A count of 12 shows as "12张".
                helper.setText(R.id.tv_dir_item_count, item.getCount() + "张");
                //如果选中项为当前项则显示勾
                if (helper.getPosition() == selectedIndex) {
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                    // mark shows.
                    helper.setVisibility(R.id.iv_dir_choose, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.iv_dir_choose, View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 设置选择文件夹的回调
     */
    public void setOnImageDirSelectedListener(ImageDirSelectedListener listener) {
        this.dirSelectedListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        // When the manufacturer string matches and the API level is 11 or above, alpha is applied
        // to the decor view instead of the window attributes. showAtLocation uses the same test,
        // so the two must change together to undo each other's dimming.
        if (Build.MANUFACTURER.equals("HUAWEI") && Build.VERSION.SDK_INT >= 11) {
            window.getDecorView().setAlpha(lp.alpha);
        } else {
            window.setAttributes(lp);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.6f;
        if (Build.MANUFACTURER.equals("HUAWEI") && Build.VERSION.SDK_INT >= 11) {
            window.getDecorView().setAlpha(lp.alpha);
        } else {
            window.setAttributes(lp);
        }
    }

}
