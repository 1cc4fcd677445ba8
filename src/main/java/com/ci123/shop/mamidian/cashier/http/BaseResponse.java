/*
 * Generic reply envelope: numeric state, payload of type T, message text.
 */
package com.ci123.shop.mamidian.cashier.http;

/**
 * Description:用来定义底层不变的部分<br>
 *
 * T类型：结果数据<br>
 */

public class BaseResponse<T> {
    public int state;
    public T data;
    public String mess;

}
