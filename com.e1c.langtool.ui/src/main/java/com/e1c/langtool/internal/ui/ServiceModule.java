package com.e1c.langtool.internal.ui;

import com.e1c.langtool.internal.ui.collector.SelectionCollectingServiceImpl;
import com.e1c.langtool.ui.collector.ISelectionCollectingService;
import com.google.inject.AbstractModule;

/**
 * The module providing services for components contributed to OSGI via
 * specification.
 */
public class ServiceModule
    extends AbstractModule
{

	public ServiceModule()
	{
		// nothing to do
	}

	/**
	 * SelectionCollectingServiceImpl is the only implementation this module binds for
	 * ISelectionCollectingService.
	 */
	@Override
	protected void configure()
	{
		bind(ISelectionCollectingService.class).to(SelectionCollectingServiceImpl.class);
	}
}
