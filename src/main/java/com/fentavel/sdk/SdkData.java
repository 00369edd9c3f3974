package com.fentavel.sdk;

/**
 * @Description: The data used in the sdk
 */
public class SdkData {
    /* Connect type*/
    public static final byte SDK_CONNECT_SPI = 0x00;// SPI
    /**
     * Connection types are plain codes 0 to 2, not bit flags.
     */
    public static final byte SDK_CONNECT_COM = 0x01;// COMx
    public static final byte SDK_CONNECT_BLUETOOTH = 0x02;// Bluetooth

    /* ICTypeEnum */
    public static final byte SDK_IC_USERCARD = 0x00;// User card
    public static final byte SDK_IC_SAM1 = 0x01;// SAM1
    public static final byte SDK_IC_SAM2 = 0x02;// SAM2
    public static final byte SDK_IC_RF = 0x03;// RF
    public static final byte SDK_IC_SAM3 = 0x03;// SAM3
    public static final byte SDK_IC_SAM4 = 0x04;// SAM4
    /**
     * SDK_IC, SDK_RF and SDK_MAG are single bits (1, 2, 4), and the combined values are their ORs:
     * IC|MAG = 5, RF|MAG = 6, IC|RF|MAG = 7. These form a separate value set from the card slot
     * codes above, which also use 1 and 2.
     */
    public static final byte SDK_IC = 0x01;// IC
    public static final byte SDK_RF = 0x02;// RF
    public static final byte SDK_MAG = 0x04;// MAG
    public static final byte SDK_IC_MAG = 0x05;// IC and MAG
    public static final byte SDK_RF_MAG = 0x06;// RF and MAG
    public static final byte SDK_IC_RF_MAG = 0x07;// IC and RF and MAG

    /*MagTypeEnum */
    /* The magnetic strip is read correctly*/
    public static final byte SDK_MAG_READ_OK = 0;  /*< The magnetic strip is read correctly. */
    /* LRC error in magnetic stripe reading*/
    public static final byte SDK_MAG_LRC_ERROR = 1;  /*< LRC error in magnetic stripe reading. */
    /* There is no data in the magnetic stripe reading, or other error*/
    public static final byte SDK_MAG_NO_DATA = 2;  /*< There is no data in the magnetic stripe
                                                    reading, or other error. */
    /* No magnetic stripe is detected in the magnetic stripe reading*/
    public static final byte SDK_MAG_NO_STRIPE = 3;/*< No magnetic stripe is detected in the
                                                    magnetic stripe reading. */
    /* There is no magnetic information in general reading*/
    public static final byte SDK_MAG_NON_SPECIFIC_ERROR = 4; /*< There is no magnetic
                                                    information in general reading. */
    /* A verification error occurs during reading of the magnetic stripe reading*/
    public static final byte SDK_MAG_PARITY_ERROR = 5;/*< A verification error occurs during
                                                    reading of the magnetic stripe reading. */

    /*< A magnetic stripe reading error occurs. */
    public static final byte SDK_MAG_READ_ERROR = 6; /*< A magnetic stripe reading error occurs. */

    /*  RF CardTypeEnum */
    public static final byte RF_TYPE_A = 0x01; /*< Contactless IC cards with ISO14443A standard. */
    /**
     * Like RF_TYPE_A, each card type has its own bit (0x01, 0x02, 0x04, 0x08, 0x10), so no two
     * share a bit.
     */
    public static final byte RF_TYPE_B = 0x02; /*< Contactless IC cards with ISO14443B standard. */
    public static final byte RF_TYPE_M1 = 0x04; /*< Contactless IC cards with M1 standard. */
    public static final byte RF_TYPE_FELICA = 0x08; /*< Contactless Felica cards. */
    public static final byte RF_TYPE_N24G = 0x10; /*< 2.4G electronic tag card. */

    /* Alignment of printing text */
    public static final byte PRN_MODE_NORMAL = 0; /*< The interface provided by the system with the default parameter 0 is left-justified */
    public static final byte PRN_MODE_LEFT = 1; /*< left-justified */
    public static final byte PRN_MODE_MIDDLE = 2; /*< middle-justified */
    public static final byte PRN_MODE_RIGHT = 3; /*< right-justified */
    /**
     * Double width and height reuse the values 1 to 3 of the alignment codes but form a separate
     * set. DBBOTH = DBWIDTH | DBHEIGHT = 3.
     */
    public static final byte PRN_MODE_DBWIDTH = 1; /*< double width */
    public static final byte PRN_MODE_DBHEIGHT = 2; /*< double height */
    public static final byte PRN_MODE_DBBOTH = 3; /*< double width and double height */

    /* LightsTypeEnum */
    public static final byte SDK_LED_BLUE = 0x01; /// < blue
    /**
     * LED values are single bits. SDK_LED_ALL = 0x01 | 0x02 | 0x04 | 0x08 = 0x0F.
     */
    public static final byte SDK_LED_YELLOW = 0x02; /// < yellow
    public static final byte SDK_LED_GREEN = 0x04; /// < green
    public static final byte SDK_LED_RED = 0x08; /// < red
    public static final byte SDK_LED_ALL = 0x0F; /// < All

    /* Beep frequency */
    public static final int BEEP_FREQUENCE = 3000;

    /* PadConstTypeEnum */
    public static final byte SDK_PAD_FORMAT_X98 = 0x00;
    public static final byte SDK_PAD_FORMAT_X3_92 = 0x01;

    /* PadTrackLenEnum */
    public static final byte SDK_TRACK1_MAX_LEN = 79;// Maximum length of track 1, including beginning, terminating characters and the LRC.
    /**
     * Track lengths are stored as signed bytes, so each limit must stay at or below 127; the
     * largest here is 107.
     */
    public static final byte SDK_TRACK1_MIN_LEN = 28;// 包括起始符、终止符和LRC的第一磁道最小长度。 Includes beginning, terminating characters and the first track minimum length of the LRC.
    public static final byte SDK_TRACK2_MAX_LEN = 40;// 包括起始符、终止符和LRC的第二磁道最大长度。The minimum length is 24.
    public static final byte SDK_TRACK2_MIN_LEN = 24;// 包括起始符、终止符和LRC的第二磁道最小长度。Includes beginning, terminating characters and the second track minimum length of the LRC.
    public static final byte SDK_TRACK3_MAX_LEN = 107;//包括起始符、终止符和LRC的第三磁道最大长度。Includes beginning, terminating characters and the third track maximum length of the LRC.

}
