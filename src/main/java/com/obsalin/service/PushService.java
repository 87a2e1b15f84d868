/*
 * An empty subclass that exposes the JPush SDK's JCommonService under this app's package; all of
 * its behavior is inherited.
 */
package com.obsalin.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
