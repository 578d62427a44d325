/*
 * Reports through the status, not the output, whether the input document parses as XML. init
 * stores the Status, and docheckXML then sets it to 1 when parsing succeeds or to 0 when it
 * throws. init must therefore run before the operation.
 */
package de.lanritro.integration.adapter.typechecker;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;

import org.dom4j.DocumentException;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
	displayName = "XML Checker", 
	category    = "XML Tools", 
	description = "Checks if the input document is XML, and returns status 1, if it is XML, and status 0 if not.", 
	configurationBeanClass = TypeCheckerAdapter.Configuration.class, 
	version = "1.0.0")
public class TypeCheckerAdapter implements Adapter
{
	
	public static class Configuration
	{
		
	}

	private final Configuration config = new Configuration();
	private Status status;
	
	@AdapterOperation(name="check XML")
	public X4Document docheckXML(X4Document input)
	{
		try
		{
			// Parsing is the whole test and its result is discarded. Only DocumentException counts
			// as "not XML"; runtime exceptions pass up to the caller.
			input.getAsDocument();
			status.setStatus(1);
		}
		catch (DocumentException e)
		{
			status.setStatus(0);
		}
		// The input comes back unchanged in both cases, so the check can sit in a chain without
		// altering the payload.
		return input;
	}
	
	@Override
	public void init(Status status, long actionId) throws AdapterException
	{
		this.status = status;
	}
	@Override
	public Object getConfigurationBean()
	{
		return config;
	}
	@Override
	public void cleanup() throws AdapterException
	{
	}
}
