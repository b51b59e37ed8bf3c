/*
 * Counts each selection handed to this collector and, when the selection is structured and its
 * first element yields a translation source, hands that source to the inherited collectSource.
 * Otherwise it returns null. Its three dependencies come from the plug-in's injector when an
 * instance is made, so the plug-in must already be active then.
 */
package com.e1c.langtool.ui.tests;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.ui.collector.BaseDelegatedSelectionCollector;
import com.e1c.langtool.ui.collector.FeatureValueCollectingResult;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A collector contributed for the Project Explorer by fragment.xml; it counts its calls.
 */
public class ProjectExplorerCollector
    extends BaseDelegatedSelectionCollector
{
    /**
     * Static, so the count covers every instance. Tests read it to see whether a selection reached
     * this collector, and a call is counted even when it yields no result.
     */
    static final AtomicInteger CALLS = new AtomicInteger();

    public ProjectExplorerCollector()
    {
        super(UiPlugin.getDefault().getInjector().getInstance(ITranslatingProjectManager.class),
            UiPlugin.getDefault().getInjector().getInstance(IFeatureValueCollectingService.class),
            UiPlugin.getDefault().getInjector().getInstance(ITranslationStorageManager.class));
    }

    @Override
    public FeatureValueCollectingResult collectSelection(IWorkbenchPart part, ISelection selection,
        ICollectingParameters parameters, IProgressMonitor monitor)
    {
        CALLS.incrementAndGet();
        // Only the first element is used, so a selection of two files yields the source of the
        // first file alone. A selection that is not structured, or an element with no translation
        // source, leads to null.
        TranslationSource source = selection instanceof IStructuredSelection
            ? TranslationUtils.getTranslationSource(((IStructuredSelection)selection).getFirstElement()) : null;
        return source == null ? null : collectSource(source, parameters, part, selection, monitor);
    }
}
