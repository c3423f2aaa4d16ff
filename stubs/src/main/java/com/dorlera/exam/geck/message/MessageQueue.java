// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: the engine's message queue, which the compiler only hands to the constraint parser.
package com.dorlera.exam.geck.message;

/** The engine's message queue; the stand-in parser puts its messages into the ParserMessageHandler instead. */
public class MessageQueue
{
}
