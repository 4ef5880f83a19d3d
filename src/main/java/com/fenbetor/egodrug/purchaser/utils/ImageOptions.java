package com.fenbetor.egodrug.purchaser.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbetor.egodrug.purchaser.R;

/**
 * 图片选项
 */
public class ImageOptions {

    /**
     * Every preset starts from this builder with ImageScaleType.EXACTLY, so a change here affects
     * all of them.
     */
    private static DisplayImageOptions.Builder createBaseBuilder() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageScaleType(ImageScaleType.EXACTLY)
                .a(true)
                .b(true);
        return builder;
    }

    /**
     * 生成图片选项
     */
    public static DisplayImageOptions shopSignOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        // Each preset passes the same drawable to c, a and b. Keep the three in step when changing
        // one.
        builder.c(R.drawable.shop_signs)
                .a(R.drawable.shop_signs)
                .b(R.drawable.shop_signs);
        // A fresh builder is made on every call, so presets never share builder state.
        return builder.build();
    }

    /**
     * 生成图片选项
     */
    public static DisplayImageOptions noShopLogoOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.c(R.drawable.noshoplogo)
                .a(R.drawable.noshoplogo)
                .b(R.drawable.noshoplogo);
        return builder.build();
    }

    /**
     * 加载图片选项
     */
    public static DisplayImageOptions loadingOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.c(R.drawable.loading_img)
                .a(R.drawable.loading_img)
                .b(R.drawable.loading_img);
        return builder.build();
    }

    /**
     * 生成图片选项
     */
    public static DisplayImageOptions avatarOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.c(R.drawable.icon_touxiang)
                .a(R.drawable.icon_touxiang)
                .b(R.drawable.icon_touxiang);
        return builder.build();
    }
    /**
     * 问诊图片选项
     */
    public static DisplayImageOptions consultOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.c(R.drawable.defaullt_consult)
                .a(R.drawable.defaullt_consult)
                .b(R.drawable.defaullt_consult);
        return builder.build();
    }

    /**
     * 默认图片选项
     */
    public static DisplayImageOptions defaultOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        // Same pattern as the other presets, using R.drawable.a for all three.
        builder.c(R.drawable.a)
                .a(R.drawable.a)
                .b(R.drawable.a);
        return builder.build();
    }

    /**
     * 默认的资质图片
     */
    public static DisplayImageOptions aptitudeOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.c(R.drawable.bg_aptitude_default)
                .a(R.drawable.bg_aptitude_default)
                .b(R.drawable.bg_aptitude_default);
        return builder.build();
    }
    /**
     * 生成图片选项
     */
    public static DisplayImageOptions sellMachineOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.c(R.drawable.icon_drug_sell_machine)
                .a(R.drawable.icon_drug_sell_machine)
                .b(R.drawable.icon_drug_sell_machine);
        return builder.build();
    }

    /**
     * 药品图片选项
     */
    public static DisplayImageOptions medicineOptions() {
        DisplayImageOptions.Builder builder = createBaseBuilder();
        builder.c(R.drawable.icon_medicine_middle)
                .a(R.drawable.icon_medicine_middle)
                .b(R.drawable.icon_medicine_middle);
        return builder.build();
    }
}
