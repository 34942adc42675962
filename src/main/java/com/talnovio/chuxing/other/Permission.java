/*
 * Collects runtime permissions for one activity, finds which are not yet granted, requests those
 * and checks the grant results. Calls go addPermission, then isCheck() to rebuild the missing
 * list, then request(), which asks only for what the last isCheck() found. The results callback's
 * arrays then go to isCheck(String[], int[]).
 */
package com.talnovio.chuxing.other;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * app权限检查申请
 */
public class Permission {

    private Activity activity;
    /**
     * Missing permissions, rebuilt on each isCheck(); the list below holds every added permission,
     * duplicates included.
     */
    private List<String> permissionList = new ArrayList<>();
    private List<String> permission = new ArrayList<>();
    private int requestCode;

    public Permission(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void addPermission(String... permission){
        for(String s : permission){
            this.permission.add(s);
        }
    }

    /**
     * 检查未授予的权限
     *
     * @return
     */
    public boolean isCheck() {
        permissionList.clear();
        for (String item : permission) {
            if (ContextCompat.checkSelfPermission(activity, item) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(item);
            }
        }
        // True when every added permission is granted, and also when none were added.
        return permissionList.size() == 0;
    }

    /**
     * 请求访问
     */
    public void request() {
        // Asks for nothing when the missing list is empty, including before any isCheck() call.
        if (permissionList.size() > 0) {
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * 请求结果回复
     *
     * @param permissions
     * @param grantResults
     * @return 是否获得权限
     */
    public boolean isCheck(String[] permissions, int[] grantResults){
        // False if any added permission is reported as denied; added permissions absent from the
        // results count as granted.
        for (String per : permission) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(per) && grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }

}
