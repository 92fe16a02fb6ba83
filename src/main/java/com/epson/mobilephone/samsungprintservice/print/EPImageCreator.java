/*
 * Turns one source image into a print-ready bitmap sized for the page, working through temporary
 * files. createImage holds a shared lock and picks a decode sample size from the source and page
 * sizes. decodeImage then converts PNG, JPEG or other formats to a BMP, and rotate turns it. The
 * borderless or fit layout math sets fractional source and destination rectangles, which become
 * pixel rectangles for the final resize into the print folder. Each step rewrites
 * decodeImageFileName on the passed EPImage, so createJpegImage must follow createImage. A static
 * stop flag, set by requestStop together with a cancel marker file and cleared with it, is polled
 * between steps to abandon work.
 */
package com.epson.mobilephone.samsungprintservice.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.epson.mobilephone.samsungprintservice.common.CommonDefine;
import com.epson.mobilephone.samsungprintservice.print.data.EPImage;
import com.epson.mobilephone.samsungprintservice.print.escpr.EscprDef;
import com.epson.mobilephone.samsungprintservice.util.EPImageUtil;
import com.epson.mobilephone.samsungprintservice.util.EPLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Single shared instance; implementing CommonDefine brings in the TEMP_VIEW_FOLDER and
 * PRINT_FOLDER constants used for every path built here.
 */
public class EPImageCreator implements CommonDefine {

    private static final EPImageCreator instance = new EPImageCreator();
    private static final Object lockObject = new Object();
    /**
     * Marker file created on a stop request and deleted whenever the stop flag is cleared.
     */
    private static final String CANCEL_FILE_NAME = TEMP_VIEW_FOLDER + "/" + "cancel.dat";

    /**
     * Static, so it is shared through the single instance; only deleteCancelFile resets it.
     */
    private static boolean mStopRequested = false;

    private EPImageCreator() {
    }

    /**
     * Every call clears any earlier stop request and its marker file before handing out the
     * instance, so a new caller starts with stopping off.
     */
    public static EPImageCreator getInstance() {
        deleteCancelFile();
        return instance;
    }

    /**
     * Clears the marker file and stop flag if the instance is ever finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        deleteCancelFile();
    }

    /**
     * Locks on the instance, the same monitor deleteCancelFile takes, so setting and clearing the
     * flag don't interleave.
     */
    public synchronized void requestStop() {
        mStopRequested = true;
        makeCancelFile();

    }

    /**
     * Polled by decodeImage and createImage between conversion steps.
     */
    public synchronized boolean stopRequested() {
        return mStopRequested;
    }

    /*
     * Decodes the source image into a bitmap file and returns its name
     */
    private String decodeImage(EPImage image, int sampleSize) {
        String result = null;

        // The labelled do-while(false) runs once; each break path jumps to the return with result
        // still null.
        path: do {
            // A stop requested before decoding starts clears the flag and marker and gives null.
            if (stopRequested()) {
                deleteCancelFile();
                break path;
            }
            try {
                // read the image bounds and type
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Reads only the size and MIME type without allocating pixels; if the file can't
                // be decoded, outMimeType is null and the resulting exception is caught below,
                // giving null.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.loadImageFileName, opts);

                if (opts.outMimeType.equals("image/png")) {
                    // PNG source: convert to JPEG, then to BMP
                    String jpgfilename = EPImageUtil
                            .png2jpeg(image.loadImageFileName, sampleSize);
                    if (jpgfilename == null) {
                        break path;
                    }
                    if (stopRequested()) {
                        deleteCancelFile();
                        break path;
                    }

                    jpgfilename = TEMP_VIEW_FOLDER + "/" + jpgfilename;
                    // Decoded files are named by index plus one, so image 0 becomes decode_1.bmp
                    // and images with different indexes don't share files.
                    image.decodeImageFileName = TEMP_VIEW_FOLDER + "/decode_"
                            + (image.index + 1) + ".bmp";
                    EPImageUtil.jpg2bmp(jpgfilename, image.decodeImageFileName,
                            1);
                    if (stopRequested()) {
                        deleteCancelFile();
                        break path;
                    }

                } else if (opts.outMimeType.equals("image/jpeg")) {
                    // JPEG source
                    image.decodeImageFileName = TEMP_VIEW_FOLDER + "/decode_"
                            + (image.index + 1) + ".bmp";
                    EPImageUtil.jpg2bmp(image.loadImageFileName,
                            image.decodeImageFileName, sampleSize);
                    if (stopRequested()) {
                        EPLog.e("EPImageCreator",
                                "EPImageCreator::decodeImage() jpg2bmp stoped.");
                        break path;
                    }
                } else if (EPImageUtil.getBitCount(image.loadImageFileName) == 24) {
                    image.decodeImageFileName = image.loadImageFileName;
                } else {
                    // Any other format is re-encoded as a full-quality JPEG at the sample size,
                    // then converted to BMP like the JPEG case.
                    image.decodeImageFileName = TEMP_VIEW_FOLDER
                            + "/decode_" + (image.index + 1) + ".jpg";
                    try (FileOutputStream fos = new FileOutputStream(new File(
                            image.decodeImageFileName))) {
                        BitmapFactory.Options lopts = new BitmapFactory.Options();
                        lopts.inSampleSize = sampleSize;
                        Bitmap bitmap = BitmapFactory.decodeFile(
                                image.loadImageFileName, lopts);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        // The image's load name now points at the temporary JPEG, and this change
                        // stays on the EPImage after the call.
                        image.loadImageFileName = image.decodeImageFileName;
                    } catch (OutOfMemoryError ex) {
                        // OutOfMemoryError is an Error rather than an Exception, so it needs its
                        // own catch; either failure, including a null bitmap, ends with null.
                        break path;
                    } catch (Exception e) {
                        break path;
                    }

                    image.decodeImageFileName = TEMP_VIEW_FOLDER + "/decode_"
                            + (image.index + 1) + ".bmp";
                    EPImageUtil.jpg2bmp(image.loadImageFileName,
                            image.decodeImageFileName, sampleSize);
                    if (stopRequested()) {
                        EPLog.e("EPImageCreator",
                                "EPImageCreator::decodeImage() jpg2bmp stoped.");
                        break path;
                    }
                }
                // read the size of the decoded image
                opts.outWidth = -1;
                opts.outHeight = -1;
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.decodeImageFileName, opts);
                if (opts.outWidth > 0 && opts.outHeight > 0) {
                    image.decodeWidth = opts.outWidth;
                    image.decodeHeight = opts.outHeight;
                }
                // The decoded path is returned even when its size could not be read.
                result = image.decodeImageFileName;
            } catch (Exception e) {
                e.printStackTrace();
                image.decodeImageFileName = null;
            }
        } while (false);

        return result;
    }

    /*
     * Creates the print image
     */
    public String createImage(EPImage image, int dst_width, int dst_height,
            int paperSize, int layout,
            int color) {
        String result = null;
        int sampleSize = 1;

        // Shares one lock with createJpegImage, so only one image at a time goes through these two
        // methods.
        synchronized (lockObject) {
            EPLog.d("EPImageCreator", "Lcok function by createPrintImage().");

            do {
                if (image == null || image.loadImageFileName == null) {
                    break;
                }

                try {

                    // The longer side of the page decides the sample size by integer division: a
                    // 4500-pixel-wide source for a 2000x1000 page gives 4500/2000 = 2, while a
                    // source no larger than the page keeps 1.
                    if (dst_width > dst_height) {
                        if (image.srcWidth > dst_width) {
                            sampleSize = image.srcWidth / dst_width;
                        }
                    } else {
                        if (image.srcHeight > dst_height) {
                            sampleSize = image.srcHeight / dst_height;
                        }
                    }

                    // A zero or negative ratio, possible only with non-positive page sizes, is
                    // raised to 1.
                    if (sampleSize < 1) {
                        sampleSize = 1;
                    }

                    result = decodeImage(image, sampleSize);

                    if (result == null) {
                        break;
                    }

                    // A stop after a successful decode discards the result and clears the flag.
                    if (stopRequested()) {
                        deleteCancelFile();
                        result = null;
                        break;
                    }
                    // Rotation must run before the layout math, because it swaps decodeWidth and
                    // decodeHeight for quarter turns and the rectangles are computed from those
                    // sizes; its return value is not needed since it also updates
                    // decodeImageFileName.
                    rotate(image, dst_width, dst_height);

                    // Borderless: the whole page is covered and the source is cropped to the
                    // page's aspect ratio; all rectangles here are fractions from 0 to 1.
                    if (layout == EscprDef.EPS_MLID_BORDERLESS) {
                        float a, b;

                        // the destination covers the whole area
                        image.dst.left = 0.0f;
                        image.dst.top = 0.0f;
                        image.dst.right = 1.0f;
                        image.dst.bottom = 1.0f;

                        if (image.decodeWidth > image.decodeHeight) {
                            // crop the source to fill the destination
                            image.src.top = 0.0f;
                            image.src.bottom = 1.0f;
                            // Example: a 4000x3000 decode on a 1000x1000 page gives a = 3000 and b
                            // = 0.75, so the source keeps 0.125 to 0.875 of the width.
                            a = (int) ((float) (image.decodeHeight * dst_width)
                                    / dst_height);
                            b = a / image.decodeWidth;
                            image.src.left = (1 - b) / 2;
                            image.src.right = 1 - image.src.left;
                            // True when the horizontal span exceeds the whole image, beyond 1 +
                            // 1/srcWidth: a 4000x3000 decode on a 2000x1000 page gives b = 1.5, so
                            // the crop switches to vertical with a = 2000, b ≈ 0.667, keeping
                            // 0.167 to 0.833 of the height.
                            if (image.srcWidth < image.srcWidth
                                    * image.src.width() - 1.0f) {
                                a = (int) ((float) (image.decodeWidth * dst_height)
                                        / dst_width);
                                b = a / image.decodeHeight;
                                image.src.top = (1 - b) / 2;
                                image.src.bottom = 1 - image.src.top;

                                image.src.left = 0.0f;
                                image.src.right = 1.0f;
                            }
                        } else {
                            // triming
                            a = (int) ((float) (image.decodeWidth * dst_height)
                                    / dst_width);
                            b = a / image.decodeHeight;
                            image.src.top = (1 - b) / 2;
                            image.src.bottom = 1 - image.src.top;
                            image.src.left = 0.0f;
                            image.src.right = 1.0f;
                            if (image.srcHeight < image.srcHeight
                                    * image.src.height() - 1.0f) {
                                // crop the source to fill the destination
                                image.src.top = 0.0f;
                                image.src.bottom = 1.0f;
                                a = (int) ((float) (image.decodeHeight * dst_width)
                                        / dst_height);
                                b = a / image.decodeWidth;
                                image.src.left = (1 - b) / 2;
                                image.src.right = 1 - image.src.left;
                            }
                        }
                    } else
                    {
                        // Bordered layout: the whole image is kept and the destination is shrunk
                        // to the image's aspect ratio, centred on the page.
                        float a, b;

                        if (image.decodeWidth > image.decodeHeight) {
                            // fit the image inside the destination
                            image.dst.top = 0.0f;
                            image.dst.bottom = 1.0f;
                            // Example: a 4000x3000 decode on a 1000x1400 page gives a = 1866 and b
                            // = 1.866, too wide, so the fallback gives a = 750, b ≈ 0.536, placing
                            // the image from 0.232 to 0.768 of the page height at full width.
                            a = (int) (image.decodeWidth * dst_height
                                    / (float) image.decodeHeight);
                            b = a / dst_width;
                            image.dst.left = (1 - b) / 2;
                            image.dst.right = 1 - image.dst.left;
                            if (dst_width < dst_width * image.dst.width()
                                    - 1.0f) {
                                // fit to the width instead
                                a = (int) (image.decodeHeight * dst_width
                                        / (float) image.decodeWidth);
                                b = a / dst_height;
                                image.dst.top = (1 - b) / 2;
                                image.dst.bottom = 1 - image.dst.top;
                                image.dst.left = 0.0f;
                                image.dst.right = 1.0f;
                            }
                        } else {
                            // fit the image inside the destination
                            a = (int) (image.decodeHeight * dst_width
                                    / (float) image.decodeWidth);
                            b = a / dst_height;
                            image.dst.top = (1 - b) / 2;
                            image.dst.bottom = 1 - image.dst.top;
                            image.dst.left = 0.0f;
                            image.dst.right = 1.0f;
                            if (dst_height < dst_height * image.dst.height()
                                    - 1.0f) {
                                // fit to the height instead
                                image.dst.top = 0.0f;
                                image.dst.bottom = 1.0f;
                                a = (int) (image.decodeWidth * dst_height
                                        / (float) image.decodeHeight);
                                b = a / dst_width;
                                image.dst.left = (1 - b) / 2;
                                image.dst.right = 1 - image.dst.left;
                            }
                        }
                    }

                    // Fractions become pixel coordinates with one subtracted: a 4000-wide decode
                    // with left 0.125 and right 0.875 gives 499 and 3499, and a fraction of 0
                    // gives -1, clamped to 0 below.
                    Rect src = new Rect(0, 0, 0, 0);
                    Rect dst = new Rect(0, 0, 0, 0);

                    src.left = (int) (image.decodeWidth * image.src.left - 1.0f);
                    src.top = (int) (image.decodeHeight * image.src.top - 1.0f);
                    src.right = (int) (image.decodeWidth * image.src.right - 1.0f);
                    src.bottom = (int) (image.decodeHeight * image.src.bottom - 1.0f);

                    dst.left = (int) (dst_width * image.dst.left - 1.0f);
                    dst.top = (int) (dst_height * image.dst.top - 1.0f);
                    dst.right = (int) (dst_width * image.dst.right - 1.0f);
                    dst.bottom = (int) (dst_height * image.dst.bottom - 1.0f);

                    // apply the image margin
                    {
                        // The margin, in page pixels, shrinks the destination on every side before
                        // clamping.
                        dst.left += image.margin;
                        dst.top += image.margin;
                        dst.right -= image.margin;
                        dst.bottom -= image.margin;
                    }

                    // keep the source rectangle inside the image
                    src.left = Math.max(0,
                            Math.min(src.left, image.decodeWidth - 1));
                    src.top = Math.max(0,
                            Math.min(src.top, image.decodeHeight - 1));
                    src.right = Math.max(0,
                            Math.min(src.right, image.decodeWidth - 1));
                    src.bottom = Math.max(0,
                            Math.min(src.bottom, image.decodeHeight - 1));

                    // keep the destination rectangle inside the output
                    dst.left = Math.max(0, Math.min(dst.left, dst_width - 1));
                    dst.top = Math.max(0, Math.min(dst.top, dst_height - 1));
                    dst.right = Math
                            .max(0, Math.min(dst.right, dst_width - 1));
                    dst.bottom = Math.max(0,
                            Math.min(dst.bottom, dst_height - 1));

                    // convert to grayscale
                    if (color == EscprDef.EPS_CM_MONOCHROME) {
                        String openfilename = image.decodeImageFileName;
                        String writefilename = TEMP_VIEW_FOLDER + "/decode_"
                                + (image.index + 1) + "_gray.bmp";

                        EPImageUtil.color2grayscale(openfilename, writefilename);
                        image.decodeImageFileName = writefilename;
                    }

                    // The result lands in the print folder as _N.bmp with N = index + 1, at the
                    // full page size, with the source rectangle mapped into the destination
                    // rectangle.
                    String outFile = PRINT_FOLDER + "/_"
                            + (image.index + 1) + ".bmp";
                    EPImageUtil.resizeImage(image.decodeImageFileName,
                            outFile, dst_width, dst_height,
                            src.left, src.top, src.right, src.bottom, dst.left,
                            dst.top, dst.right, dst.bottom);
                    image.decodeImageFileName = outFile;

                    result = image.decodeImageFileName;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure clears both the result and the image's decoded file name.
                    result = image.decodeImageFileName = null;
                }
            } while (false);

            return result;
        }
    }

    /*
     * Converts the bmp image to jpg
     */
    public int createJpegImage(EPImage image, int quality,
            String outputFileName) {
        // Reads decodeImageFileName left by createImage; on success the image points at the JPEG
        // and the converter's own return code is passed back, while an exception gives -1 and
        // clears the name.
        synchronized (lockObject) {
            int ret = -1;

            try {
                ret = EPImageUtil.bmp2jpg(image.decodeImageFileName,
                        outputFileName, quality);
                image.decodeImageFileName = outputFileName;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
                image.decodeImageFileName = null;
            }

            return ret;
        }
    }

    /*
     * Rotates the decoded image
     */
    public String rotate(EPImage image, int dst_width, int dst_height) {
        // Built before the angle is reduced modulo 360, so the file name carries the angle as
        // passed in.
        String readfilename = image.decodeImageFileName;
        String writefilename = TEMP_VIEW_FOLDER + "/rotate_" + image.rotate
                + "_" + (image.index + 1) + ".bmp";

        String result = image.decodeImageFileName;

        // Reduced in place, so the image keeps the normalized angle for later calls.
        image.rotate %= 360;
        if (image.rotate != EPImage.EPS_ROTATE_0) {
            // For the EPS_ROTATE_90 and EPS_ROTATE_270 cases the stored size is swapped so the
            // layout math sees the rotated width and height.
            if (image.rotate == EPImage.EPS_ROTATE_90 || image.rotate == EPImage.EPS_ROTATE_270) {
                int tmp = image.decodeWidth;
                image.decodeWidth = image.decodeHeight;
                image.decodeHeight = tmp;
            }
            switch (image.rotate) {
            case EPImage.EPS_ROTATE_0:
                break;
            default:
                // Any non-zero angle writes a rotated copy in the temp folder and repoints
                // decodeImageFileName to it; with no rotation the original path is returned
                // unchanged.
                EPImageUtil.rotateImage(readfilename, writefilename,
                        image.rotate);
                image.decodeImageFileName = writefilename;
                result = image.decodeImageFileName;
                break;
            }
        }

        return result;
    }

    /**
     * A failure to create the marker is only logged; requestStop has already set the flag.
     */
    private synchronized void makeCancelFile() {
        File cancelFile = new File(CANCEL_FILE_NAME);
        try {
            cancelFile.createNewFile();
            EPLog.d("EPImageCreator",
                    "EPImageCreator::makeCancelFile() create cancel file done.");
        } catch (IOException e) {
            EPLog.e("EPImageCreator", "error. can not create cancel_file. " + e);
        }
    }

    /**
     * Static so getInstance can call it, and it locks the instance to match requestStop; deleting
     * a missing file just returns false, and the flag is cleared unless a SecurityException skips
     * the reset.
     */
    private static void deleteCancelFile() {
        synchronized (instance) {
            try {
                File cancelFile = new File(CANCEL_FILE_NAME);
                cancelFile.delete();
                mStopRequested = false;
            } catch (SecurityException ex) {
                EPLog.e("EPImageCreator", ex.toString());
            }
        }
    }
}
