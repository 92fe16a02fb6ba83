package com.epson.mobilephone.samsungprintservice.print.escpr;

import com.epson.mobilephone.samsungprintservice.R;

/**
 * Paper size and type ids as the driver reports them, with the string that names each and the
 * size of each paper in millimetres (width x height; 0 x 0 for the user size).
 */
public class MediaInfo {

    /** Dots per inch of the sizes that Info_paper gives. */
    private static final float DPI = 360.0f;
    /** The border on each side of a bordered print: 3 mm, 42 dots. */
    private static final int BORDER = 42;

    // { size id, string id }, with the size in mm in the same row of PAPER_SIZE_MM
    private static final int[][] PAPER_SIZE = {
            {0, R.string.EPS_MSID_A4}, {1, R.string.EPS_MSID_LETTER}, {2, R.string.EPS_MSID_LEGAL},
            {3, R.string.EPS_MSID_A5}, {4, R.string.EPS_MSID_A6}, {5, R.string.EPS_MSID_B5},
            {6, R.string.EPS_MSID_EXECUTIVE}, {7, R.string.EPS_MSID_HALFLETTER}, {8, R.string.EPS_MSID_PANORAMIC},
            {9, R.string.EPS_MSID_TRIM_4X6}, {10, R.string.EPS_MSID_4X6}, {11, R.string.EPS_MSID_5X8},
            {12, R.string.EPS_MSID_8X10}, {13, R.string.EPS_MSID_10X15}, {14, R.string.EPS_MSID_200X300},
            {15, R.string.EPS_MSID_L}, {16, R.string.EPS_MSID_POSTCARD}, {17, R.string.EPS_MSID_DBLPOSTCARD},
            {18, R.string.EPS_MSID_ENV_10_L}, {19, R.string.EPS_MSID_ENV_C6_L}, {20, R.string.EPS_MSID_ENV_DL_L},
            {21, R.string.EPS_MSID_NEWEVN_L}, {22, R.string.EPS_MSID_CHOKEI_3}, {23, R.string.EPS_MSID_CHOKEI_4},
            {24, R.string.EPS_MSID_YOKEI_1}, {25, R.string.EPS_MSID_YOKEI_2}, {26, R.string.EPS_MSID_YOKEI_3},
            {27, R.string.EPS_MSID_YOKEI_4}, {28, R.string.EPS_MSID_2L}, {29, R.string.EPS_MSID_ENV_10_P},
            {30, R.string.EPS_MSID_ENV_C6_P}, {31, R.string.EPS_MSID_ENV_DL_P}, {32, R.string.EPS_MSID_NEWENV_P},
            {33, R.string.EPS_MSID_MEISHI}, {34, R.string.EPS_MSID_BUZCARD_89X50}, {35, R.string.EPS_MSID_CARD_54X86},
            {36, R.string.EPS_MSID_BUZCARD_55X91}, {37, R.string.EPS_MSID_ALBUM_L}, {38, R.string.EPS_MSID_ALBUM_A5},
            {39, R.string.EPS_MSID_PALBUM_L_L}, {40, R.string.EPS_MSID_PALBUM_2L}, {41, R.string.EPS_MSID_PALBUM_A5_L},
            {42, R.string.EPS_MSID_PALBUM_A4}, {43, R.string.EPS_MSID_HIVISION}, {44, R.string.EPS_MSID_KAKU_2},
            {45, R.string.EPS_MSID_ENV_C4_P}, {61, R.string.EPS_MSID_A3NOBI}, {62, R.string.EPS_MSID_A3},
            {63, R.string.EPS_MSID_B4}, {64, R.string.EPS_MSID_USB}, {65, R.string.EPS_MSID_11X14},
            {66, R.string.EPS_MSID_B3}, {67, R.string.EPS_MSID_A2}, {68, R.string.EPS_MSID_USC},
            {69, R.string.EPS_MSID_10X12}, {70, R.string.EPS_MSID_12X12}, {99, R.string.EPS_MSID_USER},
    };

    private static final float[][] PAPER_SIZE_MM = {
            {210f, 297f}, {215.9f, 279.4f}, {215.9f, 355.6f}, {148f, 210f},
            {105f, 148f}, {182f, 257f}, {184.2f, 266.7f}, {139.7f, 215.9f},
            {210f, 594f}, {114.3f, 170.7f}, {101.6f, 152.4f}, {127f, 203.2f},
            {203.2f, 254f}, {100f, 150f}, {200f, 300f}, {89f, 127f},
            {100f, 148f}, {200f, 148f}, {241.3f, 104.8f}, {162f, 114f},
            {220f, 110f}, {220f, 132f}, {120f, 235f}, {90f, 205f},
            {176f, 120f}, {162f, 114f}, {148f, 98f}, {235f, 105f},
            {127f, 178f}, {104.8f, 241.3f}, {114f, 162f}, {110f, 220f},
            {132f, 220f}, {55f, 91f}, {89f, 50f}, {54f, 86f},
            {55f, 91f}, {127f, 198f}, {210f, 321f}, {127f, 89f},
            {127f, 178f}, {210f, 148f}, {210f, 297f}, {101.6f, 180.6f},
            {240f, 332f}, {229f, 324f}, {329f, 483f}, {297f, 420f},
            {257f, 364f}, {279.4f, 431.8f}, {279.4f, 355.6f}, {364f, 515f},
            {420f, 594f}, {431.8f, 558.8f}, {254f, 304.8f}, {304.8f, 304.8f},
            {0f, 0f},
    };

    // { type id, string id }
    private static final int[][] PAPER_TYPE = {
            {0, R.string.EPS_MTID_PLAIN}, {2, R.string.EPS_MTID_IRON}, {3, R.string.EPS_MTID_PHOTOINKJET},
            {5, R.string.EPS_MTID_MATTE}, {6, R.string.EPS_MTID_PHOTO}, {8, R.string.EPS_MTID_MINIPHOTO},
            {11, R.string.EPS_MTID_PGPHOTO}, {12, R.string.EPS_MTID_PSPHOTO}, {13, R.string.EPS_MTID_PLPHOTO},
            {24, R.string.EPS_MTID_ECOPHOTO}, {25, R.string.EPS_MTID_VELVETFINEART}, {27, R.string.EPS_MTID_HAGAKIRECL},
            {28, R.string.EPS_MTID_HAGAKIINKJET}, {29, R.string.EPS_MTID_PHOTOINKJET2}, {31, R.string.EPS_MTID_MATTEMEISHI},
            {37, R.string.EPS_MTID_ENVELOPE}, {38, R.string.EPS_MTID_PLATINA}, {41, R.string.EPS_MTID_PHOTOSTD},
            {42, R.string.EPS_MTID_GLOSSYHAGAKI}, {43, R.string.EPS_MTID_GLOSSYPHOTO}, {44, R.string.EPS_MTID_GLOSSYCAST},
            {47, R.string.EPS_MTID_THICKPAPER}, {51, R.string.EPS_MTID_3D}, {91, R.string.EPS_MTID_CDDVD},
            {92, R.string.EPS_MTID_CDDVDHIGH},
    };

    /** Row of id in table, or -1. */
    private static int indexOf(int[][] table, int id) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == id) {
                return i;
            }
        }
        return -1;
    }

    public static class PaperSize {
        /** The string that names a paper size id, or 0 for an unknown id. */
        public int getStringId(int id) {
            int i = indexOf(PAPER_SIZE, id);
            return i < 0 ? 0 : PAPER_SIZE[i][1];
        }
    }

    public static class PaperType {
        /** The string that names a paper type id, or 0 for an unknown id. */
        public int getStringId(int id) {
            int i = indexOf(PAPER_TYPE, id);
            return i < 0 ? 0 : PAPER_TYPE[i][1];
        }
    }

    public static class PaperSize_constants {
        /**
         * The bordered size of a paper size id in 360-dpi dots: the whole paper less BORDER on
         * each side. The user size and an unknown id give 0 x 0.
         */
        public Info_paper getStringId(int id) {
            int i = indexOf(PAPER_SIZE, id);
            if (i < 0 || PAPER_SIZE_MM[i][0] == 0) {
                return new Info_paper(0, 0);
            }
            return new Info_paper(toDots(PAPER_SIZE_MM[i][0]) - 2 * BORDER,
                    toDots(PAPER_SIZE_MM[i][1]) - 2 * BORDER);
        }
    }

    private static int toDots(float mm) {
        return Math.round(mm * DPI / 25.4f);
    }
}
