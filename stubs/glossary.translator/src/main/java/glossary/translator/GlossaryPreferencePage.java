/*
 * Stand-in for an online machine-translation provider (see README): the preference page of the
 * provider, as a provider plug-in brings it.
 */
package glossary.translator;

import com.e1c.langtool.external.cache.ITranslationCacheManager;
import com.e1c.langtool.ui.external.AbstractTranslationPreferencePage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class GlossaryPreferencePage
    extends AbstractTranslationPreferencePage
{
    public static final String ID = "glossary.translator.preferences"; //$NON-NLS-1$
    public static final String ACCESS_KEY = "accessKey"; //$NON-NLS-1$

    private Text accessKey;

    public GlossaryPreferencePage()
    {
        super(service(ITranslationCacheManager.class), GlossaryTranslationProvider.ID);
    }

    static <T> T service(Class<T> type)
    {
        BundleContext context = FrameworkUtil.getBundle(GlossaryPreferencePage.class).getBundleContext();
        return context.getService(context.getServiceReference(type));
    }

    @Override
    public void init(IWorkbench workbench)
    {
        setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "glossary.translator")); //$NON-NLS-1$
    }

    @Override
    protected void createAccessKeyGroup(Composite parent)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout(3, false));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText("Access key"); //$NON-NLS-1$
        new Label(group, SWT.NONE).setText("Access key:"); //$NON-NLS-1$
        accessKey = new Text(group, SWT.BORDER);
        accessKey.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        accessKey.addModifyListener(e -> isApiKeyValueChanged = true);
        createCheckAccessKeyButton(group);
        createGetAccessKeyLink(group);
    }

    @Override
    protected String getAccessKey()
    {
        return accessKey.getText();
    }

    @Override
    protected boolean checkAccessKey(String key)
    {
        return GlossaryTranslationProvider.checkAccessKey(key);
    }

    @Override
    protected void reloadView()
    {
        // The glossary view reads no setting of this page.
    }

    @Override
    protected SelectionListener createLinkSelectionListener()
    {
        return new SelectionAdapter()
        {
        };
    }

    @Override
    protected void initializeValues()
    {
        accessKey.setText(getPreferenceStore().getString(ACCESS_KEY));
        isApiKeyValueChanged = false;
    }

    @Override
    protected void storeValues()
    {
        IPreferenceStore store = getPreferenceStore();
        store.setValue(ACCESS_KEY, accessKey.getText());
    }
}
