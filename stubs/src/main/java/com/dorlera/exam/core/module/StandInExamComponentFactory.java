// Stand-in for the maker's exam component library, which cannot be had: the one exam component the compiler can make here.
package com.dorlera.exam.core.module;

import com.dorlera.exam.module.ValidationFault;
import com.dorlera.exam.module.ui.ResponseComponent;
import com.dorlera.exam.module.ui.ResponseDescriptor;
import com.dorlera.exam.module.ui.ResponseType;
import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ViewMode;

/**
 * Holds one component, "dragdrop" of organization "dorlera", version 1.0.0: a drag-and-drop
 * response component. A descriptor names it when its name is "dragdrop" and its organization
 * "dorlera" (both in any case); its target version is not compared.
 *
 * The dragdrop configuration (the text of its pearsonvue:response_extension) is a list of
 * statements, one per line or separated by ';'. Words are separated by blanks; empty statements
 * and those starting with '#' are skipped.
 *   response IDENT TYPE [CHOICE ...]  a response; TYPE is LOGICAL_IDENTIFIER, STRING, INTEGER or
 *                                     DECIMAL (any case). A LOGICAL_IDENTIFIER response lists its
 *                                     choices (at least one); the other types list none.
 *   file NAME                         a file the component uses; it becomes a support file.
 * A statement that breaks these rules, a response ident given twice, and a configuration without
 * a response each give a validation fault; the statements that keep the rules are used.
 * Example:
 *   response gap1 logical_identifier red green blue
 *   response gap2 logical_identifier red green blue
 *   file dragdrop/palette.png
 */
public class StandInExamComponentFactory implements ExamComponentFactory<HeadlessPluginInitialization>
{
    private static final ExamComponentDescriptor DRAG_DROP =
        new ExamComponentDescriptor("dragdrop", "dorlera", new ComponentVersion("1.0.0"));

    @Override
    public ExamComponentDescriptor describeImplementation(final ExamComponentDescriptor descriptor)
    {
        Validator.notNull("descriptor", descriptor);
        if (DRAG_DROP.getName().equalsIgnoreCase(descriptor.getName())
            && DRAG_DROP.getOrganization().equalsIgnoreCase(descriptor.getOrganization()))
        {
            return DRAG_DROP;
        }
        return null;
    }

    @Override
    public HeadlessPluginInitialization make(final ContentNode node, final int instance, final ViewMode viewMode)
    {
        Validator.notNull("node", node);
        final ExamComponentDescriptor descriptor = ExamComponentDescriptor.fromNode(node);
        if (describeImplementation(descriptor) == null)
        {
            throw new IllegalArgumentException("No implementation of exam component " + descriptor);
        }
        final Object configuration = node.getAttribute(AttributeKey.EXAM_COMPONENT_CONFIGURATION);
        final List<ResponseDescriptor> responses = new ArrayList<>();
        final List<String> files = new ArrayList<>();
        final List<ValidationFault> faults = new ArrayList<>();
        for (final String statement : (configuration == null ? "" : configuration.toString()).split("[;\r\n]"))
        {
            final String fault = read(statement.trim(), responses, files);
            if (fault != null)
            {
                faults.add(new ValidationFault(DRAG_DROP.getName(), fault));
            }
        }
        if (responses.isEmpty())
        {
            faults.add(new ValidationFault(DRAG_DROP.getName(), "the configuration declares no response"));
        }
        return new HeadlessPluginInitialization(new DragDropComponent(responses), faults, files);
    }

    /**
     * Reads one statement into the responses or files.
     * @return what is wrong with the statement, or null if it was read
     */
    private static String read(final String statement, final List<ResponseDescriptor> responses, final List<String> files)
    {
        if (statement.isEmpty() || statement.startsWith("#"))
        {
            return null;
        }
        final String[] words = statement.split("\\s+");
        if ("file".equalsIgnoreCase(words[0]) && words.length == 2)
        {
            files.add(words[1]);
            return null;
        }
        if (!"response".equalsIgnoreCase(words[0]) || words.length < 3)
        {
            return "cannot read '" + statement + "'; expected 'response IDENT TYPE [CHOICE ...]' or 'file NAME'";
        }
        final ResponseType type;
        try
        {
            type = ResponseType.valueOf(words[2].toUpperCase(Locale.ROOT));
        }
        catch (final IllegalArgumentException e)
        {
            return "response " + words[1] + " has unknown type " + words[2] + "; expected one of "
                + Arrays.toString(ResponseType.values());
        }
        final List<String> choices = Arrays.asList(words).subList(3, words.length);
        if (ResponseType.LOGICAL_IDENTIFIER.equals(type) == choices.isEmpty())
        {
            return "response " + words[1] + " of type " + type + (choices.isEmpty() ? " lists no choices" : " takes no choices");
        }
        for (final ResponseDescriptor response : responses)
        {
            if (response.getIdent().equals(words[1]))
            {
                return "response " + words[1] + " is declared twice";
            }
        }
        responses.add(new ResponseDescriptor(words[1], type, choices));
        return null;
    }

    /** The dragdrop component: the responses its configuration declares. */
    private static class DragDropComponent implements ResponseComponent
    {
        private final List<ResponseDescriptor> responses;

        DragDropComponent(final List<ResponseDescriptor> responses)
        {
            this.responses = responses;
        }

        @Override
        public List<ResponseDescriptor> getResponses()
        {
            return this.responses;
        }

        @Override
        public void release()
        {
            this.responses.clear();
        }
    }
}
