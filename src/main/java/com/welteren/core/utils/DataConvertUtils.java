/*
 * Converts between separator-joined strings and lists of integers or strings. Splitting passes the
 * SignEnum value to String.split, and joining puts that value between elements. getSqlStrByStr
 * also wraps each element in single quotes after doubling any quote inside it. Null or empty input
 * yields an empty list or an empty string, and any failure is rethrown as a RuntimeException.
 */
package com.welteren.core.utils;

import java.util.ArrayList;
import java.util.List;

public class DataConvertUtils {
	/**
	 * 功能描述: String类型转换成List<Integer>类型
	 * 
	 */
	public static List<Integer> getIntByStr(SignEnum sign,String sourceStr) {
		List<Integer> integerList = new ArrayList<Integer>();
		if(sourceStr!=null){
			if(sourceStr.length()>0){
				try {
					// String.split treats getValue() as a regular expression, so separators with
					// regex meaning match differently from their literal text, and trailing empty
					// pieces are dropped.
					String tempData[] = sourceStr.split(sign.getValue());
					for (String resulst : tempData) {
						// Each piece is trimmed before parsing, so " 12" gives 12. An empty or
						// non-numeric piece throws, which fails the whole call through the
						// RuntimeException below.
						integerList.add(Integer.valueOf(resulst.trim()));
					}
				} catch (Exception e) {
					throw new RuntimeException("class:IntByStrUtils->method:getIntByStr " + 
							"String type conversion integer type failure");
				}
			}
		}
		return integerList;
	}
	
	/**
	 * 功能描述: String类型转换成List<String>类型
	 * 
	 */
	public static List<String> getStrByStr(SignEnum sign,String sourceStr) {
		List<String> integerList = new ArrayList<String>();
		if(sourceStr!=null){
			if(sourceStr.length()>0){
				try {
					String tempData[] = sourceStr.split(sign.getValue());
					for (String resulst : tempData) {
						integerList.add(resulst.trim());
					}
				} catch (Exception e) {
					throw new RuntimeException("class:IntByStrUtils->method:getIntByStr " + 
							"String type conversion integer type failure");
				}
			}
		}
		return integerList;
	}
	
	/**
	 * 功能描述: List<Integer>类型转换成String类型
	 * 
	 */
	public static String getStrByInt(SignEnum sign,List<Integer> sourceList) {
		String result = "";
		if(sourceList!=null && sourceList.size()>0){
			try {
				int i = 0;
				for (Integer integer : sourceList) {
					i++;
					// i counts the elements seen so far, so the separator follows every element
					// except the last: [1, 2, 3] gives "1", sep, "2", sep, "3".
					if(sourceList.size()>0 && i!=sourceList.size()){
						result += integer+sign.getValue();
					}else{
						result += String.valueOf(integer);
					}
				}
			} catch (Exception e) {
				throw new RuntimeException("class:IntByStrUtils->method:getIntByStr " + 
						"String type conversion integer type failure");
			}
		}
		return result;
	}
	
	/**
	 * 功能描述: List<String>类型转换成String类型
	 * 
	 */
	public static String getStrByStr(SignEnum sign,List<String> sourceList) {
		String result = "";
		if(sourceList!=null && sourceList.size()>0){
			try {
				int i = 0;
				for (String str : sourceList) {
					i++;
					if(sourceList.size()>0 && i!=sourceList.size()){
						result += str+sign.getValue();
					}else{
						// Only the last element is trimmed; earlier ones are appended unchanged,
						// and a null element among them is written as the text null.
						result += str.trim();
					}
				}
			} catch (Exception e) {
				throw new RuntimeException("class:DataConvertUtils->method:getStrByStr " + 
						"String type conversion String type failure");
			}
		}
		return result;
	}
	
	
	/**
	 * 功能描述: List<String>类型转换成带单引号的SQL字符串
	 * 
	 */
	public static String getSqlStrByStr(SignEnum sign,List<String> sourceList) {
		String result = "";
		if(sourceList!=null && sourceList.size()>0){
			try {
				int i = 0;
				for (String str : sourceList) {
					i++;
					if(sourceList.size()>0 && i!=sourceList.size()){
						// Example: ["a", "O'Brien"] gives 'a', then sep, then 'O''Brien'.
						result += "'"+escapeSql(str)+"'"+sign.getValue();
					}else{
						result += "'"+escapeSql(str)+"'";
					}
				}
			} catch (Exception e) {
				throw new RuntimeException("class:DataConvertUtils->method:getSqlStrByStr " + 
						"String type conversion String type failure");
			}
		}
		return result;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String str) {
		if(str == null){
			return null;
		}
		// Doubling each quote keeps it as a literal character inside a SQL single-quoted string. A
		// null element comes back null, and concatenation then writes it as the text null.
		return str.replace("'", "''");
	}
}
