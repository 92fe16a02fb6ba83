package com.epson.mobilephone.samsungprintservice.print.escpr;

import com.epson.mobilephone.samsungprintservice.R;

/**
 * Paper size and type ids as the driver reports them, with the string that names each and the
 * size of each paper (width x height; 0 x 0 for the user size).
 */
public class MediaInfo {

    /** Dots per inch of the sizes that Info_paper gives. */
    private static final float DPI = 360.0f;
    /** The border on each side of a bordered print: 3 mm, 42 dots. */
    private static final int BORDER = 42;

    // { size id, string id, width, height }, the size in tenths of a millimetre
    private static final int[][] PAPER_SIZE = {
            {0, R.string.EPS_MSID_A4, 2100, 2970}, {1, R.string.EPS_MSID_LETTER, 2159, 2794},
            {2, R.string.EPS_MSID_LEGAL, 2159, 3556}, {3, R.string.EPS_MSID_A5, 1480, 2100},
            {4, R.string.EPS_MSID_A6, 1050, 1480}, {5, R.string.EPS_MSID_B5, 1820, 2570},
            {6, R.string.EPS_MSID_EXECUTIVE, 1842, 2667}, {7, R.string.EPS_MSID_HALFLETTER, 1397, 2159},
            {8, R.string.EPS_MSID_PANORAMIC, 2100, 5940}, {9, R.string.EPS_MSID_TRIM_4X6, 1143, 1707},
            {10, R.string.EPS_MSID_4X6, 1016, 1524}, {11, R.string.EPS_MSID_5X8, 1270, 2032},
            {12, R.string.EPS_MSID_8X10, 2032, 2540}, {13, R.string.EPS_MSID_10X15, 1000, 1500},
            {14, R.string.EPS_MSID_200X300, 2000, 3000}, {15, R.string.EPS_MSID_L, 890, 1270},
            {16, R.string.EPS_MSID_POSTCARD, 1000, 1480}, {17, R.string.EPS_MSID_DBLPOSTCARD, 2000, 1480},
            {18, R.string.EPS_MSID_ENV_10_L, 2413, 1048}, {19, R.string.EPS_MSID_ENV_C6_L, 1620, 1140},
            {20, R.string.EPS_MSID_ENV_DL_L, 2200, 1100}, {21, R.string.EPS_MSID_NEWEVN_L, 2200, 1320},
            {22, R.string.EPS_MSID_CHOKEI_3, 1200, 2350}, {23, R.string.EPS_MSID_CHOKEI_4, 900, 2050},
            {24, R.string.EPS_MSID_YOKEI_1, 1760, 1200}, {25, R.string.EPS_MSID_YOKEI_2, 1620, 1140},
            {26, R.string.EPS_MSID_YOKEI_3, 1480, 980}, {27, R.string.EPS_MSID_YOKEI_4, 2350, 1050},
            {28, R.string.EPS_MSID_2L, 1270, 1780}, {29, R.string.EPS_MSID_ENV_10_P, 1048, 2413},
            {30, R.string.EPS_MSID_ENV_C6_P, 1140, 1620}, {31, R.string.EPS_MSID_ENV_DL_P, 1100, 2200},
            {32, R.string.EPS_MSID_NEWENV_P, 1320, 2200}, {33, R.string.EPS_MSID_MEISHI, 550, 910},
            {34, R.string.EPS_MSID_BUZCARD_89X50, 890, 500}, {35, R.string.EPS_MSID_CARD_54X86, 540, 860},
            {36, R.string.EPS_MSID_BUZCARD_55X91, 550, 910}, {37, R.string.EPS_MSID_ALBUM_L, 1270, 1980},
            {38, R.string.EPS_MSID_ALBUM_A5, 2100, 3210}, {39, R.string.EPS_MSID_PALBUM_L_L, 1270, 890},
            {40, R.string.EPS_MSID_PALBUM_2L, 1270, 1780}, {41, R.string.EPS_MSID_PALBUM_A5_L, 2100, 1480},
            {42, R.string.EPS_MSID_PALBUM_A4, 2100, 2970}, {43, R.string.EPS_MSID_HIVISION, 1016, 1806},
            {44, R.string.EPS_MSID_KAKU_2, 2400, 3320}, {45, R.string.EPS_MSID_ENV_C4_P, 2290, 3240},
            {61, R.string.EPS_MSID_A3NOBI, 3290, 4830}, {62, R.string.EPS_MSID_A3, 2970, 4200},
            {63, R.string.EPS_MSID_B4, 2570, 3640}, {64, R.string.EPS_MSID_USB, 2794, 4318},
            {65, R.string.EPS_MSID_11X14, 2794, 3556}, {66, R.string.EPS_MSID_B3, 3640, 5150},
            {67, R.string.EPS_MSID_A2, 4200, 5940}, {68, R.string.EPS_MSID_USC, 4318, 5588},
            {69, R.string.EPS_MSID_10X12, 2540, 3048}, {70, R.string.EPS_MSID_12X12, 3048, 3048},
            {99, R.string.EPS_MSID_USER, 0, 0},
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
            if (i < 0 || PAPER_SIZE[i][2] == 0) {
                return new Info_paper(0, 0);
            }
            return new Info_paper(toDots(PAPER_SIZE[i][2]) - 2 * BORDER,
                    toDots(PAPER_SIZE[i][3]) - 2 * BORDER);
        }
    }

    private static int toDots(int tenthsOfMm) {
        return Math.round(tenthsOfMm * DPI / 254.0f);
    }
}
