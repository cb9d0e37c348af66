/*
 * Stand-in for the ranking SDK's storage type: where the ranking service keeps what it sent.
 */
package com.rank_plat.util;

public interface SaveDataUtil {

	String load();

	void save(String data);
}
