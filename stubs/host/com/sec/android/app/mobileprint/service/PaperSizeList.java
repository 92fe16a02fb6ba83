// Stand-in for the host print app's interface (outside code): only what the plug-in and the example host use.
package com.sec.android.app.mobileprint.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Paper size names with their width and height, in the plug-in's order.
 */
public class PaperSizeList implements Parcelable {
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<Integer> widths = new ArrayList<Integer>();
    private ArrayList<Integer> heights = new ArrayList<Integer>();

    public PaperSizeList() {
    }

    public void addPaper(String name, int width, int height) {
        names.add(name);
        widths.add(width);
        heights.add(height);
    }

    public int size() { return names.size(); }
    public String getName(int index) { return names.get(index); }
    public int getWidth(int index) { return widths.get(index); }
    public int getHeight(int index) { return heights.get(index); }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(names);
        dest.writeList(widths);
        dest.writeList(heights);
    }

    public static final Creator<PaperSizeList> CREATOR = new Creator<PaperSizeList>() {
        public PaperSizeList createFromParcel(Parcel in) {
            PaperSizeList list = new PaperSizeList();
            in.readStringList(list.names);
            in.readList(list.widths, Integer.class.getClassLoader());
            in.readList(list.heights, Integer.class.getClassLoader());
            return list;
        }

        public PaperSizeList[] newArray(int size) {
            return new PaperSizeList[size];
        }
    };
}
