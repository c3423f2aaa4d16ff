/*
 * Stand-in for the exam driver's content model, which cannot be had: a failure of an ExamStore
 * (a missing or unreadable repository file, content it does not hold).
 */
package vue.exam.core.content;

public class ExamStoreException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExamStoreException(final String message)
    {
        super(message);
    }

    public ExamStoreException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
