/*
 * Groups integer constants by name prefix and has no methods. The nonzero EPS_MPID_* and
 * EPS_MQID_* values are single bits that combine into the ALL masks declared here, and the
 * remaining groups are plain values that are compared directly.
 */
package com.epson.mobilephone.samsungprintservice.print.escpr;

public class EscprDef {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // EpsType Constant

    public static final int EPS_LANG_UNKNOWN            = (0x0000);
    public static final int EPS_LANG_ESCPR              = (0x0001);
    public static final int EPS_LANG_ESCPAGE            = (0x0002);
    public static final int EPS_LANG_ESCPAGE_COLOR      = (0x0003);
    public static final int EPS_LANG_ESCPAGE_S          = (0x0004);
    /**
     * PCL is 6 and PCL_COLOR is 5, so the declared order does not follow the values; code must
     * match on the constant, not on its position.
     */
    public static final int EPS_LANG_PCL                = (0x0006);
    public static final int EPS_LANG_PCL_COLOR          = (0x0005);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // EpsType Constant

    public static final int EPS_CM_COLOR                = (0x0000);
    public static final int EPS_CM_MONOCHROME           = (0x0001);
    public static final int EPS_CM_SEPIA                = (0x0002);

    public static final int EPS_MTID_PLAIN              = (0x0000);
    /**
     * The EPS_MTID_* values are not consecutive (0, 0x0B, 0x1C, 0x25), so they cannot be looped
     * over as a range.
     */
    public static final int EPS_MTID_PGPHOTO            = (0x000B);
    public static final int EPS_MTID_HAGAKIINKJET       = (0x001c);
    public static final int EPS_MTID_ENVELOPE           = (0x0025);

    public static final int EPS_MSID_A4                 = (0x0000);
    public static final int EPS_MSID_LETTER             = (0x0001);
    public static final int EPS_MSID_4X6                = (0x000A);
    public static final int EPS_MSID_L                  = (0x000F);

    /**
     * Each EPS_MPID_* value except NOT_SPEC is a distinct single bit, so sets are built with | and
     * tested with &; NOT_SPEC, at 0, is the empty set.
     */
    public static final int EPS_MPID_REAR               = (0x0001);
    public static final int EPS_MPID_FRONT1             = (0x0002);
    public static final int EPS_MPID_FRONT2             = (0x0004);
    public static final int EPS_MPID_CDTRAY             = (0x0008);
    public static final int EPS_MPID_REARMANUAL         = (0x0010);
    public static final int EPS_MPID_AUTO               = (0x0080);
    public static final int EPS_MPID_FRONT3             = (0x0200);
    public static final int EPS_MPID_FRONT4             = (0x0400);
    /**
     * MPTRAY's 0x100 lies between AUTO (0x80) and FRONT3 (0x200) in value, although it is declared
     * after FRONT4.
     */
    public static final int EPS_MPID_MPTRAY             = (0x0100);
    public static final int EPS_MPID_NOT_SPEC           = (0x0000);
    /**
     * 0x01|0x02|0x04|0x08|0x10|0x80 = 0x9F.
     */
    public static final int EPS_MPID_ALL_ESCPR          = (EPS_MPID_REAR | EPS_MPID_FRONT1 | EPS_MPID_FRONT2 | EPS_MPID_CDTRAY | EPS_MPID_REARMANUAL | EPS_MPID_AUTO);
    /**
     * 0x002|0x004|0x100|0x200|0x400 = 0x706; FRONT1 and FRONT2 are the only bits it shares with
     * EPS_MPID_ALL_ESCPR.
     */
    public static final int EPS_MPID_ALL_ESCPAGE        = (EPS_MPID_FRONT1 | EPS_MPID_FRONT2 | EPS_MPID_MPTRAY | EPS_MPID_FRONT3 | EPS_MPID_FRONT4);

    public static final int EPS_MQID_UNKNOWN            = (0x0000);
    public static final int EPS_MQID_DRAFT              = (0x0001);
    public static final int EPS_MQID_NORMAL             = (0x0002);
    public static final int EPS_MQID_HIGH               = (0x0004);
    /**
     * 1|2|4 = 7; UNKNOWN, at 0, adds nothing to the mask.
     */
    public static final int EPS_MQID_ALL                = (EPS_MQID_DRAFT | EPS_MQID_NORMAL | EPS_MQID_HIGH);


    public static final int EPS_MLID_CUSTOM             = (0x0000);
    /**
     * The nonzero EPS_MLID_* values are also distinct powers of two, with CUSTOM at 0; no combined
     * mask is defined for them.
     */
    public static final int EPS_MLID_BORDERLESS         = (0x0001);
    public static final int EPS_MLID_BORDERS            = (0x0002);
    public static final int EPS_MLID_CDLABEL            = (0x0004);
    public static final int EPS_MLID_DIVIDE16           = (0x0008);

    /**
     * The EPS_DUPLEX_* and EPS_FEEDDIR_* values run up from 0 in steps of one, with NONE and
     * PORTRAIT at 0.
     */
    public static final int EPS_DUPLEX_NONE             = (0x0000);
    public static final int EPS_DUPLEX_LONG             = (0x0001);
    public static final int EPS_DUPLEX_SHORT            = (0x0002);

    public static final int EPS_FEEDDIR_PORTRAIT        = (0x0000);
    public static final int EPS_FEEDDIR_LANDSCAPE       = (0x0001);
}
