package com.kossover.core.api.Models;

import java.io.Serializable;

/**
 * A keyed pair of data and its metadata, e.g. a FirePost with its FirePostMeta under the post id.
 */
public class ItemWrapper<D, M> implements Serializable {

    private String key;
    private D data;
    private M metaData;

    public ItemWrapper() {
    }

    public ItemWrapper(String key, D data, M metaData) {
        this.key = key;
        this.data = data;
        this.metaData = metaData;
    }

    public String getKey() {
        return key;
    }

    public D getData() {
        return data;
    }

    public M getMetaData() {
        return metaData;
    }

    public void setMetaData(M metaData) {
        this.metaData = metaData;
    }
}
