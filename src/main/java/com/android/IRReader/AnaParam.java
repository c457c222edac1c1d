/*
 * Mutable record of a name and four int fields, with lp starting at zero.
 */
package com.android.IRReader;

class AnaParam
{
	int lp = 0;
	String name;
	int frombit;
	int bit_count;
	int lcnt;
}
