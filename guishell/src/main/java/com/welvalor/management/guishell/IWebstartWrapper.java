package com.welvalor.management.guishell;

import java.net.URL;

/** This class returns the base pan manager gui url loacation */
public interface IWebstartWrapper {
	/**
	 * Returns the base WebStart resource/downloads URL for this pan manager gui. The URL includes sever ip address, port, and applet context. For exampple:  http://203.0.113.8:8080/pmwebstart<br>
	 * @throws Exception
	 * @return URL
	 */
	URL getCodeBase() throws Exception;
}
