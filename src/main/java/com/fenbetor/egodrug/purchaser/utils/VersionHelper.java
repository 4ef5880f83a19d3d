/*
 * Compares the build type stored in UserSession with the current one, DEBUG or RELEASE depending
 * on the application's debug flag. It returns 0 when unchanged, 1 for debug to release, 2 for
 * release to debug, 3 on first run and 4 otherwise.
 */
package com.fenbetor.egodrug.purchaser.utils;

import android.util.Log;

import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;

public class VersionHelper {
    public static int checkVersionChange(){
        int res=0;
        String oldType= UserSession.getInstance().getVersionType();
        String newType= EgoDrugApplication.getInstance().isDebug()?"DEBUG":"RELEASE";
        if(StringUtil2.isEmpty(oldType)){
            // Only this branch stores the type. After a change, the same nonzero code keeps being
            // returned until the stored value is updated somewhere else.
            UserSession.getInstance().setVersionType(newType);
            Log.e("VersionHelper","首次安装");
            res=3;
        }else if(oldType.equals(newType)){
            Log.e("VersionHelper","没有变化");
            res=0;
        }else if(oldType.equals("DEBUG") && newType.equals("RELEASE")){
            Log.e("VersionHelper","测试到正式");
            res=1;
        }else if(oldType.equals("RELEASE") && newType.equals("DEBUG")){
            Log.e("VersionHelper","正式到测试");
            res=2;
        }else{
            Log.e("VersionHelper","异常");
            res=4;
        }
        return res;
    }
}
