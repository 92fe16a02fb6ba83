// Stand-in for the host print app's interface (outside code): only what the plug-in and the example host use.
package com.sec.android.app.mobileprint.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a printer offers: paper size and type indices in the plug-in's order, colour, duplex and
 * languages.
 */
public class Capabilities implements Parcelable {
    private ArrayList<Integer> paperSizes = new ArrayList<Integer>();
    private ArrayList<Integer> paperTypes = new ArrayList<Integer>();
    private ArrayList<String> languages = new ArrayList<String>();
    private int colorType = 0;
    private int duplexType = 0;
    private boolean pdfSupported = false;

    public Capabilities() {
    }

    public void addAvaliablePaperSize(int index) { paperSizes.add(index); }
    public void addAvaliablePaperType(int index) { paperTypes.add(index); }
    public void addAvaliableLanguage(String language) { languages.add(language); }
    public void setColorType(int type) { colorType = type; }
    public void setDuplexType(int type) { duplexType = type; }
    public void setPdfSupported(boolean supported) { pdfSupported = supported; }

    public ArrayList<Integer> getAvaliablePaperSize() { return paperSizes; }
    public ArrayList<Integer> getAvaliablePaperType() { return paperTypes; }
    public ArrayList<String> getAvaliableLanguage() { return languages; }
    public int getColorType() { return colorType; }
    public int getDuplexType() { return duplexType; }
    public boolean isPdfSupported() { return pdfSupported; }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(paperSizes);
        dest.writeList(paperTypes);
        dest.writeStringList(languages);
        dest.writeInt(colorType);
        dest.writeInt(duplexType);
        dest.writeInt(pdfSupported ? 1 : 0);
    }

    public static final Creator<Capabilities> CREATOR = new Creator<Capabilities>() {
        public Capabilities createFromParcel(Parcel in) {
            Capabilities capa = new Capabilities();
            in.readList(capa.paperSizes, Integer.class.getClassLoader());
            in.readList(capa.paperTypes, Integer.class.getClassLoader());
            in.readStringList(capa.languages);
            capa.colorType = in.readInt();
            capa.duplexType = in.readInt();
            capa.pdfSupported = in.readInt() != 0;
            return capa;
        }

        public Capabilities[] newArray(int size) {
            return new Capabilities[size];
        }
    };
}
