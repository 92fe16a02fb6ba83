/*
 * Defines status and error codes as int constants and has no methods. The EPS_ERR_* codes are
 * negative, no two of them share a value, and EPS_ERR_NONE is 0. The EPS_PRNERR_* codes, the
 * EPS_PRNST_* states and the final three constants are small positive numbers. Because values
 * repeat across these groups, a bare int can only be read correctly when the caller knows which
 * group produced it.
 */
package com.epson.mobilephone.samsungprintservice.print.escpr;

public class EscprError {
    /**
     * EPS_PRNST_IDLE also has the value 0, so a zero means either no error or an idle state,
     * depending on where it came from.
     */
    public static final int EPS_ERR_NONE                = (0);
    /**
     * This first block spans -1000 to -1015 and does not use every value in between; -1003 is
     * declared further down.
     */
    public static final int EPS_ERR_OPR_FAIL            = (-1000);
    public static final int EPS_ERR_MEMORY_ALLOCATION	= (-1001);
    public static final int EPS_ERR_PROTOCOL_NOT_SUPPORTED = (-1010);
    public static final int EPS_ERR_NEED_BIDIRECT       = (-1011);
    public static final int EPS_ERR_INVALID_CALL        = (-1012);
    public static final int EPS_ERR_INVALID_VERSION		= (-1013);
    public static final int EPS_ERR_INVALID_DATATYPE	= (-1014);
    public static final int EPS_ERR_LANGUAGE_NOT_SUPPORTED	= (-1015);

    // 印刷エラー(共通)
    public static final int EPS_PRNERR_COVEROPEN        = (4);          // カバーオープン
    public static final int EPS_PRNERR_PAPERJAM         = (5);          // 紙づまり
    public static final int EPS_PRNERR_INKOUT           = (6);          // インクなし
    public static final int EPS_PRNERR_PAPEROUT         = (7);          // 用紙切れ
    /**
     * The printer error codes form two runs, 4 to 7 and 100 to 104. Neither run collides with the
     * other or with the 40 to 42 constants at the end.
     */
    public static final int EPS_PRNERR_BUSY             = (100);        // ビジー中
    public static final int EPS_PRNERR_FACTORY          = (101);        // 製造中
    public static final int EPS_PRNERR_COMM             = (102);        // 通信中
    public static final int EPS_PRNERR_CEMPTY           = (103);        // CDを受け取ってCDエラー(仮想値)
    public static final int EPS_PRNERR_CFAIL            = (104);        // CDR排出失敗

    // EPS_ERR_PRINTER_ERR_OCCUR のエラーレベル
    public static final int EPS_PRNST_IDLE              = (0);      // アイドル
    /**
     * The state values run from 0 to 4 in steps of one.
     */
    public static final int EPS_PRNST_PRINTING          = (1);      // 印刷中
    public static final int EPS_PRNST_BUSY              = (2);      // その他サービスしていないとき
    public static final int EPS_PRNST_CANCELLING        = (3);      // プリンタがキャンセル中
    /**
     * EPS_PRNERR_COVEROPEN also has the value 4, so a variable must not be compared against both
     * without knowing its source.
     */
    public static final int EPS_PRNST_ERROR             = (4);      // エラー発生


    /**
     * At -1003, this code lies inside the -1000 to -1015 block, even though it is declared after
     * the state values.
     */
    public static final int EPS_ERR_PRINTER_ERR_OCCUR	= (-1003);

    // Communication wrapper
    public static final int EPS_ERR_COMM_ERROR          = (-1100);
    /**
     * The wrapper codes from -1200 are grouped by tens: -1200 to -1206, -1211 to -1217, and -1221
     * to -1234.
     */
    public static final int EPS_ERR_INV_ARG_COMMMODE    = (-1200);
    public static final int EPS_ERR_INV_FNCP_NULL       = (-1201);
    public static final int EPS_ERR_INV_FNCP_FINDCALLBACK  = (-1202);
    public static final int EPS_ERR_INV_FNCP_MEMALLOC   = (-1203);
    public static final int EPS_ERR_INV_FNCP_MEMFREE    = (-1204);
    public static final int EPS_ERR_INV_FNCP_SLEEP      = (-1205);
    public static final int EPS_ERR_INV_FNCP_GETTIME    = (-1206);
    public static final int EPS_ERR_INV_FNCP_OPENPORTAL    = (-1211);
    public static final int EPS_ERR_INV_FNCP_CLOSEPORTAL   = (-1212);
    public static final int EPS_ERR_INV_FNCP_READPORTAL    = (-1213);
    public static final int EPS_ERR_INV_FNCP_WRITEPORTAL   = (-1214);
    public static final int EPS_ERR_INV_FNCP_FINDFIRST     = (-1215);
    public static final int EPS_ERR_INV_FNCP_FINDNEXT      = (-1216);
    public static final int EPS_ERR_INV_FNCP_FINDCLOSE     = (-1217);
    public static final int EPS_ERR_INV_FNCP_NETSOCKET     = (-1221);
    public static final int EPS_ERR_INV_FNCP_NETCLOSE      = (-1222);
    public static final int EPS_ERR_INV_FNCP_NETCONNECT    = (-1223);
    public static final int EPS_ERR_INV_FNCP_NETSHUTDOWN   = (-1224);
    public static final int EPS_ERR_INV_FNCP_NETBIND       = (-1225);
    public static final int EPS_ERR_INV_FNCP_NETLISTEN     = (-1226);
    public static final int EPS_ERR_INV_FNCP_NETACCEPT     = (-1227);
    public static final int EPS_ERR_INV_FNCP_NETSEND       = (-1228);
    public static final int EPS_ERR_INV_FNCP_NETSENDTO     = (-1229);
    public static final int EPS_ERR_INV_FNCP_NETRECEIVE    = (-1230);
    public static final int EPS_ERR_INV_FNCP_NETRECEIVEFROM    = (-1231);
    public static final int EPS_ERR_INV_FNCP_NETGETSOCKNAME    = (-1232);
    public static final int EPS_ERR_INV_FNCP_NETSETMULTITTL    = (-1233);
    public static final int EPS_ERR_INV_FNCP_NETSETBROADCAST   = (-1234);

    // Find functon
    public static final int EPS_ERR_PRINTER_NOT_FOUND   = (-1300);
    /**
     * The codes for finding printers run from -1300 to -1306.
     */
    public static final int EPS_ERR_INV_ARG_PROBEINFO   = (-1301);
    public static final int EPS_ERR_INV_ARG_UNK_METHOD 	= (-1302);
    public static final int EPS_ERR_INV_ARG_PRINTER_ID  = (-1303);
    public static final int EPS_ERR_INV_ARG_PRINTER_ADDR  = (-1304);
    public static final int EPS_ERR_FIND_NOT_STARTED = (-1305);
    public static final int EPS_ERR_PRINTER_NOT_USEFUL = (-1306);

    // General APIs
    public static final int EPS_ERR_LIB_INTIALIZED      = (-1050);
    /**
     * This run, -1050 to -1055, lies between the first block and -1100, so the ranges in this
     * class are not ordered by where they are declared.
     */
    public static final int EPS_ERR_LIB_NOT_INITIALIZED = (-1051);
    public static final int EPS_ERR_JOB_NOT_INITIALIZED = (-1052);
    public static final int EPS_ERR_JOB_NOT_CLOSED      = (-1053);
    public static final int EPS_ERR_PAGE_NOT_INITIALIZED = (-1054);
    public static final int EPS_ERR_PAGE_NOT_CLOSED     = (-1055);

    // Parameter settig in JOB
    public static final int EPS_ERR_INV_MEDIA_SIZE      = (-1400);
    /**
     * The job parameter codes run from -1400 to -1412 and resume at -1426 to -1428. The margin
     * group further down takes -1420 to -1425 and the custom-settings group takes -1431 to -1436,
     * so no codes collide.
     */
    public static final int EPS_ERR_INV_MEDIA_TYPE      = (-1401);
    public static final int EPS_ERR_INV_BORDER_MODE     = (-1402);
    public static final int EPS_ERR_INV_PRINT_QUALITY   = (-1403);
    public static final int EPS_ERR_INV_COLOR_MODE      = (-1404);
    public static final int EPS_ERR_INV_INPUT_RESOLUTION = (-1405);
    public static final int EPS_ERR_INV_PRINT_DIRECTION = (-1406);
    public static final int EPS_ERR_INV_COLOR_PLANE     = (-1407);
    public static final int EPS_ERR_INV_PALETTE_SIZE    = (-1408);
    public static final int EPS_ERR_INV_PALETTE_DATA    = (-1409);
    public static final int EPS_ERR_INV_BRIGHTNESS      = (-1410);
    public static final int EPS_ERR_INV_CONTRAST        = (-1411);
    public static final int EPS_ERR_INV_SATURATION      = (-1412);
    public static final int EPS_ERR_INV_PAPER_SOURCE    = (-1426);
    public static final int EPS_ERR_INV_DUPLEX          = (-1427);
    public static final int EPS_ERR_INV_FEED_DIRECTION  = (-1428);

    // APIs
    public static final int EPS_ERR_INV_ARG_DATA        = (-1600);
    public static final int EPS_ERR_INV_ARG_WIDTH_PIXELS = (-1601);
    public static final int EPS_ERR_INV_ARG_HEIGHT_PIXELS = (-1603);
    public static final int EPS_ERR_INV_ARG_DATASIZE    = (-1610);
    public static final int EPS_ERR_INV_ARG_INKINFO     = (-1710);
    /**
     * -1700 is declared after -1710, which again does not follow value order.
     */
    public static final int EPS_ERR_INV_ARG_STATUS      = (-1700);

    /**
     * -1350, -1352 and -1351 are declared out of value order; together they fill -1350 to -1352.
     */
    public static final int EPS_ERR_INV_ARG_PRINTER     = (-1350);
    public static final int EPS_ERR_INV_PRINT_LANGUAGE  = (-1352);
    public static final int EPS_ERR_PRINTER_NOT_SET     = (-1351);
    public static final int EPS_ERR_INV_ARG_SUPPORTED_MEDIA  = (-1750);
    public static final int EPS_ERR_INV_ARG_PRINTABLE_WIDTH  = (-1800);
    public static final int EPS_ERR_INV_ARG_PRINTABLE_HEIGHT  = (-1801);
    public static final int EPS_ERR_INV_ARG_JOB_ATTRIB      = (-1450);
    public static final int EPS_ERR_INV_ARG_PAGE_ATTRIB      = (-1451);


    // Error code for custom settings
    public static final int EPS_ERR_INV_APF_ACT         = (-1431);
    public static final int EPS_ERR_INV_APF_SHP         = (-1432);
    public static final int EPS_ERR_INV_APF_RDE         = (-1433);
    public static final int EPS_ERR_INV_CD_INDIM        = (-1434);
    public static final int EPS_ERR_INV_CD_OUTDIM       = (-1435);
    public static final int EPS_ERR_INV_CMDTYPE         = (-1436);

    // Custom margin settings
    public static final int EPS_ERR_INV_TOP_MARGIN          = (-1420);
    public static final int EPS_ERR_INV_LEFT_MARGIN         = (-1421);
    public static final int EPS_ERR_INV_BOTTOM_MARGIN       = (-1422);
    public static final int EPS_ERR_INV_RIGHT_MARGIN        = (-1423);
    public static final int EPS_ERR_MARGIN_OVER_PRINTABLE_WIDTH     = (-1424);
    public static final int EPS_ERR_MARGIN_OVER_PRINTABLE_HEIGHT    = (-1425);

    /**
     * -2001 to -2005 are the values farthest from zero in this class.
     */
    public static final int EPS_ERR_INV_ARG_ADDDATA     = (-2001);
    public static final int EPS_ERR_INV_ARG_QRSOURCE    = (-2002);
    public static final int EPS_ERR_INV_ARG_QRXPOS      = (-2003);
    public static final int EPS_ERR_INV_ARG_QRYPOS      = (-2004);
    public static final int EPS_ERR_QRSOURCE_TOO_LAGE   = (-2005);

    /**
     * -1650 falls between the -1610 and -1700 codes.
     */
    public static final int EPS_ERR_CAN_NOT_RESET       = (-1650);

    /**
     * These three are declared from -1103 up to -1101 and sit between EPS_ERR_COMM_ERROR at -1100
     * and the wrapper codes that start at -1200.
     */
    public static final int EPS_ERR_2ND_OPEN_IO         = (-1103);    // ポータルを 2重open() しようとした
    public static final int EPS_ERR_NOT_CLOSE_IO        = (-1102);    // ポータルを書込み系モードから読み込み系へクローズし忘れた
    public static final int EPS_ERR_NOT_OPEN_IO         = (-1101);    // ポータルを openせずにread() を呼んだ

    /**
     * These are positive like the printer codes, but 40 to 42 collide with neither 0 to 7 nor 100
     * to 104.
     */
    public static final int EPS_JOB_CANCELED                 = (40);
    public static final int EPS_OUT_OF_BOUNDS                = (41);
    public static final int EPS_FIND_CANCELED                = (42);
}
