/*
 * Lists the three contract kinds: daily, weekly and special.
 */
package com.tellelin.contractrpg.contracts;

public enum ContractType {
    DAILY,
    WEEKLY,
    SPECIAL
}
