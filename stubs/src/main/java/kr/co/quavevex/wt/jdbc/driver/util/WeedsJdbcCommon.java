/*
 * Stand-in for the maker's JDBC library, which is not available here.
 * In that library closeAllStatement closes the statements its tracking JDBC driver opened for
 * the current request. That driver is not part of this product, so no statement is tracked and
 * there is nothing to close.
 */
package kr.co.quavevex.wt.jdbc.driver.util;

public class WeedsJdbcCommon {

	public static void closeAllStatement() {
	}
}
