// Stand-in for Tiny (com.zxy.tiny, image compressor): the outcome of compressing one file.
package com.zxy.tiny.common;

public class FileResult {
    public boolean success;
    public String outfile;
    public Throwable throwable;

    @Override
    public String toString() {
        return "FileResult{success=" + success + ", outfile='" + outfile + "', throwable=" + throwable + '}';
    }
}
