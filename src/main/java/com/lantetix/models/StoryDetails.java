/*
 * A parcelable holder for a story's id, link, media URL and date string. The fields are set only
 * by reading a Parcel, and writeToParcel writes them back in the same order. So an instance
 * crosses Intents or bundles as four strings, and toString shows all four.
 */
package com.lantetix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class StoryDetails implements Parcelable {

    private String id;
    private String link;
    private String download;
    private String pbdate;

    /**
     * Reads id, link, download and pbdate in that order, matching writeToParcel; a mismatch would
     * shift values into the wrong fields.
     */
    public StoryDetails(Parcel in) {
        id = in.readString();
        link = in.readString();
        download = in.readString();
        pbdate = in.readString();
    }

    /**
     * Android uses this field by reflection to rebuild instances and arrays when unparceling.
     */
    public static final Creator<StoryDetails> CREATOR = new Creator<StoryDetails>() {
        @Override
        public StoryDetails createFromParcel(Parcel in) {
            return new StoryDetails(in);
        }

        @Override
        public StoryDetails[] newArray(int size) {
            return new StoryDetails[size];
        }
    };

    public String getLink() {
        return link;
    }

    /**
     * The story's media URL, which is its download field.
     */
    public String getPath() {
        return download;
    }

    @Override
    public String toString() {
        return "StoryDetails{" +
                "id='" + id + '\'' +
                ", link='" + link + '\'' +
                ", download='" + download + '\'' +
                ", pbdate='" + pbdate + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(link);
        dest.writeString(download);
        dest.writeString(pbdate);
    }
}
