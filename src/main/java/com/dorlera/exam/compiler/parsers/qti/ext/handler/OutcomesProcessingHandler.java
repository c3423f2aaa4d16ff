/*
 * Compiles an outcomes_processing element into an evaluation content node. open reads the
 * scoremodel attribute and falls back to TAKEN_GRADE when the value is unknown. It then creates an
 * EVALUATION node that carries the model's evaluation engine and an empty parameter node typed for
 * that model. ProcessingParameterHandler fills that parameter node from nested
 * processing_parameter elements. close appends the finished evaluation node to its parent's
 * EVALUATOR array.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck.Check;
import com.dorlera.util.Validator;

import java.util.NoSuchElementException;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.ScoreModel;

final class OutcomesProcessingHandler extends BaseQTIHandler {
    private static final String SCOREMODEL = "scoremodel";
    
    OutcomesProcessingHandler() {
        super(NodeType.EVALUATION, QTIElement.OUTCOMES_PROCESSING.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        // The evaluation node made in open is still the current node at this point, and the node
        // below it is the parent it belongs to.
        final ContentNode evaluationNode = context.getCurrentContentNode();
        final ContentNode parent = context.getPreviousContentNode();
        
        // Appending to an array rather than setting a single value lets several
        // outcomes_processing siblings each contribute an evaluator.
        context.addToAttributeArray(parent, AttributeKey.EVALUATOR, evaluationNode);        
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        final String scoreModel = element.getAttributeValue(SCOREMODEL);
        
        ScoreModel model;
        try {
            // An unrecognised value makes fromString throw NoSuchElementException, which the catch
            // below turns into a logged error and a default model.
            model = ScoreModel.fromString(scoreModel);
        }
        catch (final NoSuchElementException ignored) {
            logger.error('\'' + scoreModel + "' is not a valid value for the 'ScoreModel' attribute, "+
                    "using a value of 'taken' for the ScoreModel.");
            // Falling back lets compilation go on while the error is still reported.
            model = ScoreModel.TAKEN_GRADE;
        }
        
        final EvaluationEngineType engine = model.getEvaluationEngineType();
        // The parameter node has no name, and its type comes from the score model, so processing
        // parameters land on a node typed for that model.
        final ContentNode parameters = new ContentNode(model.getNodeType(), null);
        
        // The node created here becomes the current node that close later reads, so the engine and
        // parameters set below are attached to it.
        context.makeContentNode(NodeType.EVALUATION);
        context.setAttribute(AttributeKey.EVALUATION_ENGINE, engine);
        context.setAttribute(AttributeKey.EVALUATION_PARAMETERS, parameters);
    }
    
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Documents "null" as the default for scoremodel.
        documentation.setDefault(SCOREMODEL, "null", null);
        // Registers the node type of every score model, so the documentation covers each kind of
        // parameter node that open can create.
        for (final ScoreModel scoreModel : ScoreModel.values()) {
            final NodeType nodeType = scoreModel.getNodeType();
            documentation.addNodeType(nodeType);
        }
    }
    
    @WebValidityCheck(
            check=Check.SCORE_MODEL
     )
     public void checkScoremodelAttr(final Element element, final Logger log){
        // A scoremodel outside the allowed list is only logged; open still handles it through the
        // fallback.
        if(!Check.SCORE_MODEL.contains(element.getAttributeValue(SCOREMODEL))){
            log.error("Web Validity Check - scoremodel does not match allowed scoremodels: "+Check.SCORE_MODEL.printAllowedValues());
        }
     }
}
