/*
 * Declares the iterator operations: return the next root child, or reset.
 */
package de.lanritro.integration.adapter.xmliterator;

import de.lanritro.integration.util.x4documents.X4Document;

public interface XmlIteratorOperations
{
	public X4Document doIterate(X4Document input);
	public X4Document doClear(X4Document input);
}
