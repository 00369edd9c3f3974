/*
 * Defines seven fixed money transaction kinds as instances of the shared Enum base class, each
 * with its own index counted from zero in declaration order.
 */
package com.vallanor.Gui.MainServices;

public class MoneyTransactionEventEnum extends com.vallanor.Util.Common.Enum {
    /**
     * Static initializers run in textual order and each pre-increments this counter, so
     * PLAYER_DEPOSIT gets 0 and AGENT_WITHDRAW gets 6. Inserting a constant shifts the index of
     * every constant after it.
     */
    private static int _index = -1;
    public static MoneyTransactionEventEnum PLAYER_DEPOSIT = new MoneyTransactionEventEnum(++_index);
    public static MoneyTransactionEventEnum PLAYER_WITHDRAWAL = new MoneyTransactionEventEnum(++_index);
    public static MoneyTransactionEventEnum MEMBER_CLAIM_REWARD = new MoneyTransactionEventEnum(++_index);
    public static MoneyTransactionEventEnum MEMBER_DEPOSIT = new MoneyTransactionEventEnum(++_index);
    public static MoneyTransactionEventEnum MEMBER_WITHDRAWAL = new MoneyTransactionEventEnum(++_index);
    public static MoneyTransactionEventEnum AGENT_DEPOSIT = new MoneyTransactionEventEnum(++_index);
    public static MoneyTransactionEventEnum AGENT_WITHDRAW = new MoneyTransactionEventEnum(++_index);

    public MoneyTransactionEventEnum(int index) {
        super(index);
    }
}
