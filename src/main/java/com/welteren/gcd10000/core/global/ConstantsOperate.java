/*
 * Empty class; it declares no constants or members.
 */
package com.welteren.gcd10000.core.global;

public class ConstantsOperate {

}
