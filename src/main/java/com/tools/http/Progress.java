/*
 * Chunk-level progress callback: gets each chunk, the bytes done before it and the total; false
 * stops a download or skips an upload chunk.
 */
package com.tools.http;

public interface Progress {

    /**
     * 数据项
     */
    public static class DataItem {
        public byte[] data = null;//数据
        public int offset = 0;//偏移
        public int length = 0;//长度
    }

    public boolean onProgress(DataItem data, long current, long total) throws Exception;
}
