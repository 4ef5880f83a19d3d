/*
 * Keeps one shared helper instance, passes audio play and stop requests through MainActivity's
 * binder, deletes audio files and estimates how long an audio file plays. getDuration is static
 * and walks the file frame by frame. At each step it reads one byte, takes a frame size from a
 * fixed table indexed by bits of that byte, and jumps past the frame. Each frame counted adds 20
 * ms, and the total is kept in a shared static field and returned as whole seconds.
 */
package com.fenbetor.egodrug.purchaser.utils;

import android.content.Context;
import android.util.Log;

import com.fenbetor.android.utils.SdCardUtil;
import com.fenbetor.egodrug.purchaser.module.home2.OnCompleteListener;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;

/**
 * The shared instance is created once. Every getInstance call replaces appContext with the
 * application context of the context it is given.
 */
public class AudioDurationHelper {
    private static Context appContext;
    private static AudioDurationHelper instance;
    private static BigDecimal durationMillis; // 音频文件时长（单位：毫秒）

    private long unitMs = 1000;

    private AudioDurationHelper() {

    }

    public static AudioDurationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioDurationHelper.class) {
                if (instance == null) {
                    instance = new AudioDurationHelper();
                }
            }
        }
        appContext = context.getApplicationContext();
        return instance;
    }

    public void download(String FileName,OnCompleteListener callBack){
        // Requires MainActivity.instance and its mBinder to be set before the call; the file name
        // and listener are passed on unchanged.
        MainActivity.instance.mBinder.play(FileName,callBack);
    }

    public void stopDownload(){
        MainActivity.instance.mBinder.stop();
    }

    public void deleteFile(String FileName){

        File file = new File(FileName);
        // Nothing is deleted while SdCardUtil reports no mounted card, and the result of the
        // delete is not reported back.
        if (SdCardUtil.isMounted()) {
            if (file.exists())
                file.delete();
        }
    }



    /**
     * 计算音频文件的时长
     *
     * @param fileName 音频文件路径
     * @return 音频时长（秒，四舍五入）
     */
    public static int getDuration(String fileName) {
        long duration = -1;
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            File file = new File(fileName);
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = file.length();//文件的长度
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = -1;

            byte[] datas = new byte[1];//初始数据值
            // The scan starts at byte 6 and ends in one of two ways: pos passes the file length,
            // or a read at pos returns no byte, as happens at pos == length. Only the second way
            // replaces the starting -1 with (length - 6) / 650.
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                // Bits 3 to 6 of the byte pick the table entry. For example, 0x3C gives (0x3C >>
                // 3) & 0x0F = 7 and size 31, so pos moves 32 bytes; the mask keeps the index in
                // 0..15 even for negative bytes.
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            duration += frameCount * 20;//帧数*20
        } catch (FileNotFoundException e) {
            Log.e("", "找不到音频文件");
        } catch (IOException e) {
            Log.e("", "解析音频失败");
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    Log.e("", "关闭流失败");
                }
            }
        }

        durationMillis = new BigDecimal(String.valueOf(duration));

        // Rounds half up to one decimal and then rounds again. 1450 ms gives 1.5 and then 2. A
        // missing file leaves -1, which gives 0.0 and then 0.
        String dStr = durationMillis.divide(new BigDecimal("1000"), 1, 4).toString();//除以1000得音频秒
        return  Math.round(Float.valueOf(dStr));

    }
}
