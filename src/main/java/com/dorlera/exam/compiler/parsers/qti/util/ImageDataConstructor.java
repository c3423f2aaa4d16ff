package com.dorlera.exam.compiler.parsers.qti.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Reads the named image file (a relative name is taken from the current directory, the user.dir
 * the compiler sets), scales it to the size it is given and returns it as PNG bytes.
 */
public final class ImageDataConstructor implements AttributeValueConstructor
{
	private final Dimension size;

	public ImageDataConstructor(final Dimension size)
	{
		Validator.notNull("size", size);
		this.size = new Dimension(size);
	}

	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		File file = new File(value.trim());
		if (!file.isAbsolute())
			file = new File(System.getProperty("user.dir"), value.trim());
		try
		{
			final BufferedImage image = ImageIO.read(file);
			if (image != null)
			{
				final BufferedImage scaled = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
				final Graphics2D graphics = scaled.createGraphics();
				graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				graphics.drawImage(image, 0, 0, size.width, size.height, null);
				graphics.dispose();

				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ImageIO.write(scaled, "png", bytes);
				return bytes.toByteArray();
			}
		}
		catch (IOException ignored)
		{
			// A missing or unreadable file is reported below.
		}
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "a readable image file (" + file.getPath() + ")", logger);
	}
}
