// Stand-in for the maker's core API (com.lanrivia.common.core), which no registry serves.
package com.lanrivia.common.core;

public interface IWebTransaction {
	String getWebServerAddress();
	void process(IWebProgressMonitor monitor);
	String getErrorMessage();
	boolean isInstantActivation();
	String getMessage();
}
