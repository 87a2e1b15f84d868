/*
 * A Runnable whose public bundle and three long slots carry data; run is empty.
 */
package com.obsalin.core;

import android.os.Bundle;

public class RunnableExtend  implements Runnable {
    public Bundle bundle = new Bundle() ;//数据传输通道
    public long what =0 ;
    public long arg1 =0 ;
    public long arg2 =0 ;
    public void run() {};
}
