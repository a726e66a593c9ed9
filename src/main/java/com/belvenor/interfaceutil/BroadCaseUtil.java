/*
 * Holds one process-wide list of OperateInterface listeners and passes each (type, subject, grade)
 * event to all of them synchronously, in the order they were added.
 */
package com.belvenor.interfaceutil;

import java.util.ArrayList;

public class BroadCaseUtil {
	private static BroadCaseUtil broadCaseUtil;
	/**
	 * Public, so listeners add and remove themselves directly, as Unanswered does.
	 */
	public final ArrayList<OperateInterface> interfaces;

	private BroadCaseUtil() {
		interfaces = new ArrayList<OperateInterface>();
	}

	public void broadcase(Type type, String subject, String grade) {
		for (int i = 0; i < interfaces.size(); i++) {
			interfaces.get(i).operate(type, subject, grade);
		}
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static BroadCaseUtil getBroadCaseUtils() {
		if (broadCaseUtil == null) {
			broadCaseUtil = new BroadCaseUtil();
		}

		return broadCaseUtil;
	}
}
