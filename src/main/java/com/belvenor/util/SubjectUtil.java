/*
 * Turns a picker position into a code string or a Chinese label for subjects and grades; each
 * kind's code and label methods share positions, so subject position 4 gives code "8" and label
 * 生物.
 */
package com.belvenor.util;

public class SubjectUtil {
	
	/**
	 * Codes stop following position order after 3; position 0 gives an empty code for all
	 * subjects, and any position outside 0 to 10 also returns an empty string.
	 */
	public static String getSubjectCode(int subjectPosition){
		String subjectCode = "";
		switch (subjectPosition) {
		case 0:
			subjectCode = "";
			break;
		case 1:
			subjectCode = "1";
			break;
		case 2:
			subjectCode = "2";
			break;
		case 3:
			subjectCode = "3";
			break;
		case 4:
			subjectCode = "8";
			break;
		case 5:
			subjectCode = "7";
			break;
		case 6:
			subjectCode = "4";
			break;
		case 7:
			subjectCode = "5";
			break;
		case 8:
			subjectCode = "6";
			break;
		case 9:
			subjectCode = "9";
			break;
		case 10:
			subjectCode = "0";
			break;
		default:
			break;
		}
		return subjectCode;
	}
	public static String getSubjectString(int subjectPosition){
		String subject = "";
		switch (subjectPosition) {
		case 0:
			subject = "全部";
			break;
		case 1:
			subject = "数学 ";
			break;
		case 2:
			subject = "物理";
			break;
		case 3:
			subject = "化学";
			break;
		case 4:
			subject = "生物";
			break;
		case 5:
			subject = "地理";
			break;
		case 6:
			subject = "英语";
			break;
		case 7:
			subject = "语文";
			break;
		case 8:
			subject = "历史";
			break;
		case 9:
			subject = "政治";
			break;
		case 10:
			subject = "其他";
			break;
		default:
			break;
		}
		return subject;
	}
	
	
	/**
	 * Position 0 yields "-1" for all grades, positions 1 to 6 yield codes "7" to "12", position 7
	 * yields "1", and any other position gives an empty string.
	 */
	public static String getGradeCode(int gradePosition){
		String gradeCode = "";
		switch (gradePosition) {
		case 0:
			gradeCode = "-1";
			break;
		case 1:
			gradeCode = "7";
			break;
		case 2:
			gradeCode = "8";
			break;
		case 3:
			gradeCode = "9";
			break;
		case 4:
			gradeCode = "10";
			break;
		case 5:
			gradeCode = "11";
			break;
		case 6:
			gradeCode = "12";
			break;
		case 7:
			gradeCode = "1";
			break;
		default:
			break;
		}
		return gradeCode;
	}
	
	/**
	 * Positions match getGradeCode, so position 7 pairs 小学 with code "1".
	 */
	public static String getGradeString(int gradePosition){
		String grade = "";
		switch (gradePosition) {
		case 0:
			grade = "全部";
			break;
		case 1:
			grade = "初一";
			break;
		case 2:
			grade = "初二";
			break;
		case 3:
			grade = "初三";
			break;
		case 4:
			grade = "高一";
			break;
		case 5:
			grade = "高二";
			break;
		case 6:
			grade = "高三";
			break;
		case 7:
			grade = "小学";
			break;
		default:
			break;
		}
		return grade;
	}

}
