/*
 * Edits the name and e-mail address held in the shared License user info. The fields start from
 * the stored values, and saveContent writes the trimmed text back. The page counts as complete,
 * which enables Next, only while the name contains a non-blank character; the e-mail address may
 * stay empty. saveContent reads the text fields, so createControl must have run first.
 */
package com.lanrivia.common.ui.wizard;

import com.lanrivia.common.core.License;
import com.lanrivia.common.core.UserInfo;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The personal information sent with a registration. Complete once a name is entered.
 */
public class ActivationWizardUserInfoPage extends WizardPage
{
	private Text nameField;
	private Text emailField;

	public ActivationWizardUserInfoPage()
	{
		super("userInfoPage");
		setTitle        ("Personal Information");
		setDescription  ("Enter your name and e-mail address, then click the 'Next' button.");
	}

	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
			container.setLayout(new GridLayout(2, false));
		setControl(container);

		UserInfo userInfo = License.getUserInfo();
		new Label(container, SWT.NONE).setText("Name:");
		nameField = new Text(container, SWT.BORDER);
			nameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			nameField.setText(userInfo.getName());
			// Rechecked on every edit, so a name made only of spaces keeps Next disabled.
			nameField.addModifyListener(e -> setPageComplete(nameField.getText().trim().length() > 0));
		new Label(container, SWT.NONE).setText("E-mail Address:");
		emailField = new Text(container, SWT.BORDER);
			emailField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			emailField.setText(userInfo.getEmailAddress());
		// Sets the initial state from the stored name, because the listener was added after
		// setText and fires only on later edits.
		setPageComplete(nameField.getText().trim().length() > 0);
	}

	public void saveContent()
	{
		UserInfo userInfo = License.getUserInfo();
		userInfo.setName(nameField.getText().trim());
		userInfo.setEmailAddress(emailField.getText().trim());
	}
}
