/*
 * Serializable holder of one cache entry's public fields, with no behavior of its own.
 */
package com.pelledor.carbluetooth.model;

import java.io.Serializable;

public class CacheRecord implements Serializable {

    public long timestamp;
    public String title;
    public String artist;
    public String filePath;
    public int status;
    public int progress;
    public String extra;
}
