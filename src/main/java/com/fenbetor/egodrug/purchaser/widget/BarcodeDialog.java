/*
 * Shows a barcode string as text above a generated barcode image in a dialog. The constructor
 * stores the value, and onCreate finds the views, wires the close button, then encodes and
 * displays the image. If encoding throws, an error toast is shown and the dialog dismisses itself.
 */
package com.fenbetor.egodrug.purchaser.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.util.DensityUtil;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.barcode.BarcodeEncoder;

public class BarcodeDialog extends Dialog{

    private Context context;
    private String barcode;

    private TextView barcodeText;
    private ImageView barcodeImage;
    private TextView closeButton;

    private Bitmap barcodeBitmap;

    public BarcodeDialog(Context context, String barcode) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.barcode = barcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_barcode);

        // Views must be looked up first, because both the listener binding and showBarcode
        // dereference them.
        initViews();
        bindListeners();
        showBarcode();
        setCancelable(true);
        // The back key cancels the dialog, but touches outside it do not, so it closes through the
        // close button or back.
        setCanceledOnTouchOutside(false);
    }

    private void initViews(){
        barcodeText = (TextView) findViewById(R.id.tv_barcode);
        barcodeImage = (ImageView) findViewById(R.id.iv_barcode);
        closeButton = (TextView) findViewById(R.id.tv_close);
    }

    private void bindListeners(){
        closeButton.setOnClickListener(closeClickListener);
    }

    private void showBarcode(){
        barcodeText.setText(barcode);

        int height = DensityUtil.dip2px(context, 300);
        // The image is three times as wide as it is tall; if 300dp resolves to 600px, the bitmap
        // is 1800 by 600.
        int width = height * 3;

        try {
            barcodeBitmap = BarcodeEncoder.encode(barcode, width, height);
            barcodeImage.setImageBitmap(barcodeBitmap);
        } catch (Exception e) {
            ToastUtil.showToastMessage("条形码生成失败");
            e.printStackTrace();
            dismiss();
        }
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_close:
                    BarcodeDialog.this.dismiss();
                    break;
            }
        }
    };
}
