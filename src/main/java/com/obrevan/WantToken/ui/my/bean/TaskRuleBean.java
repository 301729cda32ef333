/*
 * Holder for one exchange rule: candy, symbol, symbol_count and is_del.
 */
package com.obrevan.WantToken.ui.my.bean;

import java.math.BigDecimal;

public class TaskRuleBean {
	public int candy;
	public String symbol;
	public BigDecimal symbol_count;
	public int exchange_rule_id, is_del;
}
