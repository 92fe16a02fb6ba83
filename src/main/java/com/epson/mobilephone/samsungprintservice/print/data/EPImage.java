/*
 * Carries one image through printing: the source file and its pixel size, a decoded file and size,
 * a print file, a landscape flag, a rotation, display and paper rectangles, and a margin. The
 * file-name constructor fills in only the source size and orientation, by reading the image
 * bounds; every other field keeps its default until a caller sets it. writeToParcel and the
 * private Parcel constructor move all fields in one fixed order, which lets the object travel
 * inside a Parcel.
 */
package com.epson.mobilephone.samsungprintservice.print.data;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class EPImage implements Parcelable{
    /**
     * These are degree values for rotation; nothing in this class checks that rotate holds one of
     * them.
     */
    public static final int EPS_ROTATE_0 = 0;
    public static final int EPS_ROTATE_90 = 90;
    public static final int EPS_ROTATE_180 = 180;
    public static final int EPS_ROTATE_270 = 270;

    /**
     * Set from the constructor argument. EPImageList passes the list size when appending, and
     * later inserts or removals do not renumber it.
     */
    public int index = 0;

    public String loadImageFileName = null;     // 取り込みイメージファイル名
    public int srcWidth = 0;                    // 取り込みイメージ幅
    public int srcHeight = 0;                   // 取り込みイメージ高さ

    public String decodeImageFileName = null;   // デコード後のイメージファイル名
    public int decodeWidth = 0;                 // デコード後イメージ幅
    public int decodeHeight = 0;                // デコード後イメージ高さ

    public String printImageFileName = null;    // 印刷用イメージファイル名

    public boolean isPaperLandScape = false; // 取り込みイメージが横長か

    public int rotate = 0;                      // 表示イメージを回転する量

    public RectF src = null;                    // デコードされたイメージの表示範囲
    public RectF dst = null;                    // 用紙の印刷範囲
    public int margin = 0;                      // 周辺の余白

    public EPImage(){
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<EPImage> CREATOR = new Creator<EPImage>() {
        public EPImage createFromParcel(Parcel source) {
            return new EPImage(source);
        }

        public EPImage[] newArray(int size) {
            return new EPImage[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, so adding or moving a field on one side
     * shifts every later read. src and dst always come back non-null, as empty rectangles if they
     * were null when written.
     */
    private EPImage(Parcel in){
        index = in.readInt();
        loadImageFileName = in.readString();
        srcWidth = in.readInt();
        srcHeight = in.readInt();
        decodeImageFileName = in.readString();
        decodeWidth = in.readInt();
        decodeHeight = in.readInt();
        printImageFileName = in.readString();
        boolean[] boolVals = new boolean[1];
        // readBooleanArray fills the supplied array and needs its length to match the length
        // written, here 1.
        in.readBooleanArray(boolVals);
        isPaperLandScape = boolVals[0];
        rotate = in.readInt();
        src = new RectF();
        src.readFromParcel(in);
        dst = new RectF();
        dst.readFromParcel(in);
        margin = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(loadImageFileName);
        dest.writeInt(srcWidth);
        dest.writeInt(srcHeight);
        dest.writeString(decodeImageFileName);
        dest.writeInt(decodeWidth);
        dest.writeInt(decodeHeight);
        dest.writeString(printImageFileName);
        boolean[] boolVals = new boolean[1];
        boolVals[0] = isPaperLandScape;
        dest.writeBooleanArray(boolVals);
        dest.writeInt(rotate);
        // 読み込み側は常に RectF を読むため、null の場合は空の RectF を書き込む
        if( src != null )
            src.writeToParcel(dest, 0);
        else
            new RectF().writeToParcel(dest, 0);
        if( dst != null )
            dst.writeToParcel(dest, 0);
        else
            new RectF().writeToParcel(dest, 0);
        dest.writeInt(margin);
    }

    /**
     * With inJustDecodeBounds set, decodeFile allocates no pixels and only reports the size in
     * opt. If the file cannot be decoded, the reported sizes are not positive, so srcWidth and
     * srcHeight stay 0 and isPaperLandScape stays false. Example: 4000x3000 gives landscape true,
     * but a 3000x3000 square gives false because the test is strict.
     */
    public EPImage(String imageFileName, int index){
        this.index = index;
        loadImageFileName = imageFileName;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(loadImageFileName, opt);
        if (opt.outWidth > 0 && opt.outHeight > 0) {
            srcWidth = opt.outWidth;
            srcHeight = opt.outHeight;
            if (srcWidth > srcHeight) {
                isPaperLandScape = true;
            } else {
                isPaperLandScape = false;
            }
        }
    }
}
