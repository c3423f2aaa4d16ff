package com.dorlera.exam.compiler.parsers;

import com.dorlera.exam.compiler.Backend;
import com.dorlera.exam.compiler.ReferenceNotFoundException;
import com.dorlera.util.Validator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Makes the support files that components use: the first use of a file ident stores the file as
 * SUPPORT_FILE content named by the ident, later uses only reference that content.
 */
public class SupportFileFactory
{
    private Backend backend;

    /**
     * The files stored so far in this compile, by ident.
     */
    private final Map<String, File> identToFile = new HashMap<String, File>();

    /**
     * Sets the backend of the parse about to start. A new backend is a new compile, so the files
     * stored for the earlier one are forgotten.
     */
    public void setBackend(Backend backend)
    {
        Validator.notNull("backend", backend);
        if (this.backend != backend)
        {
            this.identToFile.clear();
        }
        this.backend = backend;
    }

    /**
     * The file stored under the ident in this compile, null when none is.
     */
    public File getFileForIdent(String ident)
    {
        return this.identToFile.get(ident);
    }

    /**
     * Stores the file found at path as SUPPORT_FILE content named ident; null, with an error, when
     * the file cannot be found.
     */
    public ContentNode makeSupportFile(String ident, String path)
    {
        Validator.notEmpty("ident", ident);
        Validator.notEmpty("path", path);

        final File file = this.backend.findFile(path);
        if (file == null)
        {
            this.backend.error("Unable to find support file '" + path + "'.");
            return null;
        }
        final byte[] data = this.backend.getFileContents(path, "Support File");
        if (data == null)
        {
            return null;
        }
        final ContentNode node = this.backend.makeContentNode(NodeType.SUPPORT_FILE, ident, null, null);
        this.backend.setNodeAttribute(node, AttributeKey.FILE_DATA, data);
        this.backend.writeContent(node, true, true);
        this.identToFile.put(ident, file);
        return node;
    }

    /**
     * A reference to the support file stored under the ident; null, with an error, when there is
     * none.
     */
    public ContentNode makeSupportFileReference(String ident)
    {
        Validator.notEmpty("ident", ident);
        try
        {
            return this.backend.makeReference(NodeType.SUPPORT_FILE, ident);
        }
        catch (ReferenceNotFoundException ex)
        {
            this.backend.error(ex);
            return null;
        }
    }
}
