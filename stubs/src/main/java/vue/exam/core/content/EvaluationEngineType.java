/*
 * Stand-in for the exam driver's content model, which cannot be had: the engines that score an
 * evaluation, one for each ScoreModel.
 */
package vue.exam.core.content;

public enum EvaluationEngineType
{
    TAKEN,
    SUM_OF_SCORES,
    SCALED,
    MAPPED,
    PASS_FAIL
}
