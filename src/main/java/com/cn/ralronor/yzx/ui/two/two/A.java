/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.cn.ralronor.yzx.ui.two.two;

public class A {
}
