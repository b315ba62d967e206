/*
 * Builds and runs the first page of an activation wizard. The user types a serial number and/or
 * activation key, or picks a product to evaluate or use free, then chooses web or email
 * registration and edits the proxy host and port. An edit to either key field runs
 * enteringProductKey, which parses both fields, checks them, records a valid serial number in the
 * license file, and sets the page's error message and completeness. Choosing a product radio
 * clears both fields and marks the page complete, so the selected eval product, free product and
 * key fields act as mutually exclusive shared state. The wizard reads the results through the
 * public getters, and saveContent writes valid keys to the license file and the proxy settings to
 * both system properties and the license file; createControl must run before any handler or getter
 * that touches the widgets.
 */
package com.lanrivia.common.ui.wizard;

import com.lanrivia.common.core.IActivationKey;
import com.lanrivia.common.core.ILicenseFile;
import com.lanrivia.common.core.IProduct;
import com.lanrivia.common.core.IProductKey;
import com.lanrivia.common.core.ISerialNumber;
import com.lanrivia.common.core.License;
import com.lanrivia.common.core.Machines;
import com.lanrivia.common.core.Products;
import com.lanrivia.common.ui.support.ISupport;
import com.swtdesigner.SWTResourceManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A JFace wizard page; the wizard reads the user's choices through its getters and calls
 * saveContent to persist them.
 */
public class ActivationWizardFirstPage extends WizardPage {
    /**
     * System property names for the HTTP proxy; each is also stored in the license file by
     * setSystemProperty, and getSystemProperty reads it back from there when the system property
     * is absent.
     */
    private static final String PROXY_SET = "http.proxySet";
    private static final String PROXY_HOST = "http.proxyHost";
    private static final String PROXY_PORT = "http.proxyPort";
    
    /**
     * Products that sortProducts puts ahead of all others, in this array's order; every other
     * product follows, ordered by name.
     */
    private static final IProduct[] FIRST_PRODUCTS = new IProduct[] {
        Products.RCP_DEVELOPER,
        Products.DESIGNER_WBPRO,
    };
    /**
     * May be null; getEvalAndFreeProducts then offers every known product instead of the ones this
     * object lists for activation.
     */
    private ISupport support;
    private Combo serialNumberField;
    private Text activationKeyField;
    private Label proxyGroupLabel;
    private Label proxyHostLabel;
    private Label proxyPortLabel;
    private Text proxyHostField;
    private Text proxyPortField;
    private Label modifyUserInfoLabel;
    private Button modifyUserInfoCheckbox;
    /**
     * Every eval and free radio button made by addEvalProducts and addFreeProducts, kept so
     * enteringProductKey can unselect them all when the user starts typing a key.
     */
    private List productRadioButtons = new ArrayList();
    /**
     * At most one of selectedEvalProduct and selectedFreeProduct is non-null: each selection
     * handler nulls the other, and enteringProductKey nulls both.
     */
    private IProduct selectedEvalProduct;
    private IProduct selectedFreeProduct;
    /**
     * Set only by webRegistrationSelected; it starts false to match the web radio button, which is
     * selected by default.
     */
    private boolean emailRegistration = false;
    /**
     * Lazily filled cache of all products in display order, shared by every instance of the page;
     * see getSortedProducts.
     */
    private static IProduct[] sortedProducts;

    /**
     * Create the wizard page.
     */
    public ActivationWizardFirstPage(ISupport support) {
        super("wizardPage");
        this.support = support;
        setTitle("Product Activation");
        setDescription("Enter your serial number and/or activation key, or select a product to evaluate, then click the 'Next' button.");
    }

    /**
     * Create contents of the wizard page.
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        // Three columns: the product list, a vertical separator and the registration panel sit
        // side by side in them, while the introduction and the key panel span all three.
        gridLayout.numColumns = 3;
        gridLayout.marginRight = 10;
        container.setLayout(gridLayout);
        setControl(container);

        Label introductionLabel = new Label(container, SWT.NONE);
        GridData introductionData = new GridData();
        introductionData.horizontalSpan = 3;
        introductionLabel.setLayoutData(introductionData);
        introductionLabel.setText("Google products must be registered and activated before they can be used.\n\nOnce you receive an Activation Key to unlock the product, please enter it below and click Next.\nIf you have purchased a product and received a Serial Number, please enter it below and click Next.\nIf you have not yet received an Activation Key or would like to receive a new key, leave that field blank.\nIf you would like to evaluate a product, select the appropriate radio button below and click Next.\n\nNote that Activation Keys are machine-specific and each machine must be activated separately.\nIf your support has expired or you have any probelms activating, choose the 'By email' option below.");

        Label introductionSpacer = new Label(container, SWT.NONE);
        GridData spacerData = new GridData();
        spacerData.horizontalSpan = 3;
        introductionSpacer.setLayoutData(spacerData);

        Composite keyPanel = new Composite(container, SWT.NONE);
        GridData keyPanelData = new GridData(GridData.FILL_HORIZONTAL);
        keyPanelData.horizontalSpan = 3;
        keyPanel.setLayoutData(keyPanelData);
        GridLayout keyPanelLayout = new GridLayout();
        keyPanelLayout.marginWidth = 0;
        keyPanelLayout.marginHeight = 0;
        keyPanelLayout.numColumns = 2;
        keyPanel.setLayout(keyPanelLayout);
        
        Label enterYourSerialLabel = new Label(keyPanel, SWT.NONE);
        enterYourSerialLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
        GridData enterYourSerialData = new GridData();
        enterYourSerialData.horizontalSpan = 2;
        enterYourSerialLabel.setLayoutData(enterYourSerialData);
        enterYourSerialLabel.setText("Enter your serial number and/or activation key:");

        Label serialNumberLabel = new Label(keyPanel, SWT.NONE);
        GridData serialNumberData = new GridData();
        serialNumberData.horizontalIndent = 15;
        serialNumberLabel.setLayoutData(serialNumberData);
        serialNumberLabel.setText("Serial Number:");

        // A combo box, so a stored serial number can be picked from the list or a new one typed.
        serialNumberField = new Combo(keyPanel, SWT.NONE);
        serialNumberField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        serialNumberField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // This runs before validation so that a key it fills into activationKeyField is
                // already present when enteringProductKey checks the pair.
                showMatchingActivationKey();
                enteringProductKey(serialNumberField.getText().length() > 0);
            }
        });
        // Only valid serial numbers already in the license file are offered in the list; any other
        // text can still be typed.
        ISerialNumber[] allSerialNumbers = License.getLicenseFile().getSerialNumbers();
        for (int i=0; i<allSerialNumbers.length; i++) {
            ISerialNumber serialNumber = allSerialNumbers[i];
            if (serialNumber.isValid()) serialNumberField.add(serialNumber.getText());
        }

        Label activationKeyLabel = new Label(keyPanel, SWT.NONE);
        GridData activationKeyData = new GridData();
        activationKeyData.horizontalIndent = 15;
        activationKeyLabel.setLayoutData(activationKeyData);
        activationKeyLabel.setText("Activation Key:");

        activationKeyField = new Text(keyPanel, SWT.BORDER);
        activationKeyField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        activationKeyField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Unlike the serial listener, this one does no key lookup, so typing an activation
                // key never changes the serial number field.
                enteringProductKey(activationKeyField.getText().length() > 0);
            }
        });

        // Only installed products with an eval or free id reach here; with none, the product
        // column and separator are skipped and the register panel widens to all three columns.
        IProduct[] evalAndFreeProducts = getEvalAndFreeProducts();
        if (evalAndFreeProducts.length > 0) {
        
            Composite productPanel = new Composite(container, SWT.NONE);
            productPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
            GridLayout productPanelLayout = new GridLayout();
            productPanelLayout.marginWidth = 0;
            productPanelLayout.marginHeight = 0;
            productPanel.setLayout(productPanelLayout);
    
            new Label(productPanel, SWT.NONE);
            
            Label evalLabel = new Label(productPanel, SWT.NONE);
            evalLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
            GridData evalLabelData = new GridData();
            evalLabel.setLayoutData(evalLabelData);
            evalLabel.setText("OR select a product to evaluate:");
            // A product with both ids gets two buttons, one under each heading; a heading with no
            // buttons under it is hidden.
            if (!addEvalProducts(productPanel, evalAndFreeProducts)) evalLabel.setVisible(false);
            
            new Label(productPanel, SWT.NONE);
            
            Label freeLabel = new Label(productPanel, SWT.NONE);
            freeLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
            GridData freeLabelData = new GridData();
            freeLabel.setLayoutData(freeLabelData);
            freeLabel.setText("OR select a free product:");
            if (!addFreeProducts(productPanel, evalAndFreeProducts)) freeLabel.setVisible(false);
            
            Label separatorLabel = new Label(container, SWT.SEPARATOR);
            separatorLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL));
            separatorLabel.setText("Label");
            
        }
        
        Composite registerPanel = new Composite(container, SWT.NONE);
        GridData registerPanelData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        // Example: with two offerable products the panel takes the third column beside the
        // separator; with zero products it spans 3 and fills the row alone.
        registerPanelData.horizontalSpan = evalAndFreeProducts.length > 0 ? 1 : 3;
        registerPanel.setLayoutData(registerPanelData);
        GridLayout registerPanelLayout = new GridLayout();
        registerPanelLayout.marginWidth = 0;
        registerPanelLayout.marginHeight = 0;
        registerPanelLayout.numColumns = 2;
        registerPanel.setLayout(registerPanelLayout);

        Label howToRegisterSpacer = new Label(registerPanel, SWT.NONE);
        GridData howToRegisterSpacerData = new GridData();
        howToRegisterSpacerData.horizontalSpan = 2;
        howToRegisterSpacer.setLayoutData(howToRegisterSpacerData);

        Label howToRegisterLabel = new Label(registerPanel, SWT.NONE);
        howToRegisterLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
        GridData howToRegisterData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        howToRegisterData.horizontalSpan = 2;
        howToRegisterLabel.setLayoutData(howToRegisterData);
        howToRegisterLabel.setText("How would you like to register (if your support has \nexpired, you must use the 'By email' option)?");

        Button webRegistrationRadioButton = new Button(registerPanel, SWT.RADIO);
        // Web starts selected, matching emailRegistration's initial false and leaving the proxy
        // controls enabled.
        webRegistrationRadioButton.setSelection(true);
        GridData webRegistrationData = new GridData();
        webRegistrationData.horizontalSpan = 2;
        webRegistrationData.horizontalIndent = 15;
        webRegistrationRadioButton.setLayoutData(webRegistrationData);
        webRegistrationRadioButton.setText("Directly over the web");
        webRegistrationRadioButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                webRegistrationSelected(true);
            }
        });

        Button emailRegistrationRadioButton = new Button(registerPanel, SWT.RADIO);
        emailRegistrationRadioButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                webRegistrationSelected(false);
            }
        });
        GridData emailRegistrationData = new GridData();
        emailRegistrationData.horizontalSpan = 2;
        emailRegistrationData.horizontalIndent = 15;
        emailRegistrationRadioButton.setLayoutData(emailRegistrationData);
        emailRegistrationRadioButton.setText("By email (may take up to 24 hours)");

        Label proxyGroupSpacer = new Label(registerPanel, SWT.NONE);
        GridData proxyGroupSpacerData = new GridData();
        proxyGroupSpacerData.horizontalSpan = 2;
        proxyGroupSpacer.setLayoutData(proxyGroupSpacerData);

        proxyGroupLabel = new Label(registerPanel, SWT.NONE);
        GridData proxyGroupData = new GridData();
        proxyGroupData.horizontalSpan = 2;
        proxyGroupData.horizontalIndent = 15;
        proxyGroupLabel.setLayoutData(proxyGroupData);
        proxyGroupLabel.setText("If you use an HTTP proxy service to access the web,\nthen please check your proxy settings:");

        proxyHostLabel = new Label(registerPanel, SWT.NONE);
        GridData proxyHostLabelData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        proxyHostLabelData.horizontalIndent = 15;
        proxyHostLabel.setLayoutData(proxyHostLabelData);
        proxyHostLabel.setText("Host:");

        proxyHostField = new Text(registerPanel, SWT.BORDER);
        proxyHostField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Prefilled from the running JVM's system properties, falling back to the value saved in
        // the license file.
        proxyHostField.setText(getSystemProperty(PROXY_HOST));

        proxyPortLabel = new Label(registerPanel, SWT.NONE);
        GridData proxyPortLabelData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        proxyPortLabelData.horizontalIndent = 15;
        proxyPortLabel.setLayoutData(proxyPortLabelData);
        proxyPortLabel.setText("Port:");

        proxyPortField = new Text(registerPanel, SWT.BORDER);
        proxyPortField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        proxyPortField.setText(getSystemProperty(PROXY_PORT));
        
        Label machineCode = new Label(registerPanel, SWT.NONE);
        GridData machineCodeData = new GridData();
        machineCodeData.horizontalSpan = 2;
        machineCodeData.horizontalAlignment = SWT.RIGHT;
        machineCode.setLayoutData(machineCodeData);
        machineCode.setText(Machines.getOneLocalCode().getText());

        // The checkbox exists only when a user name is stored; showUserInfoPage skips the user
        // info page when a name is stored and this box is left unchecked.
        if (hasUserEnteredInfo()) {
            modifyUserInfoLabel = new Label(registerPanel, SWT.NONE);
            modifyUserInfoLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
            GridData modifyUserInfoLabelData = new GridData();
            modifyUserInfoLabelData.horizontalSpan = 2;
            modifyUserInfoLabel.setLayoutData(modifyUserInfoLabelData);
            modifyUserInfoLabel.setText("Do you want to");

            modifyUserInfoCheckbox = new Button(registerPanel, SWT.CHECK);
            GridData modifyUserInfoCheckboxData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            modifyUserInfoCheckboxData.horizontalSpan = 2;
            modifyUserInfoCheckboxData.horizontalIndent = 15;
            modifyUserInfoCheckbox.setLayoutData(modifyUserInfoCheckboxData);
            modifyUserInfoCheckbox.setText("Modify your personal information?");
        }
        
        // The page starts incomplete; only a valid key or a product selection makes it complete.
        setPageComplete(false);
     }

    /**
     * Adds one radio button per product that has an eval id, with its description wrapped at 50
     * characters as a tooltip; returns false when no product qualifies, so the caller can hide the
     * heading.
     */
    private boolean addEvalProducts(Composite productPanel, IProduct[] evalAndFreeProducts) {
        boolean atLeastOne = false;
        for (int i=0;i<evalAndFreeProducts.length;i++) {
            final IProduct product = evalAndFreeProducts[i];
            if (product.getEvalId() != null) {
                final Button radioButton = new Button(productPanel, SWT.RADIO);
                GridData radioButtonData = new GridData();
                radioButtonData.horizontalIndent = 15;
                radioButton.setLayoutData(radioButtonData);
                radioButton.setText(product.getName());
                radioButton.setToolTipText(wrapText(product.getDescription(), 50));
                radioButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        evalSelected(radioButton, product);
                    }
                    // Double-click or Enter on the button is handled the same as a plain
                    // selection.
                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }
                });
                productRadioButtons.add(radioButton);
                atLeastOne = true;
            }
        }
        return atLeastOne;
    }

    /**
     * Works like addEvalProducts but is keyed on the free id and adds a suffix to the label; these
     * buttons share the panel with the eval buttons, so SWT makes all of them one exclusive radio
     * group.
     */
    private boolean addFreeProducts(Composite productPanel, IProduct[] evalAndFreeProducts) {
        boolean atLeastOne = false;
        for (int i=0;i<evalAndFreeProducts.length;i++) {
            final IProduct product = evalAndFreeProducts[i];
            if (product.getFreeId() != null) {
                final Button radioButton = new Button(productPanel, SWT.RADIO);
                GridData radioButtonData = new GridData();
                radioButtonData.horizontalIndent = 15;
                radioButton.setLayoutData(radioButtonData);
                radioButton.setText(product.getName() + " (limited functionality)");
                radioButton.setToolTipText(wrapText(product.getDescription(), 50));
                radioButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        freeSelected(radioButton, product);
                    }
                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }
                });
                productRadioButtons.add(radioButton);
                atLeastOne = true;
            }
        }
        return atLeastOne;
    }

    /**
     * Products come from the support object when it is present, sorted in place, or otherwise from
     * the static sorted cache; the local array hides the static field of the same name.
     */
    private IProduct[] getEvalAndFreeProducts() {
        IProduct[] sortedProducts;
        if (support == null) sortedProducts = getSortedProducts();
        else {
            sortedProducts = support.getProductsToActivate();
            sortProducts(sortedProducts);
        }
        Collection filteredProducts = new ArrayList();
        for (int i=0;i<sortedProducts.length;i++) {
            IProduct product = sortedProducts[i];
            // A product is kept only when it is installed and has at least one of the eval or free
            // ids.
            if (product.isInstalled() && (product.getEvalId() != null || product.getFreeId() != null)) {
                filteredProducts.add(product);
            }
        }
        return (IProduct[]) filteredProducts.toArray(new IProduct[filteredProducts.size()]);
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Moves the cursor to the serial number field each time the page is shown.
        if (visible) serialNumberField.setFocus();
    }
    
    /**
     * Central validation, run by both key fields' listeners; textEntered tells whether the field
     * that changed is now non-empty.
     */
    private void enteringProductKey(boolean textEntered) {
        if (selectedEvalProduct != null || selectedFreeProduct != null) {
            // Clearing a field while a product is chosen must not undo that choice: evalSelected
            // and freeSelected empty both fields, which fires these listeners with textEntered
            // false, and this return keeps the selection and the page completeness those handlers
            // set.
            if (!textEntered) return;
            for (Iterator iter = productRadioButtons.iterator();iter.hasNext();) {
                ((Button) iter.next()).setSelection(false);
            }
            selectedEvalProduct = null;
            selectedFreeProduct = null;
        }
        
        // Each getter checks both fields, so a key of either kind is recognized whichever field it
        // was typed into.
        ISerialNumber serialNumber = getSerialNumber();
        IActivationKey activationKey = getActivationKey();
        if (serialNumber == null && activationKey == null) {
            setErrorMessage(null);
            setPageComplete(false); // let the user know that the page is not complete until a key is typed
            return;
        }
        if (serialNumber != null) {
            if (!serialNumber.isValid()) {
                setErrorMessage("Invalid serial number");
                setPageComplete(false);
                return;
            }
            // save the serial number right away if it looks good
            License.getLicenseFile().add(serialNumber);
            // The products are compared by identity, so a pair for different products fails here
            // even if each key is valid on its own.
            if (activationKey != null && activationKey.getProduct() != serialNumber.getProduct()) {
                setErrorMessage("Serial number and activation key are for different products");
                setPageComplete(false);
                return;
            }
        }
        if (activationKey != null && !activationKey.isValid()) {
            int daysLeft = activationKey.getDaysUntilExpiration();
            // Example: -10 days gives the expired message; 0 or above, or -800 or below, falls
            // through to the generic invalid message.
            if (daysLeft < 0 && daysLeft > -800) {
                setErrorMessage("Activation key has expired or is for an earlier version of " + activationKey.getProduct().getName());
                setPageComplete(false);
                return;
            }
            setErrorMessage("Invalid serial number or activation key");
            setPageComplete(false);
            return;
        }
        setErrorMessage(null);
        setPageComplete(true); // at least a serial number is typed and it looks ok
    }

    /**
     * This fills the activation key field with the stored valid key whose product id matches the
     * serial number, ignoring case. When several match, the one with the latest expiration wins.
     * Setting activationKeyField fires its own modify listener.
     */
    private void showMatchingActivationKey() {
        // Parses only the serial field; if that text is not a valid serial number, nothing is
        // filled in.
        IProductKey key = Products.newProductKey(serialNumberField.getText());
        if (!(key instanceof ISerialNumber)) return;
        ISerialNumber serialNumber = (ISerialNumber) key;
        if (!serialNumber.isValid()) return;
        // now try to find an activation key for this product
        String productId = serialNumber.getProductId();
        // but first, skip if the activation key field already holds a key for this product
        if (activationKeyField.getText().startsWith(productId + "-")) return;
        IActivationKey bestKey = null;
        IActivationKey[] allKeys = License.getLicenseFile().getActivationKeys();
        for (int i=0; i<allKeys.length; i++) {
            IActivationKey eachKey = allKeys[i];
            // A key matches when it has the same product id, ignoring case, and is valid. The
            // strict before test means that among keys with equal expiration, the first one in the
            // file wins; for example, of keys expiring 30 and 90 days out, the 90-day key is
            // chosen.
            if (eachKey.getProductId().equalsIgnoreCase(productId) && eachKey.isValid() && (bestKey == null || bestKey.getExpiration().before(eachKey.getExpiration()))) bestKey = eachKey;
        }
        // The listener this fires runs enteringProductKey once before the serial listener makes
        // its own call, with the serial field already holding its new text.
        if (bestKey != null) activationKeyField.setText(bestKey.getText());
    }

    final void evalSelected(final Button radioButton, final IProduct product) {
        // The product is stored before the fields are cleared, so the listeners fired by
        // setText("") see a selection and return early in enteringProductKey.
        selectedEvalProduct = product;
        selectedFreeProduct = null;
        serialNumberField.setText("");
        activationKeyField.setText("");
        setErrorMessage(null);
        setPageComplete(true); // an eval or free product is selected
    }

    final void freeSelected(final Button radioButton, final IProduct product) {
        selectedEvalProduct = null;
        selectedFreeProduct = product;
        serialNumberField.setText("");
        activationKeyField.setText("");
        setErrorMessage(null);
        setPageComplete(true); // an eval or free product is selected
    }


    /**
     * A value of true means web registration; choosing email disables the proxy labels and fields,
     * and choosing web enables them again.
     */
    final void webRegistrationSelected(boolean value) {
        this.emailRegistration = !value;
        proxyGroupLabel.setEnabled(value);
        proxyHostLabel.setEnabled(value);
        proxyPortLabel.setEnabled(value);
        proxyHostField.setEnabled(value);
        proxyPortField.setEnabled(value);
    }
    
    /**
     * Tries the serial field first, then the activation key field; returns null when neither
     * parses as a serial number.
     */
    public ISerialNumber getSerialNumber() {
        IProductKey key = Products.newProductKey(serialNumberField.getText());
        if (key instanceof ISerialNumber) return (ISerialNumber) key;
        key = Products.newProductKey(activationKeyField.getText());
        if (key instanceof ISerialNumber) return (ISerialNumber) key;
        return null;
    }
    /**
     * Mirrors getSerialNumber, with the field order swapped.
     */
    public IActivationKey getActivationKey() {
        IProductKey key = Products.newProductKey(activationKeyField.getText());
        if (key instanceof IActivationKey) return (IActivationKey) key;
        key = Products.newProductKey(serialNumberField.getText());
        if (key instanceof IActivationKey) return (IActivationKey) key;
        return null;
    }
    public IProduct getSelectedEvalProduct() {
        return selectedEvalProduct;
    }
    public IProduct getSelectedFreeProduct() {
        return selectedFreeProduct;
    }
    public boolean isEmailRegistration() {
        return emailRegistration;
    }
    /**
     * The text is trimmed, so whitespace-only input counts as empty in saveContent.
     */
    public String getProxyHost() {
        return proxyHostField.getText().trim();
    }
    public String getProxyPort() {
        return proxyPortField.getText().trim();
    }
    /**
     * Returns false only when a user name is stored and the modify checkbox is absent or
     * unchecked.
     */
    public boolean showUserInfoPage() {
        if (hasUserEnteredInfo() && (modifyUserInfoCheckbox == null || !modifyUserInfoCheckbox.getSelection())) return false;
        return true;
    }
    /**
     * Stored user info counts as entered when its name is non-empty.
     */
    private static boolean hasUserEnteredInfo() {
        if (License.getUserInfo().getName().length() > 0) return true;
        return false;
    }
    
    /**
     * Greedy word wrap that joins lines with PrintWriter's line separator. Leading whitespace on
     * each line is dropped, a word longer than lineLen is cut at lineLen, and null gives "".
     */
    public static String wrapText(String text, int lineLen) {
        if (text == null) return "";
        int len = text.length();
        int start = 0;
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        while (start < len) {
            while (start < len && Character.isWhitespace(text.charAt(start))) start++; // skip over whitespace at beginning of line
            if (start >= len) {
                // already found the end of the string
                start = len;
                break;
            }
            // Example: "The quick brown fox" with lineLen 10: end=10 lands on 'b', backs up to the
            // space at 9, and the trim leaves end 9, giving "The quick". The next line starts past
            // the space at 10, and since 20 is past the length 19, it takes "brown fox".
            int end = start + lineLen;
            if (end < len) {
                // see if it needs to be wrapped
                while (end > start && !Character.isWhitespace(text.charAt(end))) end--;
                // Hard break when the whole window from start holds no whitespace.
                if (end <= start) end = start + lineLen; // no white space found on the line
                else {
                    end--; // shift back if white space was found
                    while (end > start && Character.isWhitespace(text.charAt(end))) end--; // skip over whitespace
                    end++; // add one char for substring
                }
            } else end = len;
            // A line separator goes only between lines, never before the first one.
            if (stringWriter.getBuffer().length() > 0) writer.println();
            writer.print(text.substring(start, end));
            start = end;
        }
        return stringWriter.toString();
    }
    
    /**
     * Sorts a copy of the array returned by Products.getAllProducts and caches it; later calls
     * return that same cached array.
     */
    private static IProduct[] getSortedProducts() {
        if (sortedProducts != null) return sortedProducts;
        IProduct[] allProducts = Products.getAllProducts();
        sortedProducts = new IProduct[allProducts.length];
        System.arraycopy(allProducts, 0, sortedProducts, 0, allProducts.length);
        sortProducts(sortedProducts);
        return sortedProducts;
    }
    /**
     * Products are compared by identity against FIRST_PRODUCTS in array order, and the rest are
     * ordered by name. For example, if o1 is not in the list and o2 is its second entry, the loop
     * reaches o2 and returns 1, placing o2 first.
     */
    private static void sortProducts(IProduct[] products) {
        Arrays.sort(products, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 == o2) return 0;
                for (int i=0;i<FIRST_PRODUCTS.length;i++) {
                    IProduct first = FIRST_PRODUCTS[i];
                    if (o1 == first) return -1;
                    if (o2 == first) return 1;
                }
                return ((IProduct) o1).getName().compareTo(((IProduct) o2).getName());
            }
        });
    }
    /**
     * The license file is written only when one of these adds reports a change; the proxy settings
     * are saved on every call.
     */
    public void saveContent() {
        ILicenseFile licenseFile = License.getLicenseFile();
        boolean licenseFileModified = false;
        ISerialNumber serialNumber= getSerialNumber();
        if (serialNumber != null && serialNumber.isValid()) {
            if (licenseFile.add(serialNumber)) licenseFileModified = true;
        }
        IActivationKey activationKey = getActivationKey();
        if (activationKey != null && activationKey.isValid()) {
            if (licenseFile.add(activationKey)) {
                // An activation key that was newly added also triggers removeOldKeys on its
                // product.
                activationKey.getProduct().removeOldKeys();
                licenseFileModified = true;
            }
        }
        if (licenseFileModified) {
            licenseFile.saveContent();
        }

        // Now save the proxy settings
        boolean proxyIsSet = getProxyHost().length() > 0;
        // http.proxySet is set to "true" only when a host is entered; otherwise null removes it.
        setSystemProperty(PROXY_SET, proxyIsSet ? "true" : null);
        setSystemProperty(PROXY_HOST, getProxyHost());
        setSystemProperty(PROXY_PORT, getProxyPort());
    }
    /**
     * A system property takes precedence; the license file value is the fallback, which is also
     * used when the property is missing or not a String.
     */
    private static String getSystemProperty(String key) {
        Object value = System.getProperties().get(key);
        if (value instanceof String) return (String) value;
        return License.getLicenseFile().getValue(key);
    }
    /**
     * An empty or null value removes the system property, but the value, null included, is always
     * passed on to the license file.
     */
    private static void setSystemProperty(String key, String value) {
        Properties properties = System.getProperties();
        if (value != null && value.length() > 0) properties.setProperty(key, value);
        else properties.remove(key);
        License.getLicenseFile().putValue(key, value);
    }
    
}
