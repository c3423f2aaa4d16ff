package com.dorlera.exam.compiler.parsers.xml;

import com.dorlera.exam.compiler.QTICompiler;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves the Pearson VUE DTD entities during XML parsing.  When the system
 * identifier of a DOCTYPE names one of the Pearson VUE DTDs, it is replaced by a
 * <code>URL</code> pointing to a known local copy (under <code>COMPILER_HOME</code>
 * or on the class path), so the parser fetches the DTD from there instead of the
 * location declared in the document.  Other system identifiers are passed through.
 */
public final class DoctypeResolver implements EntityResolver
{
	/**
	 * The full QTI DTD name.
	 */
	private String full = "pearsonvue_full.dtd";
	
	/**
	 * The desktop QTI DTD name.
	 */
	private String desktop = "pearsonvue_desktop.dtd";

	/**
	 * The web QTI DTD name.
	 */
	private String web = "pearsonvue_web.dtd";
	
	/**
	 * Log4J enablement.
	 */
	private static final Category LOG = 
		Logger.getLogger(DoctypeResolver.class);
	
	/**
	 * A <code>List</code> instance of <code>PossibleSchema</code> instances to
	 * determine which schema we need to apply to the resource we are parsing.
	 */
	private List<QTICompiler.PossibleSchema> schemas;
	
	/**
	 * The DTD name we will actually be loading.  This is determined by the schema.  This
	 * is to avoid a user error whereas they may use the DOCTYPE of pearsonvue_desktop, but
	 * may perform full validation.  The validation will take precedence over the DOCTYPE
	 * when we actually load the DTD from disk.
	 */
	private String dTD;
	
	/**
	 * The subfolder holding the DTDs and schemas.
	 */
	private String dTDFolder;

	/**
	 * Constructor which builds this <code>DoctypeResolver</code> instance.  It takes
	 * a <code>List</code> of <code>PossibleSchema</code> instances.  These are used to
	 * determine which <code>dTD</code> to locate on disk.
	 * @param schema a <code>List</code> of <code>PossibleSchema</code> instances
	 * @param dTDFolder a <code>String</code> representing subfolder of dtd and schemas
	 */
	public DoctypeResolver(final List<QTICompiler.PossibleSchema> schema, final String dTDFolder)
	{
		// The list is kept as given, not copied, so later changes to it change which DTD is
		// chosen.
		this.schemas = schema;
		this.dTDFolder = dTDFolder;
	}
	
	/**
	 * This is where the parsing is set up to use the local versions of the Pearson VUE DTD
	 * files.
	 * @param publicId the public ID
	 * @param systemId the system ID
	 * @return an <code>InputSource</code> instance, null if system ID is null
	 * @throws SAXException declared by <code>EntityResolver</code>
	 * @throws IOException thrown if any IO problems occur
	 */
	public InputSource resolveEntity(final String publicId, final String systemId)
	throws SAXException, IOException 
	{
		// Returning null lets the SAX parser open the entity itself.
		if(systemId == null)
			return (null);
		// Names are matched case-insensitively against the end of the system ID, so any directory
		// prefix is accepted.
		if (systemId.toLowerCase().endsWith(this.desktop) || 
				systemId.toLowerCase().endsWith(this.full) ||
				systemId.toLowerCase().endsWith(this.web))
		{
			//
			// Check the schema.  If the list "contains" the ZFA PossibleSchema, which are 
			// validating against the rules for the Web rule set, we will be loading that
			// DTD.  If not, we'll be loading of the Full DTD.
			if (this.schemas.contains(QTICompiler.PossibleSchema.ZFA))
			{
				// Validation decides the DTD, not the DOCTYPE. Only ZFA gives the web DTD and
				// everything else gets the full one, so the desktop DTD is never loaded. dTD must
				// be set before getSchemasURL, which builds the path from it.
				this.dTD = this.web;
			}
			else
			{
				this.dTD = this.full;
			}
			//
			// We are dealing with the Pearson VUE DTD -- the DOCTYPE tries to point
			// somewhere.  We'll ignore that, and find OUR master copy.
			final String path = 
				DoctypeResolver.makePrintable(URI.create(systemId).getPath());
			//
			// Now, with that location I can make a URL that REFERENCES the
			// dtd AND schemas folder.
			final URL schemasURL = this.getSchemasURL();
			// Both paths are brought to the same backslash form by makePrintable. They are
			// compared only to log a mismatch, never to refuse resolution.
			final String newPath = 
				DoctypeResolver.makePrintable(schemasURL.getPath());
			//
			// Now I can look at the existing DOCTYPE and see if it matches the 
			// level of validation AND the path to the Pearson VUE DTDs.  
			if (!systemId.toLowerCase().endsWith(this.dTD))
				LOG.warn("DOCTYPE declared does not match validation requested");
			if (!path.equalsIgnoreCase(newPath))
				LOG.info("The DOCTYPE system path does not match \"" + 
						newPath + '"');  
			//
			// Now, I want to return an actual InputSource, so a String (the URL) 
			// to a URI to a String (again, the URL) ...
			String uriString;
			try
			{
				uriString = schemasURL.toURI().toString();
			}
			catch (URISyntaxException use) 
			{
				// Wraps the checked exception so the declared throws clause stays unchanged.
				throw new RuntimeException(
						"Unable to locate " + this.dTD, use);
			}
			//
			// The returned system ID now references the local DTD location.
			return (new InputSource(uriString));
		}
		else
		{
			return (new InputSource(systemId));
		}
	}

	/**
	 * This method will return the <code>URL</code> instance that points to the 
	 * schemas folder located within the <code>CLASSPATH</code> or value that is
	 * assigned to <code>COMPILER_HOME</code>.
	 * @return a <code>URL</code> instance
	 * @throws MalformedURLException if a URL cannot be constructed
	 */
	private URL getSchemasURL() throws MalformedURLException
	{
		String compilerHome = System.getenv("COMPILER_HOME");
		if (compilerHome != null)
		{
			if(!compilerHome.endsWith(File.separator))
				compilerHome = compilerHome + File.separator;
			// dTDFolder is appended straight after "lib", so it must begin with a separator.
			compilerHome = compilerHome + "lib" + this.dTDFolder;
			if(!compilerHome.endsWith(File.separator))
				compilerHome = compilerHome + File.separator;
			compilerHome = "file:///" + compilerHome + this.dTD;
			compilerHome = compilerHome.replaceAll("\\\\", "/");
			// Only spaces are escaped.
			compilerHome = compilerHome.replaceAll(" ", "%20");
			LOG.debug("Using DTD/Schema path of:  " + compilerHome);
			final URL compilerURL = new URL(compilerHome);
			return(compilerURL);
		}
		else
		{
			// For dTDFolder "\dtd" this becomes "dtd/pearsonvue_full.dtd", because class loader
			// resource names use '/' and take no leading slash.
			String resourceLoc = this.dTDFolder + File.separator + this.dTD;
			resourceLoc = resourceLoc.replace("\\", "/");
			if(resourceLoc.startsWith("/"))
				resourceLoc = resourceLoc.substring(1);
			final URL dtdURL = Thread.currentThread().getContextClassLoader().
				getResource(resourceLoc);
			// A missing resource fails at once rather than returning a null URL.
			if (dtdURL == null)
			{
				throw new RuntimeException(
						"Unable to locate " + this.dTD);
			}
			return(dtdURL);
		}
	}	
	
	/**
	 * This method will return printable (convertable) location of the DTD file.
	 * @param location the path from the URI
	 * @return a <code>String</code> representing the printable and verifiable
	 * path of the DTD file.
	 */
	private static String makePrintable(final String location)
	{
		// Drops the first character, the leading '/' of a URI path. For example,
		// "/C:/vue/lib/dtd/pearsonvue_full.dtd" becomes "C:\vue\lib\dtd\pearsonvue_full.dtd". An
		// empty location throws StringIndexOutOfBoundsException.
		String printable = location;
		printable = printable.substring(1, printable.length());
		printable = printable.replaceAll("//", "/");
		printable = printable.replaceAll("/", "\\\\");
		printable = printable.replaceAll("%20", " ");
		return printable;
	}
}
