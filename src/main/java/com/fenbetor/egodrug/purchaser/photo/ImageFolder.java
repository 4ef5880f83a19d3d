/*
 * Plain holder for one image folder: its path, a cover image path, an image count and a display
 * name derived from the path.
 */
package com.fenbetor.egodrug.purchaser.photo;

public class ImageFolder {
    private String dir;//文件夹路径
    private String firstImagePath;//第一张图片的路径
    private String name;//文件夹的名字
    private int count;//文件夹图片数量

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
        // The name is the text after the last slash, so "/sdcard/DCIM/Camera" gives "Camera"; with
        // no slash lastIndexOf is -1 and the whole path is kept. dir must not be null.
        int lastIndexOf = this.dir.lastIndexOf("/");
        this.name = this.dir.substring(lastIndexOf + 1);

    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
