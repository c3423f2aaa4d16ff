/*
 * Compiles an assessment whose outcomes_processing carries processing_parameter elements, then
 * checks that each text value is stored as a typed value. source places the parameters after a
 * decimal SCORE decvar in assessment A, which holds section S and item I; parameter builds one
 * element. The good test follows assessment, then first evaluator, then evaluation parameters in
 * the repository. The bad test checks only log messages and the completed flag.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorlera.exam.compiler.CompileFixture;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.ReviewType;

/**
 * Attributes set from text in a compiled source (processing_parameter pnames and a decvar's vartype)
 * arrive typed in the repository; bad texts are reported naming the attribute, and the compile goes on.
 */
public class AttributeValuesCompileTest
{
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The SumOfScores scoremodel and the decimal SCORE variable are fixed; only the parameters
	 * change between tests.
	 */
	private static String source(final String parameters)
	{
		return CompileFixture.HEADER + "<questestinterop><assessment ident=\"A\">"
				+ "<outcomes_processing scoremodel=\"SumOfScores\"><outcomes><decvar varname=\"SCORE\" vartype=\"decimal\"/></outcomes>"
				+ parameters + "</outcomes_processing><section ident=\"S\"><item ident=\"I\"/></section></assessment></questestinterop>";
	}

	private static String parameter(final String name, final String value)
	{
		return "<processing_parameter pname=\"" + name + "\">" + value + "</processing_parameter>";
	}

	@Test
	public void textArrivesTyped() throws Exception
	{
		// A 40x30 PNG is written to the compile folder so that the icon parameter can name it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "icon.png"));
		// One compile covers every pname, so any single failed conversion breaks the completed
		// check for all of them.
		final CompileFixture fixture = CompileFixture.compile(folder.getRoot(), source(parameter("font_size", "12")
				+ parameter("enumerate_item", "FALSE") + parameter("case_sensitive", "Yes") + parameter("shuffle", "yes")
				+ parameter("background_color", "#FF8000") + parameter("duration", "00:45:00") + parameter("delay", "1.5")
				+ parameter("font_style", "bold italic") + parameter("font_face", "Arial") + parameter("flow_orientation", "vertical")
				+ parameter("whitespace", "preserve") + parameter("is_multiple_response", "single") + parameter("classes", "a  b")
				+ parameter("triggers", "t1, t2") + parameter("weight", "2.5") + parameter("weight_distribution", "1,3")
				+ parameter("comparison_test", "VarEqual") + parameter("initial_review", "marked") + parameter("icon", "icon.png")));
		assertTrue(fixture.log, fixture.completed);

		final ExamStore store = fixture.openRepository();
		try
		{
			final ContentNode assessment = store.readContent(store.getContentKey(NodeType.ASSESSMENT, "A"), true);
			final ContentNode evaluation = ((ContentNode[])assessment.getAttribute(AttributeKey.EVALUATOR))[0];
			final ContentNode parameters = (ContentNode)evaluation.getAttribute(AttributeKey.EVALUATION_PARAMETERS);
			// "12" becomes Integer 12. "FALSE", "Yes" and "yes" become booleans whatever their
			// case.
			assertEquals(12, parameters.getAttribute(AttributeKey.FONT_SIZE));
			assertEquals(Boolean.FALSE, parameters.getAttribute(AttributeKey.ENUMERATE_ITEM));
			assertEquals(Boolean.TRUE, parameters.getAttribute(AttributeKey.CASE_SENSITIVE));
			assertEquals(Boolean.TRUE, parameters.getAttribute(AttributeKey.SHUFFLE));
			// #FF8000 gives RGB 255, 128, 0.
			assertEquals(new Color(255, 128, 0), parameters.getAttribute(AttributeKey.BACKGROUND_COLOR));
			// "00:45:00" is 45 * 60 * 1000 = 2700000 ms. Below, delay "1.5" is 1500 ms, a
			// fractional value that DurationConstructor rejects when called directly.
			assertEquals(2700000L, parameters.getAttribute(AttributeKey.DURATION));
			assertEquals(1500L, parameters.getAttribute(AttributeKey.DELAY));
			// "bold italic" combines as Font.BOLD | Font.ITALIC.
			assertEquals(Font.BOLD | Font.ITALIC, parameters.getAttribute(AttributeKey.FONT_STYLE));
			// The font face and the comparison test are stored in lower case: "Arial" becomes
			// "arial" and "VarEqual" becomes "varequal".
			assertEquals("arial", parameters.getAttribute(AttributeKey.FONT_FACE));
			assertEquals(SwingConstants.VERTICAL, parameters.getAttribute(AttributeKey.FLOW_ORIENTATION));
			// "preserve" gives TRUE for whitespace, and "single" gives FALSE for
			// is_multiple_response.
			assertEquals(Boolean.TRUE, parameters.getAttribute(AttributeKey.WHITESPACE));
			assertEquals(Boolean.FALSE, parameters.getAttribute(AttributeKey.IS_MULTIPLE_RESPONSE));
			// A double space between classes gives no empty entry, and triggers split on the comma
			// and the space.
			assertArrayEquals(new String[] {"a", "b"}, (String[])parameters.getAttribute(AttributeKey.CLASSES));
			assertArrayEquals(new String[] {"t1", "t2"}, (String[])parameters.getAttribute(AttributeKey.TRIGGERS));
			assertEquals(2.5, parameters.getAttribute(AttributeKey.WEIGHT));
			assertArrayEquals(new double[] {1.0, 3.0}, (double[])parameters.getAttribute(AttributeKey.WEIGHT_DISTRIBUTION), 0.0);
			assertEquals("varequal", parameters.getAttribute(AttributeKey.COMPARISON_TEST));
			assertEquals(ReviewType.MARKED, parameters.getAttribute(AttributeKey.INITIAL_REVIEW));
			// The icon is stored as encoded image bytes; decoding them shows the 40x30 source
			// resized to 20x20.
			final BufferedImage icon = ImageIO.read(new ByteArrayInputStream((byte[])parameters.getAttribute(AttributeKey.ICON)));
			assertEquals(20, icon.getWidth());
			assertEquals(20, icon.getHeight());

			final ContentNode[] variables = (ContentNode[])evaluation.getAttribute(AttributeKey.OUTCOME_VARIABLES);
			// vartype "decimal" is stored capitalised as "Decimal".
			assertEquals("Decimal", variables[0].getAttribute(AttributeKey.VARIABLE_TYPE));
		}
		finally
		{
			store.close();
		}
	}

	@Test
	public void badTextIsReportedAndTheCompileGoesOn() throws Exception
	{
		// Two bad values in one compile, and both must be reported, so reporting does not stop at
		// the first bad value.
		final CompileFixture fixture = CompileFixture.compile(folder.getRoot(), source(parameter("background_color", "notacolour")
				+ parameter("font_size", "twelve")));
		// Any reported bad value leaves completed false.
		assertFalse(fixture.completed);
		assertTrue(fixture.log, fixture.log.contains("Invalid value 'notacolour' for the 'background_color' attribute"));
		assertTrue(fixture.log, fixture.log.contains("Invalid value 'twelve' for the 'font_size' attribute"));
	}
}
