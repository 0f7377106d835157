/*
 * Decodes a fixed Base64 string with Base64Tool and prints the result after the prefix hello:.
 */
package com.cn.ralronor.yzx;

import com.cn.ralronor.yzx.utils.Base64Tool;

public class Hello {

	public static void main(String[] args) {

		String VALUE = "5LqG5LqG5LqG5p2l5ZKv";
		
		String hello = Base64Tool.decode(VALUE);

		System.out.println("hello:"+hello);

	}

}
