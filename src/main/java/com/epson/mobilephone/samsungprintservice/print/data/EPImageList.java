/*
 * Keeps an ordered list of EPImage entries plus a paper width and height, and parcels them as a
 * typed list followed by the two ints. The accessors that take an index return null for an
 * out-of-range index instead of letting ArrayList throw.
 */
package com.epson.mobilephone.samsungprintservice.print.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EPImageList implements Parcelable {
    public ArrayList<EPImage> imageList = new ArrayList<EPImage>();
    public int paperWidth = 0;
    public int paperHeight = 0;

    public int describeContents() {
        return 0;
    }

    public static final Creator<EPImageList> CREATOR = new Creator<EPImageList>() {
        public EPImageList createFromParcel(Parcel source) {
            return new EPImageList(source);
        }

        public EPImageList[] newArray(int size) {
            return new EPImageList[size];
        }
    };

    /**
     * Must mirror the order in writeToParcel; each list element is rebuilt through
     * EPImage.CREATOR.
     */
    private EPImageList(Parcel in){
        imageList = in.createTypedArrayList(EPImage.CREATOR);
        paperWidth = in.readInt();
        paperHeight = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(imageList);
        dest.writeInt(paperWidth);
        dest.writeInt(paperHeight);
    }

    public EPImageList(){
    }

    public EPImageList(ArrayList<EPImage> list, int mode){
        // Stores the caller's list itself, so later changes made through either reference affect
        // both.
        imageList = list;
    }

    public boolean add(String imageFileName){
        // The new image's index is the size before adding, e.g. 3 for a list of three, so it
        // matches the image's position only while the list is only appended to.
        return imageList.add(new EPImage(imageFileName, imageList.size()));
    }

    public boolean add(EPImage epImg){
        return imageList.add(epImg);
    }

    public boolean add(int index, EPImage epImg){
        // An index at or past the end appends instead of throwing, while a negative index reaches
        // ArrayList.add and throws IndexOutOfBoundsException. The inserted image keeps its own
        // index field unchanged.
        if( index >= imageList.size()){
            return imageList.add(epImg);
        }else{
            imageList.add(index, epImg);
            return true;
        }
    }

    public EPImage set(int index, String imageFileName){
        if ( index < 0 || index >= imageList.size() ) return null;
        return imageList.set(index, new EPImage(imageFileName, index));
    }

    public EPImage set(int index, EPImage epImg){
        if ( index < 0 || index >= imageList.size() ) return null;
        return imageList.set(index, epImg);
    }

    public EPImage remove(int index){
        if ( index < 0 || index >= imageList.size() ) return null;
        return imageList.remove(index);
    }

    public EPImage remove(String imageFileName){
        for(int i=0;i < imageList.size();i++){
            // Only the first match is removed. An element whose loadImageFileName is null throws
            // NullPointerException here.
            if( imageList.get(i).loadImageFileName.equals(imageFileName)){
                return imageList.remove(i);
            }
        }
        return null;
    }

    public void clear(){
        imageList.clear();
    }

    public void clearExceptSrcFileName(){
        // loadImageFileNameは残して、クリアする
        ArrayList<EPImage> tmpList = new ArrayList<EPImage>();
        for(int i=0;i < imageList.size();i++){
            // Each entry is rebuilt from its source file name alone. This re-reads the bounds from
            // disk, resets the decoded names, rotation, rectangles and margin, and renumbers the
            // indices 0 to n-1. paperWidth and paperHeight are kept.
            tmpList.add(new EPImage(imageList.get(i).loadImageFileName, tmpList.size()));
        }
        imageList = null;
        // This is only a request to the runtime; the old list is unreferenced first so that it can
        // be collected.
        System.gc();
        imageList = tmpList;
    }

    public int size(){
        return imageList.size();
    }

    public EPImage get(int index){
        if( index < 0 || index >= imageList.size() ) return null;
        return imageList.get(index);
    }
}
