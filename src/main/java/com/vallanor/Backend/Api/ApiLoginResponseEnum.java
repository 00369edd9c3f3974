/*
 * Four fixed login outcomes built on the shared Enum base, each taking the next value of the
 * counter, so their ids run from 0 to 3 in declaration order.
 */
package com.vallanor.Backend.Api;

import com.vallanor.Util.Common.Enum;

public class ApiLoginResponseEnum extends Enum
{
    private static int _index = -1;

    public static final ApiLoginResponseEnum LOGIN_FAILED = new ApiLoginResponseEnum(++_index);
    public static final ApiLoginResponseEnum LOGIN_FAILED_WITH_REQUEST_LOCKED = new ApiLoginResponseEnum(++_index);
    public static final ApiLoginResponseEnum LOGIN_SUCCESS = new ApiLoginResponseEnum(++_index);
    public static final ApiLoginResponseEnum LOGIN_PENDING_APPROVAL = new ApiLoginResponseEnum(++_index);

    private ApiLoginResponseEnum(int id)
    {
        super(id);
    }
}
