/*
 * Fluent builder that adds the services' common toolbar entries to one IToolBarManager. Each
 * adding method puts its item on the manager at once and returns the builder, so the call order is
 * the order of items on the toolbar. Push actions wrap a given Runnable, while check-box actions
 * do nothing on run and are set up through a caller's initializer. Icons come from
 * TransSharedImages by symbolic path.
 */
package com.e1c.langtool.ui.common.tools;

import com.e1c.langtool.ui.TransSharedImages;
import com.e1c.langtool.ui.common.combo.IComboBox;

import java.util.function.Consumer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Builds tool bar for services.
 * <p>
 * It is a common builder of tool bar for all services.
 * 
 */
public final class ToolBarBuilder {

	public static final String SOURCE_LANG_COMBO_ID = "sourceLanguageContributionItem"; //$NON-NLS-1$
	public static final String TARGET_LANG_COMBO_ID = "targetLanguageContributionItem"; //$NON-NLS-1$

	private final IToolBarManager tbm;

	public ToolBarBuilder(IToolBarManager tbm) {
		this.tbm = tbm;
	}

	public ToolBarBuilder separator() {
		tbm.add(new Separator());
		return this;
	}

	public ToolBarBuilder item(ContributionItem item) {
		tbm.add(item);
		return this;
	}

	public <T> ToolBarBuilder swapLanguagesAction(IComboBox<T> sourceCombo, IComboBox<T> targetCombo){
		IAction changeLangAction = createAction(() -> {
			// Swap selections things
			int temp = sourceCombo.getSelectionIndex();
			sourceCombo.select(targetCombo.getSelectionIndex());
			targetCombo.select(temp);
		}, getImgDescr("com.e1c.langtool.ui/elcl16/swap_lngs.png"), Messages.ToolBarBuilder_SwapLanguagesAction);//$NON-NLS-1$ 
		tbm.add(changeLangAction);
		return this;
	}
	
	public ToolBarBuilder runTranslationAction(Runnable runner){
		IAction action = createAction(runner, getImgDescr("com.e1c.langtool.ui/elcl16/run_trans_tsk.png"), Messages.ToolBarBuilder_RunTranslationAction);//$NON-NLS-1$ 
		tbm.add(action);
		return this;
	}
	
	/**
	 * The initializer runs before the action is added, so its checked state, id or listeners are
	 * set before it reaches the toolbar.
	 */
	public ToolBarBuilder textProcessingAction(Consumer<IAction> initializer){
		IAction action = createCheckBoxAction(getImgDescr("com.e1c.langtool.ui/elcl16/txt_proc_mode.png"), Messages.ToolBarBuilder_ProcessingAction);//$NON-NLS-1$ 	
		initializer.accept(action);
		tbm.add(action);
		return this;
	}
	
	/**
	 * Adds a check box action for the auto translatable mode.
	 * 
	 * @param initializer
	 *            initializes the created action before it is added
	 * 
	 * @return this builder
	 */
	public ToolBarBuilder autoTranslatableAction(Consumer<IAction> initializer){
		IAction action = createCheckBoxAction(getImgDescr("com.e1c.langtool.ui/elcl16/auto_trans_mode.png"), Messages.ToolBarBuilder_AutoTranslatableAction); //$NON-NLS-1$ 
		initializer.accept(action);
		tbm.add(action);
		return this;
	}
	
	/**
	 * Returns the same manager that was passed in; nothing is copied or finalized.
	 */
	public IToolBarManager build(){
		return tbm;
	}

	private ImageDescriptor getImgDescr(String symbolicName){
		return TransSharedImages.getImageDescriptor(symbolicName);
	}
	
	/**
	 * style picks the JFace action kind, push button or check box; the anonymous run only
	 * delegates to the runnable.
	 */
	private IAction createAction(Runnable runnable, ImageDescriptor image, String text, int style){
		IAction action = new Action(text, style) {

			@Override
			public void run() {
				runnable.run();
			}

		};

		action.setImageDescriptor(image);
		
		return action;
	}

	private IAction createAction(Runnable runnable, ImageDescriptor imageDescriptor, String text) {
		return createAction(runnable, imageDescriptor, text, IAction.AS_PUSH_BUTTON);
	}

	private IAction createCheckBoxAction(ImageDescriptor imageDescriptor, String text) {
		// An empty runnable, because JFace toggles a check-box action's checked state itself, so
		// run has nothing to do.
		return createAction(() ->{}, imageDescriptor, text, IAction.AS_CHECK_BOX);
	}

}
