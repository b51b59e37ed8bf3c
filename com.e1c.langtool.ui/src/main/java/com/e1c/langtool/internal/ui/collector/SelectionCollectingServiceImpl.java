/*
 * Follows post-selection changes in workbench windows on behalf of requesters and runs a
 * background job per requester that collects translatable feature values for the selected part.
 * addRequester binds each requester to one window and ensures that window has one
 * SelectionListener. A selection change then starts an UpdateJob for every requester of that
 * window that accepts the part, after cancelling that requester's earlier jobs. The job first
 * tries a delegate collector from the registry, then the first structured-selection item that
 * yields a TranslationSource. It reports COLLECTING, UPDATED or NOT_SELECTED through
 * requester.statusChanged. A window listener forgets the requesters of closed windows, and
 * deactivate detaches all listeners.
 */
package com.e1c.langtool.internal.ui.collector;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.CollectingException;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.GlobalEditingContext;
import com.e1c.langtool.storage.IEditingContext;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.ui.ExecutionErrorDialog;
import com.e1c.langtool.ui.collector.CommonFeatureValueCollectingResult;
import com.e1c.langtool.ui.collector.FeatureValueCollectingResult;
import com.e1c.langtool.ui.collector.IDelegatingSelectionCollector;
import com.e1c.langtool.ui.collector.ISelectionCollectingService;
import com.e1c.langtool.ui.collector.SelectionCollectingEvent;
import com.e1c.langtool.ui.collector.SelectionCollectingRequester;
import com.e1c.langtool.ui.collector.SelectionCollectingStatus;
import com.google.inject.Inject;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SelectionCollectingServiceImpl
    implements ISelectionCollectingService
{
	/* initialized */
	@Inject
    private IFeatureValueCollectingService collectingService;

	@Inject
    private ITranslationStorageManager translationStorageManager;

	@Inject
    private ITranslatingProjectManager translatingProjectManager;

	@Inject
	private DelegatingSelectionCollectorRegistry delegatingSelectionCollectorRegistry;

	/* synchronized */
	private final Map<SelectionCollectingRequester, IWorkbenchWindow> requesters = new ConcurrentHashMap<>();

	/* synchronized */
	private Map<IWorkbenchWindow, ISelectionListener> windowListeners = new ConcurrentHashMap<>();

	/* readonly */
	private final IWindowListener windowListener = new WindowListener();

	public SelectionCollectingServiceImpl()
	{
		// nothing to do
	}

	/**
	 * Activates the service.
	 */
	public void activate()
	{
		/* nothing to do */
	}

	/**
	 * Removes the workbench window listener and every post-selection listener this service
	 * attached, then forgets all requesters.
	 */
	public void deactivate()
	{
		PlatformUI.getWorkbench().removeWindowListener(windowListener);
		windowListeners.forEach((w, l) -> {
			w.getSelectionService().removePostSelectionListener(l);
		});
		requesters.clear();
	}

	@Override
    public void addRequester(SelectionCollectingRequester requester, IWorkbenchWindow window)
    {
    	Assert.isNotNull(requester);
    	Assert.isNotNull(window);

		// The previous window is read before the put so that it can be checked for remaining users
		// afterwards.
		IWorkbenchWindow oldWindow = requesters.get(requester);
		requesters.put(requester, window);

		// computeIfAbsent keeps one SelectionListener per window, shared by all requesters of that
		// window.
		ISelectionListener listener = windowListeners
				.computeIfAbsent(window, w -> {
		        	return new SelectionListener(w);
		    	});

		window.getSelectionService().addPostSelectionListener(listener);
		// The old window's listener is detached only when no other requester still follows it. For
		// example, if A and B follow W1 and A moves to W2, W1 keeps its listener for B.
		if (oldWindow != null && oldWindow != window
				&& windowListeners.containsKey(oldWindow)
				&& !requesters.containsValue(oldWindow))
		{
			listener = windowListeners.get(oldWindow);
			oldWindow.getSelectionService().removePostSelectionListener(listener);
		}
		// Registered on every call so that windowClosed can drop the requesters of windows that
		// close.
		PlatformUI.getWorkbench().addWindowListener(windowListener);
    }

	@Override
	public void removeRequester(SelectionCollectingRequester requestoer)
	{
		// computeIfPresent returning null both detaches the listener and removes the window's
		// entry. This happens only once the last requester of that window is gone.
		IWorkbenchWindow window = requesters.remove(requestoer);
		if (window != null
				&& (requesters.isEmpty() 
						|| !requesters.containsValue(window)))
		{
			windowListeners.computeIfPresent(window, (w, l) -> {
				w.getSelectionService().removePostSelectionListener(l);
				return null;
			});
		}
	}

	@Override
	public void refresh(SelectionCollectingRequester requester, FeatureValueCollectingResult result)
	{
		// COLLECTING is reported first. If the requester is registered and the result carries both
		// a part and a selection, collection restarts on them; otherwise NOT_SELECTED follows at
		// once.
		requester.statusChanged(
				new SelectionCollectingEvent(
						requester,
						SelectionCollectingStatus.COLLECTING));
		
		IWorkbenchWindow window = requesters.get(requester);
		if (window != null)
		{
			IWorkbenchPart part = result.getSelectedPart();
			ISelection selection = result.getSelection();
			if (part != null && selection != null)
			{
				startCollect(requester, part, selection);
				return;
			}
		}
		requester.statusChanged(
				new SelectionCollectingEvent(
						requester,
						SelectionCollectingStatus.NOT_SELECTED));
	}

	@Override
	public void cancel(SelectionCollectingRequester requester)
	{
		// find works because UpdateJob.belongsTo matches only its own requester, so other
		// requesters' jobs are untouched.
		Job[] jobs = Job.getJobManager().find(requester);
		for (int i = 0; i < jobs.length; i++)
		{
			Job job = jobs[i];
			if (job.getState() != Job.NONE)
			{
				job.cancel();
			}
		}
	}
	
	private void startCollect(SelectionCollectingRequester requester, IWorkbenchPart part, ISelection selection)
	{
		// Cancelling first keeps rapid selection changes from piling up jobs. A running job sees
		// the cancel only through its monitor.
		cancel(requester);
		Job job = new UpdateJob(requester, part, selection);
		job.schedule();
	}

	private final class SelectionListener
	    implements ISelectionListener
	{
		private final IWorkbenchWindow window;

		public SelectionListener(IWorkbenchWindow window)
		{
			this.window = window;
		}

		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection selection)
		{
			// Windows are compared by identity, and each matching requester decides through
			// canProcessPart whether this part concerns it.
			for (Map.Entry<SelectionCollectingRequester, IWorkbenchWindow> entry : requesters.entrySet())
			{
				if (window == entry.getValue())
				{
					if (entry.getKey().canProcessPart(part))
					{
						startCollect(entry.getKey(), part, selection);	
					}
				}
			}
		}
	}

	private class UpdateJob
		extends Job
	{
		private final SelectionCollectingRequester requester;
		private final IWorkbenchPart part;
		private final ISelection selection;

		public UpdateJob(
				SelectionCollectingRequester requester, IWorkbenchPart part, ISelection selection)
		{
			super(Messages.SelectionCollectingServiceImpl_Processing_selection_for_translations);
			// Marks the job as user-initiated, so the workbench shows its progress.
			setSystem(false);
			setUser(true);
			this.requester = requester;
			this.part = part;
			this.selection = selection;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			monitor.beginTask(
					Messages.SelectionCollectingServiceImpl_Processing_selection_for_translations,
					IProgressMonitor.UNKNOWN);

			requester.statusChanged(
					new SelectionCollectingEvent(
							part,
							SelectionCollectingStatus.COLLECTING));

			// Starts as CANCEL_STATUS so that if internalRun throws an unchecked exception, the
			// finally block still reports NOT_SELECTED before the exception propagates.
			IStatus status = Status.CANCEL_STATUS;
			try
			{
				status = internalRun(monitor);
			}
			catch (CollectingException e)
			{
				Display display = Display.getDefault();
				// The error dialog is opened asynchronously on the UI thread, and only when the
				// job was not cancelled.
				if (!display.isDisposed() && !monitor.isCanceled())
				{
					display.asyncExec(() -> {
						ExecutionErrorDialog.openError(display.getActiveShell(), e.getLocalizedMessage(), e);
					});
				}
				if (monitor.isCanceled())
				{
					status = Status.CANCEL_STATUS;
				}
				else
				{
					status = UiPlugin.createErrorStatus(e.getLocalizedMessage(), e);
				}
			}
			finally
			{
				// Any non-OK outcome, whether cancel or error, leaves the requester in
				// NOT_SELECTED.
				if (!status.isOK())
				{
					requester.statusChanged(new SelectionCollectingEvent(part, SelectionCollectingStatus.NOT_SELECTED));	
				}
			}
			return status;
		}

		private IStatus internalRun(IProgressMonitor monitor)
		{
			if (monitor.isCanceled())
			{
				requester.statusChanged(
						new SelectionCollectingEvent(
								part,
								SelectionCollectingStatus.NOT_SELECTED));
				return Status.CANCEL_STATUS;
			}

			IDelegatingSelectionCollector delegate = delegatingSelectionCollectorRegistry.getDelegateCollector(part);
			ICollectingParameters parameters = requester.getCollectingParameters();

			// The delegate path needs both a delegate and parameters. A null result from an
			// uncancelled delegate falls through to the structured-selection path below.
			if (delegate != null && parameters != null)
			{
				FeatureValueCollectingResult result = delegate.collectSelection(part, selection, parameters, monitor);
				if (result != null && !monitor.isCanceled())
				{
					requester.statusChanged(
							new SelectionCollectingEvent(
									part,
									SelectionCollectingStatus.UPDATED,
									result));
					return Status.OK_STATUS;
				}
				if (monitor.isCanceled())
				{
					requester.statusChanged(
							new SelectionCollectingEvent(
									part,
									SelectionCollectingStatus.NOT_SELECTED));
					return Status.CANCEL_STATUS;	
				}
			}

			if (selection instanceof IStructuredSelection && parameters != null)
			{
				IStructuredSelection ss = (IStructuredSelection)selection;
				// Only the first item that yields a source is collected. For a selection [a, b, c]
				// where a has no source and b has one, b is collected, OK is returned, and c is
				// ignored.
				for (Iterator<?> iterator = ss.iterator(); iterator.hasNext();)
				{
					if (monitor.isCanceled())
					{
						return Status.CANCEL_STATUS;
					}

					Object item = iterator.next();
					TranslationSource source = TranslationUtils.getTranslationSource(item);
					if (source != null)
					{
						if (!monitor.isCanceled())
						{
							collectSource(source, monitor);
							return Status.OK_STATUS;
						}
						// Reached only when cancellation arrives between the two checks; the check
						// after the loop then returns CANCEL_STATUS.
						break;
					}
				}
			}
			if (monitor.isCanceled())
			{
				return Status.CANCEL_STATUS;
			}
			// No source was found, which is a normal outcome: the requester gets NOT_SELECTED and
			// the job still returns OK.
			requester.statusChanged(
					new SelectionCollectingEvent(
							part,
							SelectionCollectingStatus.NOT_SELECTED));

			return Status.OK_STATUS;
		}

		private void collectSource(TranslationSource source, IProgressMonitor monitor)
		{
			// A concurrent key set tolerates the callback running on other threads. Being a set,
			// it keeps equal values only once.
			Set<FeatureValue> values = ConcurrentHashMap.newKeySet();
			collectingService.forEachCollected(source, requester.getCollectingParameters(),
					monitor, (s, f) -> {
						values.add(f);
					});

			// On cancel, the values are emptied, but an UPDATED event is still sent, carrying no
			// values.
			if (monitor.isCanceled())
			{
				values.clear();
			}

			IEditingContext context =
					new GlobalEditingContext(source.getProject(), translationStorageManager);
			
			// The result looks up each source's translating project through the manager only when
			// it needs it.
			FeatureValueCollectingResult result = 
					new CommonFeatureValueCollectingResult(source, values, part, selection, context,
							s -> translatingProjectManager.getProject(s.getProject()));
			
			requester.statusChanged(
					new SelectionCollectingEvent(
							part,
							SelectionCollectingStatus.UPDATED,
							result));
		}

		@Override
		public boolean belongsTo(Object family)
		{
			// Identity match, so Job.getJobManager().find(requester) returns only the jobs started
			// for that requester.
			if (family instanceof SelectionCollectingRequester)
			{
				if (requester == family)
				{
					return true;
				}
			}
			return false;
		}
	}

	private final class WindowListener
	    implements IWindowListener
	{

		@Override
		public void windowActivated(IWorkbenchWindow window)
		{
			// nothing to do
		}

		@Override
		public void windowDeactivated(IWorkbenchWindow window)
		{
			// nothing to do
		}

		@Override
		public void windowClosed(IWorkbenchWindow window)
		{
			// The explicit iterator lets entries be removed while walking the concurrent map.
			// Every requester following the closed window is dropped, then the window's listener
			// is detached and its entry removed.
			for (Iterator<Map.Entry<SelectionCollectingRequester, IWorkbenchWindow>> iterator = requesters.entrySet()
					.iterator(); iterator.hasNext();)
			{
				Map.Entry<SelectionCollectingRequester, IWorkbenchWindow> entry = iterator.next();
				if (entry.getValue() == window)
				{
					iterator.remove();
				}
			}
			windowListeners.computeIfPresent(window, (w, l) -> {
				w.getSelectionService().removePostSelectionListener(l);
				return null;
			});
		}

		@Override
		public void windowOpened(IWorkbenchWindow window)
		{
			// nothing to do
		}
	}
}
