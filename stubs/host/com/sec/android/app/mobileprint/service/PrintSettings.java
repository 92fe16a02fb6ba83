// Stand-in for the host print app's interface (outside code): only what the plug-in and the example host use.
package com.sec.android.app.mobileprint.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One print request: the image files and the chosen settings. Paper size and type are indices
 * into the lists that Capabilities reported.
 */
public class PrintSettings implements Parcelable {
    private ArrayList<String> contentList = new ArrayList<String>();
    private int paperSize = 0;
    private int paperType = 0;
    private int colorType = 0;
    private int duplexType = 0;
    private int copies = 1;
    private int orientationType = 0;
    private int margin = 0;

    public PrintSettings() {
    }

    public ArrayList<String> getContentList() { return contentList; }
    public void setContentList(ArrayList<String> list) { contentList = list; }
    public int getPaperSize() { return paperSize; }
    public void setPaperSize(int index) { paperSize = index; }
    public int getPaperType() { return paperType; }
    public void setPaperType(int index) { paperType = index; }
    public int getColorType() { return colorType; }
    public void setColorType(int type) { colorType = type; }
    public int getDuplexType() { return duplexType; }
    public void setDuplexType(int type) { duplexType = type; }
    public int getCopies() { return copies; }
    public void setCopies(int count) { copies = count; }
    public int getOrientationType() { return orientationType; }
    public void setOrientationType(int type) { orientationType = type; }
    public int getMargin() { return margin; }
    public void setMargin(int value) { margin = value; }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(contentList);
        dest.writeIntArray(new int[]{paperSize, paperType, colorType, duplexType, copies,
                orientationType, margin});
    }

    public static final Creator<PrintSettings> CREATOR = new Creator<PrintSettings>() {
        public PrintSettings createFromParcel(Parcel in) {
            PrintSettings settings = new PrintSettings();
            in.readStringList(settings.contentList);
            int[] values = in.createIntArray();
            settings.paperSize = values[0];
            settings.paperType = values[1];
            settings.colorType = values[2];
            settings.duplexType = values[3];
            settings.copies = values[4];
            settings.orientationType = values[5];
            settings.margin = values[6];
            return settings;
        }

        public PrintSettings[] newArray(int size) {
            return new PrintSettings[size];
        }
    };
}
