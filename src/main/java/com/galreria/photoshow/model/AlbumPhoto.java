package com.galreria.photoshow.model;

/**
 * A single photo, or, when built by AlbumManager.albums, an album summary whose path is the cover
 * and count the bucket size.
 */
public class AlbumPhoto {
    public int bucketId = 0;
    public String bucketName;
    public String path;
    public int count;
    public int rotation;
    public int position = 0;
    public long fileSize;
    public boolean selected = false;
    /**
     * Where the image comes from, as getType reports it: 0 a file, 1 an asset of the app, 2 a
     * MediaStore row named by mediaId.
     */
    public int source = 0;
    public long mediaId;

    /**
     * Copies every field; albums() then overwrites count and selected on the copy.
     */
    AlbumPhoto(AlbumPhoto o) {
        this.bucketId = o.bucketId;
        this.bucketName = o.bucketName;
        this.path = o.path;
        this.count = o.count;
        this.rotation = o.rotation;
        this.position = o.position;
        this.fileSize = o.fileSize;
        this.selected = o.selected;
        this.source = o.source;
        this.mediaId = o.mediaId;
    }

    public AlbumPhoto() {

    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return source;
    }
}
