/*
 * Lists the QTI element names the parser recognizes, and each constant holds the tag name that
 * toString returns, some with a namespace prefix. The constructor rejects an empty name. A static
 * block, run once when the enum initializes, throws a RuntimeException if two constants share a
 * name, so each name belongs to one constant.
 */
package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.util.StringUtil;

import java.util.Collection;
import java.util.HashSet;

/**
 * Enumerates the elements we are interested in from the QTI document. This restricts
 * the elements to discover only those we know of.
 *
 */
public enum QTIElement
{
    AND("and"),
    AND_OBJECTS("and_objects"),
    ASSESSMENT("assessment"),
    ASSESSMENT_PROC_EXTENSION("assessproc_extension"),
    CHEATING_OCCURRED("pearsonvue:cheating_occurred"),
    RESPONSE_LOCKED("pearsonvue:response_locked"),
    CONDITION_VAR("conditionvar"),
    DECVAR("decvar"),
    DURATION("duration"),
    FIELD_ENTRY("fieldentry"),
    FIELD_LABEL("fieldlabel"),
    FLOW("flow"),
    FLOW_LABEL("flow_label"),
    FLOW_MAT("flow_mat"),
    IMG("img"),
    ITEM("item"),
    ITEM_FEEDBACK("itemfeedback"),
    ITEM_METADATA("itemmetadata"),
    ITEM_PROC_EXTENSION("itemproc_extension"),
    ITEM_REFERENCE("itemref"),
    MAP_INPUT("map_input"),
    MAP_OUTPUT("map_output"),
    MAT_BREAK("matbreak"),
    MAT_EXTENSION("pearsonvue:mat_extension"),
    MAT_IMAGE("matimage"),
    MAT_TEXT("mattext"),
    MAT_AUDIO("mataudio"),
    MAT_PDF("matpdf"),
    MAT_VIDEO("matvideo"),
    MATERIAL("material"),
    NOT("not"),
    NOT_OBJECTS("not_objects"),
    OBJECTIVE("objectives"),
    OBJECT_BANK("objectbank"),
    OBJECTS_CONDITION("objects_condition"),
    OR("or"),
    OR_OBJECTS("or_objects"),
    ORDER("order"),
    OUTCOMES("outcomes"),
    OUTCOMES_METADATA("outcomes_metadata"),
    OUTCOMES_PROCESSING("outcomes_processing"),
    PRE_SELECTION_NUMBER("pre_selection_number"),
    PRESENTATION("presentation"),
    PROCESSING_PARAMETER("processing_parameter"),
    QTI_METADATA("qtimetadata"),
    QTI_METADATA_FIELD("qtimetadatafield"),
    QUESTION_TEST_INTEROP("questestinterop"),
    RENDER_CHOICE("render_choice"),
    RENDER_FIB("render_fib"),
    RESPONSE_CONDITION("respcondition"),
    RESPONSE_EXTENSION("pearsonvue:response_extension"),
    RESPONSE_LABEL("response_label"),
    RESPONSE_LID("response_lid"),
    RESPONSE_NUM("response_num"),
    RESPONSE_PROCESSING("resprocessing"),
    RESPONSE_STR("response_str"),
    RUBRIC("rubric"),
    SECTION("section"),
    SECTION_PROC_EXTENSION("sectionproc_extension"),
    SECTION_REFERENCE("sectionref"),
    SELECTION("selection"),
    SELECTION_EXTENSION("selection_extension"),
    SELECTION_NUMBER("selection_number"),
    SELECTION_ORDERING("selection_ordering"),
    SEQUENCE_PARAMETER("sequence_parameter"),
    SET_VAR("setvar"),
    SOLUTION("solution"),
    SOLUTION_MATERIAL("solutionmaterial"),
    SOURCE_BANK_REFERENCE("sourcebank_ref"),
    UNANSWERED("unanswered"),
    VANTAGE_DIMENSION("vantage:dimension"),
    VANTAGE_SCORE_ESSAY_RESPONSE("vantage:scoreEssayResponse"),
    VAR_EQUAL("varequal"),
    VAR_LT("varlt"),
    VAR_LTE("varlte"),
    VAR_GT("vargt"),
    VAR_GTE("vargte"),
    WEB_MATERIAL("pearsonvue:web_material"),
    WHITE_LIST("pearsonvue:white_list");

    /**
     * The tag name as it appears in the document, including any prefix such as "vantage:"; never
     * empty.
     */
    private final String qName;

    /**
     * The check runs for each constant during class initialization, so an empty name makes the
     * whole enum fail to load.
     */
    QTIElement(String name)
    {
        if (StringUtil.isEmpty(name))
        {
            throw new IllegalArgumentException("Empty: name");
        }
        this.qName = name;
    }

    static
    {
        // Sized from values(); add returns false on a repeat, so a second constant named "item",
        // for example, aborts class initialization with that name in the message.
        Collection<String> qNames = new HashSet<String>(values().length);
        for (QTIElement element : QTIElement.values())
        {
            if (!qNames.add(element.qName))
            {
                throw new RuntimeException("Duplicate QTIElement qName: " + element.qName);
            }
        }
    }

    /**
     * Returns the document tag name rather than the constant name, so ITEM_REFERENCE prints as
     * "itemref".
     */
    @Override
    public String toString()
    {
        return this.qName;
    }
}
