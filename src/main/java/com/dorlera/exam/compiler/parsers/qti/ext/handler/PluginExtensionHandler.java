/*
 * Compiles a response_extension element into an exam component node, and into response items when
 * the component collects responses. makePageComponent creates the node, moves the name,
 * organization and version attributes onto it, and records the version of the implementation found
 * by the factory. performOpen does nothing. performClose stores the element text as configuration,
 * writes the node, and builds the component headlessly. It then logs the component's validation
 * faults, registers its file resources, and, for a response component, adds one response item per
 * response to the enclosing item node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.SupportFileFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck.Check;
import com.dorlera.exam.core.module.ExamComponentDescriptor;
import com.dorlera.exam.core.module.ExamComponentFactory;
import com.dorlera.exam.core.module.HeadlessPluginInitialization;
import com.dorlera.exam.module.ValidationFault;
import com.dorlera.exam.module.ui.ResponseComponent;
import com.dorlera.exam.module.ui.ResponseDescriptor;
import com.dorlera.exam.module.ui.UIComponent;
import com.dorlera.util.Validator;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.ViewMode;
import vue.exam.driver.control.items.ResponseType;

public class PluginExtensionHandler extends BasePageComponentHandler{
    /**
     * Used twice: to look up the implementation while the node is built, and to instantiate the
     * component on close.
     */
    private final ExamComponentFactory<HeadlessPluginInitialization> examComponentFactory;
    private final NodeType nodeType;
    /**
     * Receives the file resources that an instantiated component reports.
     */
    private final SupportFileFactory supportFileFactory;
    /** Attributes of the response_extension element. */
    private static String
        NAME = "name",
        VERSION = "version",
        ORG = "organization";
    
    public PluginExtensionHandler(final String strategyName, final String fieldName, 
            final NodeType nodeType, final ExamComponentFactory examComponentFactory,
            final SupportFileFactory supportFileFactory) {
        super(strategyName, fieldName);
        Validator.notNull("nodeType", nodeType);
        Validator.notNull("examComponentFactory", examComponentFactory);
        Validator.notNull("supportFileFactory", supportFileFactory);

        this.nodeType = nodeType;
        this.examComponentFactory = examComponentFactory;
        this.supportFileFactory = supportFileFactory;
    }

    @Override
    protected String getBlockPageSearchStrategy() {
        return getStrategyName();
    }

    @Override
    protected ContentNode makePageComponent(final Element element, final QTIParserContext context, 
            final Logger logger) {
        // A generated unique name lets response items refer back to this node by type and name.
        final ContentNode node = context.makeContentNode(this.nodeType, context.createUniqueNodeName());
        
        final Map<String, String> attributes = element.getAttributes();
        // remove returns the value while taking the entry out of the map; an absent attribute
        // yields null.
        context.setAttribute(AttributeKey.EXAM_COMPONENT_NAME, attributes.remove(NAME));
        context.setAttribute(AttributeKey.EXAM_COMPONENT_ORGANIZATION, attributes.remove(ORG));
        context.setAttribute(AttributeKey.EXAM_COMPONENT_TARGET_VERSION, attributes.remove(VERSION));
        
        // If possible, also save the version of the compiled code.
        final ExamComponentDescriptor descriptor = ExamComponentDescriptor.fromNode(node); 
        final ExamComponentDescriptor implementation = this.examComponentFactory.describeImplementation(descriptor); 
        // A missing implementation is logged, but the node is still returned, without a compiled
        // version.
        if (implementation == null) {
            logger.error("Could not locate implementation for exam component " + descriptor);
        }
        else {
            context.setAttribute(AttributeKey.EXAM_COMPONENT_COMPILED_VERSION, 
                                 implementation.getVersion().toCanonicalString());
        }
        
        return node;
    }
    
    protected static void makeResponseItem(final QTIParserContext context, final Logger logger, 
            final ResponseComponent responseComponent) {
        // The ITEM node that receives every response item created below.
        final ContentNode itemNode = context.getPreviousContentNode(NodeType.ITEM);
        
        // The component's page index, stored on each response item so the item can locate its
        // input component.
        final int inputComponentIndex = getPageComponentIndex(context, logger, context.getCurrentContentNode());
        
        final List<ResponseDescriptor> responseDescriptors = responseComponent.getResponses();
        // Read once from the component's own attributes, copied onto each response item, and then
        // removed from the component after the loop.
        final Boolean isRequired = (Boolean) context.getCurrentContentNode().getLocalAttribute(AttributeKey.RESPONSE_REQUIRED);
        for(final ResponseDescriptor response:responseDescriptors) {
            final String respIdent = response.getIdent();
            // Each response ident is registered with the context before an item node is given that
            // name.
            context.registerIdentity(respIdent);
            final ContentNode pluginItem = new ContentNode(NodeType.PLUGIN_RESPONSE_ITEM, respIdent);
            // Translate from headless component API response type into item node response type.
            final ResponseType responseType = translateModuleResponseType(response.getType());
            
            if (isRequired != null) {
                pluginItem.setAttribute(AttributeKey.RESPONSE_REQUIRED, isRequired);
            }
            context.setAttribute(pluginItem, AttributeKey.RESPONSE_TYPE, responseType.toString());
            
            // Only logical-identifier responses get a list of choice nodes.
            if(ResponseType.LOGICAL_IDENTIFIER.equals(responseType)) {
                for(final String value:response.getAllChoices()) {
                    final ContentNode responseOption = 
                    new ContentNode(NodeType.RESPONSE, String.format("%s-%s", respIdent, value));
                    context.setAttribute(responseOption, AttributeKey.VALUE, value);
                    
                    context.addToAttributeArray(pluginItem, AttributeKey.RESPONSES, responseOption);
                    
                }
            }
            
            context.setAttribute(pluginItem, AttributeKey.INPUT_COMPONENT_INDEX, Integer.valueOf(inputComponentIndex));
            
            // Add reference from the response item to the exam component.
            final ContentNode examComponent = context.getCurrentContentNode();
            // The reference names the component by type and name rather than holding the node
            // itself.
            context.addReference(pluginItem, AttributeKey.EXAM_COMPONENT_REFERENCE, examComponent.getType(), examComponent.getName());
                                
            context.addToAttributeArray(itemNode, AttributeKey.ITEMS, pluginItem);
        }
        // Removal waits until every item has copied the flag.
        if(isRequired != null) {
            context.getCurrentContentNode().removeAttribute(AttributeKey.RESPONSE_REQUIRED);
        }
    }
    
   

    @Override
    protected void performClose(final Element element, final QTIParserContext context, final Logger logger) {        
        // The configuration must be stored before the node is written, because the factory builds
        // the component from the written node.
        context.setAttribute(AttributeKey.EXAM_COMPONENT_CONFIGURATION, element.getPCData());
        
        context.writeCurrentContentNode();
        final ContentNode pluginNode = context.getCurrentContentNode();

        final HeadlessPluginInitialization initialization;
        try {
            // Builds the component at index 0 in candidate view mode, for use during compilation
            // only.
            initialization = this.examComponentFactory.make(pluginNode, 0, ViewMode.CANDIDATE);
        }
        catch (final Exception e) {
            final ExamComponentDescriptor descriptor = ExamComponentDescriptor.fromNode(pluginNode);
            logger.error(String.format("Failed to get instance of component [name: %s, organization: %s, version: %s] for reason: %s",
                    descriptor.getName(), descriptor.getOrganization(), descriptor.getVersion(), e.getMessage()));
            return;
        }
        final UIComponent component = initialization.getComponent();
        
        final List<ValidationFault> faults = initialization.getValidationFaults();
        // Each fault is logged separately; faults do not stop files or response items from being
        // processed.
        if (!faults.isEmpty()) {
            for(final ValidationFault fault : faults) {
                logger.error(String.format("Exam component '%s' configuration error: %s", 
                        fault.getComponentName(), fault.getMessage()));
            }
        }
        
        final Collection<String> fileResources = initialization.getFileResources();
        for(final String fileResource : fileResources) {
            // The first use of a resource creates a support file, using the resource string as
            // both ident and path; any later use only adds a reference to the existing file.
            if(this.supportFileFactory.getFileForIdent(fileResource)==null) {
                this.supportFileFactory.makeSupportFile(fileResource, fileResource);
            }
            else {
                this.supportFileFactory.makeSupportFileReference(fileResource);
            }
        }
        
        // Only components that collect responses produce response items.
        if (component instanceof ResponseComponent) {
            final ResponseComponent responseComponent = (ResponseComponent) component;
            makeResponseItem(context, logger, responseComponent);
        }
        
        // The component is released once compilation has taken what it needs. This call is reached
        // only when instantiation succeeded.
        component.release();
    }

    @Override
    protected void performOpen(final Element element, final QTIParserContext context, final Logger logger) {
        // Nothing to do on opening; the plugin is initialized on close.
    }

    private static ResponseType translateModuleResponseType(
            final com.dorlera.exam.module.ui.ResponseType moduleResponseType) {
        // Maps the two response type enums by their string names, so each module type name must
        // also exist in the item ResponseType.
        return ResponseType.fromString(moduleResponseType.toString());
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        documentation.addNodeType(NodeType.PLUGIN_RESPONSE_ITEM);
    }
    
    @WebValidityCheck(
            check=Check.RESPONSE_EXTENSION
     )
     public void checkScoremodelAttr(final Element element, final Logger log){
        // The allowed-name list is checked only for response_extension elements.
        if(element.toString().equals(QTIElement.RESPONSE_EXTENSION.toString()))
            if(!Check.RESPONSE_EXTENSION.contains(element.getAttributeValue(NAME)))
                log.error("Web Validity Check - response_extension does not match allowed response extensions: "+Check.RESPONSE_EXTENSION.printAllowedValues());
     }
}
