package com.e1c.langtool.ui.collector;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 *
 * The class implementing information which is passed to {@link SelectionCollectingRequester#statusChanged(SelectionCollectingEvent)} method.
 * <p>
 * The event's information differs depending on the selection collecting status.
 * <p>
 * Always check the event's status first: the collecting result is present only
 * for the {@link SelectionCollectingStatus#UPDATED} status.
 *
 */
public final class SelectionCollectingEvent
	extends EventObject
{

	/**
	 * Fixed so serialized forms stay compatible.
	 */
	private static final long serialVersionUID = -7544094851506629398L;
	private final SelectionCollectingStatus status;
	private final FeatureValueCollectingResult result;

	/**
	 * For UPDATED events. Status and result must both be non-null, or Assert throws. Any status is
	 * accepted here.
	 */
	public SelectionCollectingEvent(Object source, SelectionCollectingStatus status, FeatureValueCollectingResult result)
	{
		super(source);
		Assert.isNotNull(status);
		Assert.isNotNull(result);
		this.status = status;
		this.result = result;
	}

	/**
	 * For any status except UPDATED. The event then carries no result.
	 */
	public SelectionCollectingEvent(Object source, SelectionCollectingStatus status)
	{
		super(source);
		Assert.isLegal(status != SelectionCollectingStatus.UPDATED);
		this.status = status;
		this.result = null;
	}

	public @NonNull SelectionCollectingStatus getStatus()
	{
		return status;
	}

	public @Nullable FeatureValueCollectingResult getCurrentCollectingResult()
	{
		return result;
	}
}
