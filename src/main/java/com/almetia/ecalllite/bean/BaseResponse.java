/*
 * Generic envelope that pairs a payload of type T with a meta block.
 */
package com.almetia.ecalllite.bean;

public class BaseResponse<T> {

    public T data;
    public MetaBean meta;
}
