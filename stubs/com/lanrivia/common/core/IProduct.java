// Stand-in for the maker's core API (com.lanrivia.common.core), which no registry serves.
package com.lanrivia.common.core;

public interface IProduct {
	String getName();
	String getVersion();
	String getDescription();
	String getInfoEmailAddress();
	String getSalesEmailAddress();
	String getSupportEmailAddress();
	String getBuyItNowURL();
	boolean isAtLeastPartiallyEnabled();
	boolean isInstalled();
	String getEvalId();
	String getFreeId();
	void removeOldKeys();
}
