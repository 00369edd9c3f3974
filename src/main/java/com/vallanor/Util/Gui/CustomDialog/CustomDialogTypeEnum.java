/*
 * Defines the five dialog kinds as shared constants with increasing integer values.
 */
package com.vallanor.Util.Gui.CustomDialog;

public class CustomDialogTypeEnum extends com.vallanor.Util.Common.Enum{

    public CustomDialogTypeEnum(int value) {
        super(value);
    }

    /**
     * Starts at -1 and is declared before the constants because static initializers run in textual
     * order, so the pre-increments give INFO 0, ERROR 1, SUCCESS 2, LOADING 3, SHAREABLE 4.
     */
    private static int _index = -1;

    public static CustomDialogTypeEnum INFO_DIALOG = new CustomDialogTypeEnum(++ _index);

    public static CustomDialogTypeEnum ERROR_DIALOG = new CustomDialogTypeEnum(++ _index);

    public static CustomDialogTypeEnum SUCCESS_DIALOG = new CustomDialogTypeEnum(++ _index);

    public static CustomDialogTypeEnum LOADING_DIALOG = new CustomDialogTypeEnum(++ _index);

    public static CustomDialogTypeEnum SHAREABLE_DIALOG = new CustomDialogTypeEnum(++ _index);
}
