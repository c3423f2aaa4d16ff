// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: gathers the constraint parser's messages.
package com.dorlera.exam.geck.message;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the messages of a constraint parser in the order they come.
 */
public class ParserMessageHandler
{
    private final List<ParseMessage> messages = new ArrayList<>();

    public void handleMessage(final ParseMessage message)
    {
        Validator.notNull("message", message);
        this.messages.add(message);
    }

    public List<ParseMessage> getMessages()
    {
        return this.messages;
    }
}
