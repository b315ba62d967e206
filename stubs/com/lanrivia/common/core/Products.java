// Stand-in for the maker's product table and key parser (com.lanrivia.common.core), which no
// registry serves. It cannot check the maker's keys, so every key it parses is invalid and no
// product is enabled; stubs/README.md gives the key format.
package com.lanrivia.common.core;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public final class Products {

	public static final IProduct SHARED = new Product("SHARED", "Acme Shared", "1.0", null, null,
		"The parts that the Acme products share.");
	public static final IProduct RCP_DEVELOPER = new Product("RCPD", "Acme RCP Developer", "7.2", "RCPD_EVAL", null,
		"Tools for building rich client applications on the Eclipse platform.");
	public static final IProduct DESIGNER_WBPRO = new Product("WBPRO", "Acme Designer WBPro", "7.2", "WBPRO_EVAL", "WBPRO_FREE",
		"A visual designer for SWT, JFace and Swing user interfaces.");

	private static final IProduct[] ALL = { SHARED, RCP_DEVELOPER, DESIGNER_WBPRO };

	private Products() {
	}

	public static IProduct[] getAllProducts() {
		return ALL.clone();
	}

	/**
	 * Returns an ISerialNumber for "ID-S-digits", an IActivationKey for "ID-A-yyyyMMdd-code", or
	 * null for any other text. The product comes from the id, ignoring case.
	 */
	public static IProductKey newProductKey(String text) {
		String[] parts = text.trim().split("-");
		Product product = parts.length < 3 ? null : findProduct(parts[0]);
		if (product == null) return null;
		if (parts[1].equalsIgnoreCase("S") && parts[2].matches("[0-9]+")) return new SerialNumber(text.trim(), parts[0], product);
		if (!parts[1].equalsIgnoreCase("A") || parts.length < 4) return null;
		try {
			LocalDate expiration = LocalDate.parse(parts[2], DateTimeFormatter.BASIC_ISO_DATE);
			return new ActivationKey(text.trim(), parts[0], product, expiration);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	static Product findProduct(String id) {
		for (IProduct product : ALL) {
			if (((Product) product).id.equalsIgnoreCase(id)) return (Product) product;
		}
		return null;
	}

	static final class Product implements IProduct {
		final String id;
		private final String name, version, evalId, freeId, description;

		Product(String id, String name, String version, String evalId, String freeId, String description) {
			this.id = id;
			this.name = name;
			this.version = version;
			this.evalId = evalId;
			this.freeId = freeId;
			this.description = description;
		}

		public String getName() { return name; }
		public String getVersion() { return version; }
		public String getDescription() { return description; }
		public String getInfoEmailAddress() { return "info@acme.example"; }
		public String getSalesEmailAddress() { return "sales@acme.example"; }
		public String getSupportEmailAddress() { return "support@acme.example"; }
		public String getBuyItNowURL() { return "https://acme.example/buy/" + id.toLowerCase(); }
		public String getEvalId() { return evalId; }
		public String getFreeId() { return freeId; }
		public boolean isInstalled() { return true; }

		/** The licence check stays in force: no key the stand-in parses is valid. */
		public boolean isAtLeastPartiallyEnabled() {
			return false;
		}

		/** Drops this product's activation keys that expire before its newest one. */
		public void removeOldKeys() {
			ILicenseFile licenseFile = License.getLicenseFile();
			IActivationKey[] keys = licenseFile.getActivationKeys();
			Date newest = null;
			for (IActivationKey key : keys) {
				if (key.getProduct() == this && (newest == null || newest.before(key.getExpiration()))) newest = key.getExpiration();
			}
			for (IActivationKey key : keys) {
				if (key.getProduct() == this && key.getExpiration().before(newest)) licenseFile.remove(key);
			}
		}
	}

	abstract static class ProductKey implements IProductKey {
		private final String text, productId;
		private final IProduct product;

		ProductKey(String text, String productId, IProduct product) {
			this.text = text;
			this.productId = productId;
			this.product = product;
		}

		public String getText() { return text; }
		public IProduct getProduct() { return product; }
		public String getProductId() { return productId; }
		public Date getExpiration() { return null; }
		public int getDaysUntilExpiration() { return Integer.MAX_VALUE; }

		/** The stand-in cannot check the maker's keys, so it refuses every one. */
		public boolean isValid() {
			return false;
		}

		public boolean equals(Object other) {
			return other instanceof ProductKey && ((ProductKey) other).text.equals(text);
		}

		public int hashCode() {
			return text.hashCode();
		}

		public String toString() {
			return text;
		}
	}

	static final class SerialNumber extends ProductKey implements ISerialNumber {
		SerialNumber(String text, String productId, IProduct product) {
			super(text, productId, product);
		}
	}

	static final class ActivationKey extends ProductKey implements IActivationKey {
		private final LocalDate expiration;

		ActivationKey(String text, String productId, IProduct product, LocalDate expiration) {
			super(text, productId, product);
			this.expiration = expiration;
		}

		public Date getExpiration() {
			return Date.from(expiration.atStartOfDay(ZoneId.systemDefault()).toInstant());
		}

		public int getDaysUntilExpiration() {
			return (int) ChronoUnit.DAYS.between(LocalDate.now(), expiration);
		}
	}
}
