/*
 * Shows the activation request the user must e-mail, the address to send it to, and a button that
 * passes a mailto link to OpenBrowserAction. Each time the page becomes visible, it picks the
 * product from the first page and rebuilds the request text. The product is the serial number's
 * product if there is one, otherwise the selected evaluation product, then the selected free
 * product, then Products.SHARED. getMailtoURL reads both product and the text field, so it depends
 * on setVisible having run first.
 */
package com.lanrivia.common.ui.wizard;

import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.core.ISerialNumber;
import com.lanrivia.common.core.License;
import com.lanrivia.common.core.Machines;
import com.lanrivia.common.core.Products;
import com.lanrivia.common.core.UserInfo;
import com.lanrivia.common.ui.action.OpenBrowserAction;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Registration by e-mail: the request to send and the address to send it to, filled in from the
 * first page each time this page is shown.
 */
public class ActivationWizardEmailPage extends WizardPage
{
	private final ActivationWizardFirstPage firstPage;
	private Label addressLabel;
	private Text  requestField;
	/**
	 * Set in setVisible and null until the page is first shown; the send button reads it.
	 */
	private IProduct product;

	public ActivationWizardEmailPage(ActivationWizardFirstPage firstPage)
	{
		super("emailPage");
		this.firstPage = firstPage;
		setTitle        ("Registration by Email");
		setDescription  ("Send the registration request below by email; the activation key will be sent back to you.");
	}

	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
			container.setLayout(new GridLayout());
		setControl(container);

		addressLabel = new Label(container, SWT.NONE);
			addressLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Read-only but selectable, so the user can copy the request without editing it.
		requestField = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			requestField.setLayoutData(new GridData(GridData.FILL_BOTH));
		Button sendButton = new Button(container, SWT.PUSH);
			sendButton.setText("Send Email...");
			sendButton.addListener(SWT.Selection, e -> new OpenBrowserAction(product, "Send Email", getMailtoURL()).run());
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			ISerialNumber serialNumber = firstPage.getSerialNumber();
			// For example, with no serial number and a selected evaluation product, the product is
			// that evaluation product; with nothing chosen, it is Products.SHARED.
			product = serialNumber != null ? serialNumber.getProduct()
				: firstPage.getSelectedEvalProduct() != null ? firstPage.getSelectedEvalProduct()
				: firstPage.getSelectedFreeProduct() != null ? firstPage.getSelectedFreeProduct() : Products.SHARED;
			addressLabel.setText("Please send this request to " + product.getSalesEmailAddress() + ":");
			// Rebuilt on every showing, so changes made on earlier pages appear in the request.
			requestField.setText(getRequestText(serialNumber));
		}
		super.setVisible(visible);
	}

	private String getRequestText(ISerialNumber serialNumber)
	{
		UserInfo userInfo = License.getUserInfo();
		// If both an evaluation product and a free product are selected, the evaluation label
		// wins.
		String edition = firstPage.getSelectedEvalProduct() != null ? " (evaluation)"
			: firstPage.getSelectedFreeProduct() != null ? " (free)" : "";
		// One field per line; getMailtoURL turns these line breaks into %0A.
		return "Product: " + product.getName() + " " + product.getVersion() + edition
			+ "\nSerial Number: " + (serialNumber != null ? serialNumber.getText() : "")
			+ "\nMachine Code: " + Machines.getOneLocalCode().getText()
			+ "\nName: " + userInfo.getName()
			+ "\nEmail: " + userInfo.getEmailAddress();
	}

	String getMailtoURL()
	{
		// Newlines become %0A, so the body keeps its line structure in the mail client.
		return "mailto:" + product.getSalesEmailAddress() + "?Subject=" + product.getName()
			+ " Activation Request&Body=" + requestField.getText().replace("\n", "%0A");
	}
}
