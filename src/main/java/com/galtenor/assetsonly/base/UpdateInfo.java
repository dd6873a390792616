package com.galtenor.assetsonly.base;

/**
 * One module of the update server's listpack: its type (main, must, ui, other = vm), flag, zip URL, version, size
 * and the md5 of the zip.
 */
class UpdateInfo {
    String type;
    String flag;
    String url;
    int version;
    long size;
    String md5;

    UpdateInfo(String type, String flag, String source, int version, long size, String md5) {
        this.type = type;
        this.flag = flag;
        this.url = source;
        this.version = version;
        this.size = size;
        this.md5 = md5;
    }
}
