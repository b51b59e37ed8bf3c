/*
 * Adapts an Eclipse file editor input to a TranslationSource. getAdapter wraps the input's file in
 * a ResourceTranslationSource and pairs it with the file's own project. If the injected manager
 * reports a translating project for that file and it is flagged as translating, that project is
 * used instead.
 */
package com.e1c.langtool.internal.ui.resource;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.resource.ResourceTranslationSource;
import com.google.inject.Inject;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IFileEditorInput;

public class FileEditorInputTranslationSourceAdapterFactory implements IAdapterFactory
{
	@Inject
	private ITranslatingProjectManager translatingProjectManager;

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		// Any other adapter type yields null, which IAdapterFactory treats as no adapter.
		if (!TranslationSource.class.equals(adapterType))
		{
			return null;
		}

		if (adaptableObject instanceof IFileEditorInput)
		{
			IFile file = ((IFileEditorInput)adaptableObject).getFile();
			IProject project = file.getProject();
			Optional<ITranslatingProject> translating = translatingProjectManager.getTranslatingForExternalProject(file.getProject());
			// The project is switched only when a translating project exists and reports
			// isTranslating; otherwise the file's own project is kept.
			if (translating.isPresent() && translating.get().isTranslating())
			{
				project = translating.get().getProject();
			}
			return new ResourceTranslationSource(file, project);
		}

		// Inputs that are not file editor inputs get no adapter.
		return null;
	}

	@Override
	public Class<?>[] getAdapterList()
	{
		return new Class<?>[] { TranslationSource.class };
	}
}
