/*
 * A mutable, parcelable record for one story entry. Callers fill it through setters, starting from
 * the no-argument constructor, or rebuild it from a Parcel. It carries six strings and two ints in
 * a fixed serialization order. Only some fields have getters: id, pbdate and download are
 * write-only here and leave the object only by parcelling.
 */
package com.lantetix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class StoryItem implements Parcelable {

    private String id;
    private String link;
    private String pbdate;
    private int index;
    private String download;
    private String path;
    private String uri;
    /**
     * Plain int with no named constants in this class; it defaults to 0 until setType is called.
     */
    private int type;

    /**
     * Mirrors writeToParcel: six strings and two ints read as string, string, string, int, string,
     * string, string, int.
     */
    public StoryItem(Parcel in) {
        id = in.readString();
        link = in.readString();
        pbdate = in.readString();
        index = in.readInt();
        download = in.readString();
        path = in.readString();
        uri = in.readString();
        type = in.readInt();
    }

    public static final Creator<StoryItem> CREATOR = new Creator<StoryItem>() {
        @Override
        public StoryItem createFromParcel(Parcel in) {
            return new StoryItem(in);
        }

        @Override
        public StoryItem[] newArray(int size) {
            return new StoryItem[size];
        }
    };

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Leaves every String null and both ints 0 until the setters run; writeString accepts null, so
     * a partly filled item still parcels.
     */
    public StoryItem() {

    }

    public void setDownload(String download) {
        this.download = download;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order (id, link, pbdate, index, download, path, uri, type) in step with the Parcel constructor;
        // changing only one side breaks unparceling.
        dest.writeString(id);
        dest.writeString(link);
        dest.writeString(pbdate);
        dest.writeInt(index);
        dest.writeString(download);
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeInt(type);
    }

    public void setPbdate(String pbdate) {
        this.pbdate = pbdate;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
