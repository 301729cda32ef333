/*
 * Holder for one exchange record; symbol_count is kept as a BigDecimal.
 */
package com.obrevan.WantToken.ui.my.bean;

import java.math.BigDecimal;

public class ExchangeRecordsBean {
	public String create_time;
	public int exchange_water_id, status;
	public String symbol, addr;
	public BigDecimal symbol_count;
	public int candy;
}
