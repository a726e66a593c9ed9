/*
 * Callback that receives a BroadCaseUtil broadcast: a type, a subject and a grade.
 */
package com.belvenor.interfaceutil;

public interface OperateInterface {
	public void operate(Type type,String subjectString,String gradeString);
}
