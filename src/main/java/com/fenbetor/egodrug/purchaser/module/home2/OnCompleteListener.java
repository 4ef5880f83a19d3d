/*
 * No-argument callback that LoadingDialogManager passes to AudioDurationHelper's download.
 */
package com.fenbetor.egodrug.purchaser.module.home2;

public interface OnCompleteListener {

    void onComplete();

}
