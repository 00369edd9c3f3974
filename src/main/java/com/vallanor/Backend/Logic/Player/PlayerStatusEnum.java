/*
 * Defines the player statuses as Enum instances numbered from a static counter: ACTIVE gets 0 and
 * BLOCKED gets 1, in declaration order.
 */
package com.vallanor.Backend.Logic.Player;

public class PlayerStatusEnum extends com.vallanor.Util.Common.Enum
{
    private static int _index = -1;

    //region Player statuses.
    public static PlayerStatusEnum ACTIVE = new PlayerStatusEnum(++_index);
    public static PlayerStatusEnum BLOCKED = new PlayerStatusEnum(++_index);
    //endregion

    public PlayerStatusEnum(int value)
    {
        super(value);
    }
}
