// Stand-in for the maker's web activation (com.lanrivia.common.core): posts the registration
// request to the licence server named by lanrivia.license.server. A key line "key=<text>" in an
// answer would be added to the license file.
package com.lanrivia.common.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

class WebTransaction implements IWebTransaction {
	private final String request;
	private String errorMessage;
	private String message = "";
	private boolean instantActivation;

	WebTransaction(IProduct product, ISerialNumber serialNumber, boolean free) {
		String productId = ((Products.Product) product).id;
		if (serialNumber == null) productId = free ? product.getFreeId() : product.getEvalId();
		UserInfo userInfo = License.getUserInfo();
		request = "product=" + encode(productId)
			+ "&serial=" + encode(serialNumber == null ? "" : serialNumber.getText())
			+ "&machine=" + encode(Machines.getOneLocalCode().getText())
			+ "&name=" + encode(userInfo.getName())
			+ "&email=" + encode(userInfo.getEmailAddress());
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	public String getWebServerAddress() {
		return System.getProperty("lanrivia.license.server", "http://localhost:8765/activate");
	}

	public void process(IWebProgressMonitor monitor) {
		monitor.beginTask("Contacting " + getWebServerAddress(), 3);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(getWebServerAddress()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request.getBytes(StandardCharsets.UTF_8));
			}
			monitor.worked(1);
			if (monitor.isCanceled()) {
				errorMessage = "Cancelled";
				return;
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String answer = read(in);
			monitor.worked(1);
			if (status != HttpURLConnection.HTTP_OK) {
				errorMessage = answer.length() > 0 ? answer : "HTTP " + status;
				return;
			}
			message = answer;
			for (String line : answer.split("\r?\n")) {
				IProductKey key = line.startsWith("key=") ? Products.newProductKey(line.substring(4)) : null;
				if (key != null && License.getLicenseFile().add(key)) instantActivation = true;
			}
			if (instantActivation) License.getLicenseFile().saveContent();
			monitor.worked(1);
		} catch (IOException e) {
			errorMessage = "Cannot connect to " + getWebServerAddress() + ": " + e;
		} finally {
			monitor.done();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) return "";
		try (in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isInstantActivation() {
		return instantActivation;
	}

	public String getMessage() {
		return message;
	}
}
