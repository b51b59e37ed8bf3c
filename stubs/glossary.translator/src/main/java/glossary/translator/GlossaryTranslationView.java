/*
 * Stand-in for an online machine-translation provider (see README): the view of the provider,
 * as a provider plug-in brings it.
 */
package glossary.translator;

import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.ui.external.ExternalTranslationView;

public class GlossaryTranslationView
    extends ExternalTranslationView
{
    public GlossaryTranslationView()
    {
        super(GlossaryPreferencePage.service(IExternalTranslationManager.class), GlossaryTranslationProvider.ID,
            GlossaryPreferencePage.ID);
    }
}
