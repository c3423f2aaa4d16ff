package com.dorlera.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the maker's util library, which cannot be had: the file helpers the compiler calls.
 */
public final class FileUtil
{
    private FileUtil()
    {
    }

    /**
     * The file with its extension replaced by ext, or ext appended when it has none.
     */
    public static File substituteExtension(File file, String ext)
    {
        Validator.notNull("file", file);
        Validator.notEmpty("ext", ext);

        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0)
            name = name.substring(0, dot);
        return new File(file.getParentFile(), name + '.' + ext);
    }

    /**
     * Deletes the file if it exists; a file that cannot be deleted is an IOException.
     */
    public static void delete(File file) throws IOException
    {
        Validator.notNull("file", file);
        Files.deleteIfExists(file.toPath());
    }

    /**
     * Finds the named file in the folder given (the folder of it, when it names a file), or as
     * an absolute path. Null when there is no such file.
     */
    public static File findFileInPath(String path, String name)
    {
        Validator.notNull("path", path);
        Validator.notEmpty("name", name);

        File file = new File(name);
        if (!file.isAbsolute())
        {
            File folder = new File(path);
            if (folder.isFile())
                folder = folder.getParentFile();
            file = new File(folder, name);
        }
        return file.exists() ? file : null;
    }

    /**
     * Copies the rest of the input to the output; neither is closed.
     */
    public static void transferStream(InputStream in, OutputStream out) throws IOException
    {
        Validator.notNull("in", in);
        Validator.notNull("out", out);
        in.transferTo(out);
    }

    /**
     * The extension without the dot, or null when the name has none.
     */
    public static String getExtension(File file)
    {
        Validator.notNull("file", file);

        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    /**
     * Copies the file over the target.
     */
    public static void copy(File source, File target) throws IOException
    {
        Validator.notNull("source", source);
        Validator.notNull("target", target);
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
