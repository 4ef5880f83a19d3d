/*
 * Builds Universal Image Loader display options for the app's image kinds. Every preset starts
 * from the same base, with exact scaling plus memory and disk caching. The presets differ only in
 * the drawable shown while loading, for an empty uri and on failure, so adding a kind needs just a
 * new method naming its drawable.
 */
package com.fenbetor.egodrug.purchaser.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbetor.egodrug.purchaser.R;

/**
 * 图片选项
 */
public class ImageOptions {

    /**
     * Returns a fresh builder on each call, so settings added by one preset never carry over into
     * another.
     */
    private static DisplayImageOptions.Builder createBaseBuilder() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // EXACTLY scales the decoded image to the target size.
        builder.imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        return builder;
    }

    /**
     * 生成图片选项
     */
    public static DisplayImageOptions shopSignOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        // Each preset passes the same drawable for loading, empty uri and failure. Keep the three in
        // step when changing one.
        builder.showImageOnLoading(R.drawable.shop_signs)
                .showImageForEmptyUri(R.drawable.shop_signs)
                .showImageOnFail(R.drawable.shop_signs);
        // Each call builds a new DisplayImageOptions, so callers that load many images can keep
        // and reuse the result.
        return builder.build();
    }

    /**
     * 生成图片选项
     */
    public static DisplayImageOptions noShopLogoOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.showImageOnLoading(R.drawable.noshoplogo)
                .showImageForEmptyUri(R.drawable.noshoplogo)
                .showImageOnFail(R.drawable.noshoplogo);
        return builder.build();
    }

    /**
     * 加载图片选项
     */
    public static DisplayImageOptions loadingOptions() {
        // Loading, empty uri and failure all use loading_img, so a failed load looks the same as
        // one still in progress.
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.showImageOnLoading(R.drawable.loading_img)
                .showImageForEmptyUri(R.drawable.loading_img)
                .showImageOnFail(R.drawable.loading_img);
        return builder.build();
    }

    /**
     * 生成图片选项
     */
    public static DisplayImageOptions avatarOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.showImageOnLoading(R.drawable.icon_touxiang)
                .showImageForEmptyUri(R.drawable.icon_touxiang)
                .showImageOnFail(R.drawable.icon_touxiang);
        return builder.build();
    }
    /**
     * 问诊图片选项
     */
    public static DisplayImageOptions consultOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.showImageOnLoading(R.drawable.defaullt_consult)
                .showImageForEmptyUri(R.drawable.defaullt_consult)
                .showImageOnFail(R.drawable.defaullt_consult);
        return builder.build();
    }

    /**
     * 默认图片选项
     */
    public static DisplayImageOptions defaultOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.showImageOnLoading(R.drawable.a)
                .showImageForEmptyUri(R.drawable.a)
                .showImageOnFail(R.drawable.a);
        return builder.build();
    }

    /**
     * 默认的资质图片
     */
    public static DisplayImageOptions aptitudeOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.showImageOnLoading(R.drawable.bg_aptitude_default)
                .showImageForEmptyUri(R.drawable.bg_aptitude_default)
                .showImageOnFail(R.drawable.bg_aptitude_default);
        return builder.build();
    }
    /**
     * 生成图片选项
     */
    public static DisplayImageOptions sellMachineOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.showImageOnLoading(R.drawable.icon_drug_sell_machine)
                .showImageForEmptyUri(R.drawable.icon_drug_sell_machine)
                .showImageOnFail(R.drawable.icon_drug_sell_machine);
        return builder.build();
    }

    /**
     * 药品图片选项
     */
    public static DisplayImageOptions medicineOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.showImageOnLoading(R.drawable.icon_medicine_middle)
                .showImageForEmptyUri(R.drawable.icon_medicine_middle)
                .showImageOnFail(R.drawable.icon_medicine_middle);
        return builder.build();
    }
}
