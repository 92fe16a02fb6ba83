// Stand-in for the host print app's interface (outside code): only what the plug-in and the example host use.
package com.sec.android.app.mobileprint.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Paper type names, in the plug-in's order.
 */
public class PaperTypeList implements Parcelable {
    private ArrayList<String> names = new ArrayList<String>();

    public PaperTypeList() {
    }

    public void addPaper(String name) { names.add(name); }

    public int size() { return names.size(); }
    public String getName(int index) { return names.get(index); }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(names);
    }

    public static final Creator<PaperTypeList> CREATOR = new Creator<PaperTypeList>() {
        public PaperTypeList createFromParcel(Parcel in) {
            PaperTypeList list = new PaperTypeList();
            in.readStringList(list.names);
            return list;
        }

        public PaperTypeList[] newArray(int size) {
            return new PaperTypeList[size];
        }
    };
}
