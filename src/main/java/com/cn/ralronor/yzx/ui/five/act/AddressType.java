/*
 * Enum with three constants, ordered sheng, shi, qu.
 */
package com.cn.ralronor.yzx.ui.five.act;

enum AddressType {
	sheng(), shi(), qu();
}
