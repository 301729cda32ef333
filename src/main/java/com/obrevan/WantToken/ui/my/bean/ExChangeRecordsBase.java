/*
 * Page of records in water; has_next_page tells whether more pages follow.
 */
package com.obrevan.WantToken.ui.my.bean;

import java.util.List;

public class ExChangeRecordsBase<T> {
	public boolean has_next_page;
	public List<T> water;
}
