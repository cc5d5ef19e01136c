package com.android.mltcode.paycertificationapi;

import androidx.annotation.Keep;

/** 写数据接口，由对应的蓝牙实现，必须实现 */
@Keep
public interface IWrite {
    /**
     * 写数据
     *
     * @param bytes 数据
     */
    @Keep
    boolean onWrite(byte[] bytes);
}
