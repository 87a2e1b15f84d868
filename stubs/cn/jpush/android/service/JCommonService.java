/* Stand-in for the JPush SDK (cn.jpush.android.service.JCommonService): the service an app extends
 * to host JPush's connection. The push connection can't be had here, so the service binds nothing. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
