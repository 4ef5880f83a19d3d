package cn.bingoogolapple.qrcode.core;

public final class R {

    public static final class attr {
        public static final int qrcv_animTime = 2130968920;
        public static final int qrcv_barCodeTipText = 2130968921;
        public static final int qrcv_barcodeRectHeight = 2130968922;
        public static final int qrcv_borderColor = 2130968923;
        public static final int qrcv_borderSize = 2130968924;
        public static final int qrcv_cornerColor = 2130968925;
        public static final int qrcv_cornerLength = 2130968926;
        public static final int qrcv_cornerSize = 2130968927;
        public static final int qrcv_customGridScanLineDrawable = 2130968928;
        public static final int qrcv_customScanLineDrawable = 2130968929;
        public static final int qrcv_isBarcode = 2130968930;
        public static final int qrcv_isCenterVertical = 2130968931;
        public static final int qrcv_isOnlyDecodeScanBoxArea = 2130968932;
        public static final int qrcv_isScanLineReverse = 2130968933;
        public static final int qrcv_isShowDefaultGridScanLineDrawable = 2130968934;
        public static final int qrcv_isShowDefaultScanLineDrawable = 2130968935;
        public static final int qrcv_isShowTipBackground = 2130968936;
        public static final int qrcv_isShowTipTextAsSingleLine = 2130968937;
        public static final int qrcv_isTipTextBelowRect = 2130968938;
        public static final int qrcv_maskColor = 2130968939;
        public static final int qrcv_qrCodeTipText = 2130968940;
        public static final int qrcv_rectWidth = 2130968941;
        public static final int qrcv_scanLineColor = 2130968942;
        public static final int qrcv_scanLineMargin = 2130968943;
        public static final int qrcv_scanLineSize = 2130968944;
        public static final int qrcv_tipBackgroundColor = 2130968945;
        public static final int qrcv_tipTextColor = 2130968946;
        public static final int qrcv_tipTextMargin = 2130968947;
        public static final int qrcv_tipTextSize = 2130968948;
        public static final int qrcv_toolbarHeight = 2130968949;
        public static final int qrcv_topOffset = 2130968950;
    }

    public static final class id {
        public static final int bgaqrcode_camera_preview = 2131296340;
    }

    public static final class mipmap {
        public static final int qrcode_default_grid_scan_line = 2131558400;
        public static final int qrcode_default_scan_line = 2131558401;
    }

    public static final class styleable {
        public static final int QRCodeView_qrcv_animTime = 0;
        public static final int QRCodeView_qrcv_barCodeTipText = 1;
        public static final int QRCodeView_qrcv_barcodeRectHeight = 2;
        public static final int QRCodeView_qrcv_borderColor = 3;
        public static final int QRCodeView_qrcv_borderSize = 4;
        public static final int QRCodeView_qrcv_cornerColor = 5;
        public static final int QRCodeView_qrcv_cornerLength = 6;
        public static final int QRCodeView_qrcv_cornerSize = 7;
        public static final int QRCodeView_qrcv_customGridScanLineDrawable = 8;
        public static final int QRCodeView_qrcv_customScanLineDrawable = 9;
        public static final int QRCodeView_qrcv_isBarcode = 10;
        public static final int QRCodeView_qrcv_isCenterVertical = 11;
        public static final int QRCodeView_qrcv_isOnlyDecodeScanBoxArea = 12;
        public static final int QRCodeView_qrcv_isScanLineReverse = 13;
        public static final int QRCodeView_qrcv_isShowDefaultGridScanLineDrawable = 14;
        public static final int QRCodeView_qrcv_isShowDefaultScanLineDrawable = 15;
        public static final int QRCodeView_qrcv_isShowTipBackground = 16;
        public static final int QRCodeView_qrcv_isShowTipTextAsSingleLine = 17;
        public static final int QRCodeView_qrcv_isTipTextBelowRect = 18;
        public static final int QRCodeView_qrcv_maskColor = 19;
        public static final int QRCodeView_qrcv_qrCodeTipText = 20;
        public static final int QRCodeView_qrcv_rectWidth = 21;
        public static final int QRCodeView_qrcv_scanLineColor = 22;
        public static final int QRCodeView_qrcv_scanLineMargin = 23;
        public static final int QRCodeView_qrcv_scanLineSize = 24;
        public static final int QRCodeView_qrcv_tipBackgroundColor = 25;
        public static final int QRCodeView_qrcv_tipTextColor = 26;
        public static final int QRCodeView_qrcv_tipTextMargin = 27;
        public static final int QRCodeView_qrcv_tipTextSize = 28;
        public static final int QRCodeView_qrcv_toolbarHeight = 29;
        public static final int QRCodeView_qrcv_topOffset = 30;
        public static final int[] QRCodeView = {2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950};
    }
}
