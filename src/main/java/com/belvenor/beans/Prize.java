/*
 * Holds an int prize time and the list of PrizeItem entries.
 */
package com.belvenor.beans;

import java.util.List;

public class Prize {
	private int prize_time;
	private List<PrizeItem> prize_items;

	public int getPrize_time() {
		return prize_time;
	}
	public List<PrizeItem> getPrize_items() {
		return prize_items;
	}
}
