/*
 * Stand-in for the exam driver's utility library, which cannot be had: the Unicode encodings a text
 * file's byte order mark tells, each with the charset name Java knows it by.
 */
package vue.exam.core.util;

import java.io.IOException;
import java.io.PushbackInputStream;

public enum UTFFileType
{
    UTF8("UTF-8", new int[] { 0xEF, 0xBB, 0xBF }),
    UTF32BE("UTF-32BE", new int[] { 0x00, 0x00, 0xFE, 0xFF }),
    UTF32LE("UTF-32LE", new int[] { 0xFF, 0xFE, 0x00, 0x00 }),
    UTF16BE("UTF-16BE", new int[] { 0xFE, 0xFF }),
    UTF16LE("UTF-16LE", new int[] { 0xFF, 0xFE });

    private final String shortName;
    private final int[] byteOrderMark;

    UTFFileType(final String shortName, final int[] byteOrderMark)
    {
        this.shortName = shortName;
        this.byteOrderMark = byteOrderMark;
    }

    public String getShortName()
    {
        return shortName;
    }

    /**
     * Reads the byte order mark at the start of the stream and gives its encoding, UTF8 when there is
     * none. The mark is consumed; the bytes read that are not part of it are pushed back. The stream
     * must be able to push back four bytes.
     */
    public static UTFFileType fromStream(final PushbackInputStream stream) throws IOException
    {
        final byte[] head = new byte[4];
        int length = 0;
        int read;
        while (length < head.length && (read = stream.read(head, length, head.length - length)) > 0)
        {
            length += read;
        }
        // UTF32LE comes before UTF16LE, whose mark begins its own.
        for (final UTFFileType type : values())
        {
            if (type.startsWithMark(head, length))
            {
                stream.unread(head, type.byteOrderMark.length, length - type.byteOrderMark.length);
                return type;
            }
        }
        if (length > 0)
        {
            stream.unread(head, 0, length);
        }
        return UTF8;
    }

    private boolean startsWithMark(final byte[] head, final int length)
    {
        if (length < byteOrderMark.length)
        {
            return false;
        }
        for (int i = 0; i < byteOrderMark.length; i++)
        {
            if ((head[i] & 0xFF) != byteOrderMark[i])
            {
                return false;
            }
        }
        return true;
    }
}
