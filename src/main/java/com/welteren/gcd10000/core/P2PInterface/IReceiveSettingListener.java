/*
 * Extends ISettingListener without adding members, so implementers take on only that interface's
 * contract.
 */
package com.welteren.gcd10000.core.P2PInterface;

public interface IReceiveSettingListener extends ISettingListener {
}
