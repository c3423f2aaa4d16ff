/*
 * Stand-in for the exam driver's content model, which cannot be had: the score models an
 * outcomes_processing element names, each with its evaluation engine and the NodeType of the node
 * that holds its processing parameters.
 */
package vue.exam.core.content;

import java.util.NoSuchElementException;

public enum ScoreModel
{
    TAKEN_GRADE("taken", EvaluationEngineType.TAKEN, "Taken Grade"),
    SUM_OF_SCORES("SumOfScores", EvaluationEngineType.SUM_OF_SCORES, "Sum Of Scores"),
    SCALED("Scaled", EvaluationEngineType.SCALED, "Scaled"),
    MAPPED("Mapped", EvaluationEngineType.MAPPED, "Mapped"),
    PASS_FAIL("PassFail", EvaluationEngineType.PASS_FAIL, "Pass Fail");

    private final String text;
    private final EvaluationEngineType engineType;
    private final NodeType nodeType;

    ScoreModel(final String text, final EvaluationEngineType engineType, final String label)
    {
        this.text = text;
        this.engineType = engineType;
        this.nodeType = NodeType.builtIn(name().toLowerCase() + "_parameters", label + " Parameters", false);
    }

    /**
     * The model named by the text, ignoring case.
     * @throws NoSuchElementException for any other text, null included.
     */
    public static ScoreModel fromString(final String text)
    {
        for (final ScoreModel model : values())
        {
            if (model.text.equalsIgnoreCase(text))
            {
                return model;
            }
        }
        throw new NoSuchElementException("Unknown score model: " + text);
    }

    public EvaluationEngineType getEvaluationEngineType()
    {
        return engineType;
    }

    public NodeType getNodeType()
    {
        return nodeType;
    }
}
