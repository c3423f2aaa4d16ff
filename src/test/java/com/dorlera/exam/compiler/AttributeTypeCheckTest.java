/*
 * Builds a BackendImpl directly over a fresh repository file and one empty source, collects every
 * message its results report, then sets one wrongly typed and one correctly typed attribute on a
 * detached selection node. The test checks that only the wrong value produces a validation error
 * and is left unset, while the right value set afterwards is stored normally, so a rejected value
 * does not block later ones.
 */
package com.dorlera.exam.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.RepositoryExamStore;
import vue.exam.core.repo.SearchStrategies;

/**
 * The backend checks each attribute value a handler sets against its key's value type (every value
 * read from a source is converted first, so only the handlers' own calls can break it).
 */
public class AttributeTypeCheckTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void valueOfTheWrongTypeIsAValidationError() throws Exception
    {
        final BackendImpl.CompileResultsImpl results = new BackendImpl.CompileResultsImpl();
        final List<String> errors = new ArrayList<String>();
        // The handler is registered before any attribute is set, so the error raised by the first
        // call reaches the list; each message is flattened to "TYPE text", the form the assertion
        // compares.
        results.addMessageHandler(message -> errors.add(message.getType() + " " + message.getMessage()));
        final SourceFile source = new SourceFile(new CompilerSource(folder.newFile("a.xml"), "UTF-8", "QTI"));
        final Backend backend = new BackendImpl(RepositoryExamStore.open(new File(folder.getRoot(), "a.rep"), true,
            new SearchStrategies()), Collections.singletonList(source), null, null, null, 0, results);
        // The null second argument leaves the node without a name, which is why the expected
        // message calls it an anonymous selection.
        final ContentNode selection = new ContentNode(NodeType.SELECTION, null);

        backend.setNodeAttribute(selection, AttributeKey.SELECTION_NUMBER, "two");
        backend.setNodeAttribute(selection, AttributeKey.SHUFFLE, Boolean.TRUE);

        assertEquals("[ERROR Selection validation error - the value of attribute 'selection_number' of anonymous"
            + " selection must be of type int, not String]", errors.toString());
        // A rejected value is not stored at all, so the local attribute stays null rather than
        // holding the string.
        assertNull(selection.getLocalAttribute(AttributeKey.SELECTION_NUMBER));
        assertEquals(Boolean.TRUE, selection.getLocalAttribute(AttributeKey.SHUFFLE));
    }
}
